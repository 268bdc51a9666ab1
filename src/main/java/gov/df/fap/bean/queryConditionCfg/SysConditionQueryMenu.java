/*
 * Plain holder for one row that ties a menu_id and a user_id to a query scheme id, with version,
 * year and region fields and only getters and setters. set_year is an int and reads 0 until set,
 * while every other field starts as null.
 */
package gov.df.fap.bean.queryConditionCfg;

/**
 * 查询方案所属菜单 (SYS_CONDITION_QUERY_MENU)
 */
public class SysConditionQueryMenu {

	private String menu_id;
	private String id;
	private String last_ver;
	private int set_year;
	private String rg_code;
	private String user_id;

	public String getMenu_id() {
		return menu_id;
	}

	public void setMenu_id(String menu_id) {
		this.menu_id = menu_id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLast_ver() {
		return last_ver;
	}

	public void setLast_ver(String last_ver) {
		this.last_ver = last_ver;
	}

	public int getSet_year() {
		return set_year;
	}

	public void setSet_year(int set_year) {
		this.set_year = set_year;
	}

	public String getRg_code() {
		return rg_code;
	}

	public void setRg_code(String rg_code) {
		this.rg_code = rg_code;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
}
