/*
 * Plain holder for one user role row with upper-case property names. Because the getters are named
 * getUSER_ID and so on, JavaBeans introspection derives names such as USER_ID, not user_id, which
 * matters to any code that maps rows onto this bean by name.
 */
package gov.df.fap.bean.user;

/**
 * 用户的角色 (sys_user_role_rule 与 sys_role)
 */
public class SysUserRoleRule {

	private String USER_ID;
	private String ROLE_ID;
	private String ROLE_CODE;
	private String ROLE_NAME;
	private String USER_SYS_ID;

	public String getUSER_ID() {
		return USER_ID;
	}

	public void setUSER_ID(String USER_ID) {
		this.USER_ID = USER_ID;
	}

	public String getROLE_ID() {
		return ROLE_ID;
	}

	public void setROLE_ID(String ROLE_ID) {
		this.ROLE_ID = ROLE_ID;
	}

	public String getROLE_CODE() {
		return ROLE_CODE;
	}

	public void setROLE_CODE(String ROLE_CODE) {
		this.ROLE_CODE = ROLE_CODE;
	}

	public String getROLE_NAME() {
		return ROLE_NAME;
	}

	public void setROLE_NAME(String ROLE_NAME) {
		this.ROLE_NAME = ROLE_NAME;
	}

	public String getUSER_SYS_ID() {
		return USER_SYS_ID;
	}

	public void setUSER_SYS_ID(String USER_SYS_ID) {
		this.USER_SYS_ID = USER_SYS_ID;
	}
}
