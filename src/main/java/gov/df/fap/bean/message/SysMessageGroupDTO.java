/*
 * Plain holder for one chat group row: each private field is read and written only through its own
 * getter and setter, and nothing here checks or converts values. Field names keep the underscored
 * column style, so any code that maps rows onto this bean by property name depends on those exact
 * names. Every field except group_number is a string, so times, years and the delete flag stay in
 * text form and any parsing happens in callers.
 */
package gov.df.fap.bean.message;

/**
 * 聊天群组 (SYS_MESSAGE_GROUP)
 */
public class SysMessageGroupDTO {

	private String group_id;
	private String group_type;
	private String group_name;
	/**
	 * The only numeric field; a new object holds 0 here rather than null, so an unset value cannot
	 * be told apart from a stored 0.
	 */
	private int group_number;
	private String group_region;
	private String group_introduction;
	private String rg_code;
	private String set_year;
	private String has_delete;
	/**
	 * Kept as text exactly as set; no date format is enforced here.
	 */
	private String create_time;
	private String last_ver;
	private String create_user;

	public String getGroup_id() {
		return group_id;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public String getGroup_type() {
		return group_type;
	}

	public void setGroup_type(String group_type) {
		this.group_type = group_type;
	}

	public String getGroup_name() {
		return group_name;
	}

	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}

	public int getGroup_number() {
		return group_number;
	}

	public void setGroup_number(int group_number) {
		this.group_number = group_number;
	}

	public String getGroup_region() {
		return group_region;
	}

	public void setGroup_region(String group_region) {
		this.group_region = group_region;
	}

	public String getGroup_introduction() {
		return group_introduction;
	}

	public void setGroup_introduction(String group_introduction) {
		this.group_introduction = group_introduction;
	}

	public String getRg_code() {
		return rg_code;
	}

	public void setRg_code(String rg_code) {
		this.rg_code = rg_code;
	}

	public String getSet_year() {
		return set_year;
	}

	public void setSet_year(String set_year) {
		this.set_year = set_year;
	}

	public String getHas_delete() {
		return has_delete;
	}

	public void setHas_delete(String has_delete) {
		this.has_delete = has_delete;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getLast_ver() {
		return last_ver;
	}

	public void setLast_ver(String last_ver) {
		this.last_ver = last_ver;
	}

	public String getCreate_user() {
		return create_user;
	}

	public void setCreate_user(String create_user) {
		this.create_user = create_user;
	}
}
