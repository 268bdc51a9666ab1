/*
 * Plain holder for one portlet link row, with paired getters and setters and no validation,
 * defaults or conversion. Unlike the underscored beans beside it, its property names are camel
 * case, so any mapping of underscored column names onto it has to match these names.
 */
package gov.df.fap.bean.portal;

/**
 * 门户 portlet 中的链接 (ap_link_portlet 的一行)
 */
public class ApLinkEntity {

	private String linkId;
	private String pgPletId;
	private String portletId;
	private String empCode;
	/**
	 * Stored as given; the URL is neither checked nor encoded here.
	 */
	private String linkUrl;
	private String linkTitle;
	private String pageId;
	private String roleId;

	public String getLinkId() {
		return linkId;
	}

	public void setLinkId(String linkId) {
		this.linkId = linkId;
	}

	public String getPgPletId() {
		return pgPletId;
	}

	public void setPgPletId(String pgPletId) {
		this.pgPletId = pgPletId;
	}

	public String getPortletId() {
		return portletId;
	}

	public void setPortletId(String portletId) {
		this.portletId = portletId;
	}

	public String getEmpCode() {
		return empCode;
	}

	public void setEmpCode(String empCode) {
		this.empCode = empCode;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getLinkTitle() {
		return linkTitle;
	}

	public void setLinkTitle(String linkTitle) {
		this.linkTitle = linkTitle;
	}

	public String getPageId() {
		return pageId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}
}
