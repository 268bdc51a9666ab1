// 代替 fasp2.0 平台的角色对象 (fasp_t_carole 的一行)
package gov.mof.fasp2.ca.role.dto;

public class RoleDTO {

	private String guid;
	private String code;
	private String name;
	private String status;

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
