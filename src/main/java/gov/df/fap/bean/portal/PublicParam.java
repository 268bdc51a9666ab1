/*
 * Read-only snapshot of the shared sv* context values. The constructor copies each key from the
 * given map into its field once, and the getters then return those copies. Values pass through
 * String.valueOf, so a number or other object becomes its text form, while a missing key stays
 * null. There are no setters, so later changes to the map are not seen by an existing instance.
 */
package gov.df.fap.bean.portal;

import java.util.Map;

/**
 * 前台引用的公共参数 (取自用户上下文的 sv* 项)
 */
public class PublicParam {

	private String svFiscalPeriod;
	private String svMenuId;
	private String svRgCode;
	private String svRgName;
	private String svRoleCode;
	private String svRoleId;
	private String svRoleName;
	private String svUserSysId;
	private String svSetYear;
	private String svTransDate;
	private String svUserCode;
	private String svUserId;
	private String svUserName;
	private String svAgencyCode;
	private String svAgencyName;
	private String svAgencyId;
	private String svDivision;
	private String svBelongOrg;
	private String svUserType;

	/**
	 * The context map must not be null, since every lookup calls get on it; keys are matched
	 * exactly, so a differently cased key such as svrgcode leaves its field null.
	 */
	public PublicParam(Map context) {
		svFiscalPeriod = value(context, "svFiscalPeriod");
		svMenuId = value(context, "svMenuId");
		svRgCode = value(context, "svRgCode");
		svRgName = value(context, "svRgName");
		svRoleCode = value(context, "svRoleCode");
		svRoleId = value(context, "svRoleId");
		svRoleName = value(context, "svRoleName");
		svUserSysId = value(context, "svUserSysId");
		svSetYear = value(context, "svSetYear");
		svTransDate = value(context, "svTransDate");
		svUserCode = value(context, "svUserCode");
		svUserId = value(context, "svUserId");
		svUserName = value(context, "svUserName");
		svAgencyCode = value(context, "svAgencyCode");
		svAgencyName = value(context, "svAgencyName");
		svAgencyId = value(context, "svAgencyId");
		svDivision = value(context, "svDivision");
		svBelongOrg = value(context, "svBelongOrg");
		svUserType = value(context, "svUserType");
	}

	/**
	 * Returns null only when the key is absent or maps to null; for example an Integer 2024 under
	 * svSetYear becomes the string "2024".
	 */
	private static String value(Map context, String key) {
		Object v = context.get(key);
		return v == null ? null : String.valueOf(v);
	}

	public String getSvFiscalPeriod() {
		return svFiscalPeriod;
	}

	public String getSvMenuId() {
		return svMenuId;
	}

	public String getSvRgCode() {
		return svRgCode;
	}

	public String getSvRgName() {
		return svRgName;
	}

	public String getSvRoleCode() {
		return svRoleCode;
	}

	public String getSvRoleId() {
		return svRoleId;
	}

	public String getSvRoleName() {
		return svRoleName;
	}

	public String getSvUserSysId() {
		return svUserSysId;
	}

	public String getSvSetYear() {
		return svSetYear;
	}

	public String getSvTransDate() {
		return svTransDate;
	}

	public String getSvUserCode() {
		return svUserCode;
	}

	public String getSvUserId() {
		return svUserId;
	}

	public String getSvUserName() {
		return svUserName;
	}

	public String getSvAgencyCode() {
		return svAgencyCode;
	}

	public String getSvAgencyName() {
		return svAgencyName;
	}

	public String getSvAgencyId() {
		return svAgencyId;
	}

	public String getSvDivision() {
		return svDivision;
	}

	public String getSvBelongOrg() {
		return svBelongOrg;
	}

	public String getSvUserType() {
		return svUserType;
	}
}
