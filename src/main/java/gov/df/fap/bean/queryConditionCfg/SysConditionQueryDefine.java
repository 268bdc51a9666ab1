/*
 * Plain holder for one saved query scheme row: a name, a script expression and a description
 * expression, a remark, a privacy flag, creation and last-operation audit fields, version, year,
 * region and a config text. It only stores values: nothing here builds, checks or parses
 * script_expression or cfg_content. Most fields are strings, but is_private and set_year are ints.
 */
package gov.df.fap.bean.queryConditionCfg;

/**
 * 查询方案 (SYS_CONDITION_QUERY_DEFINE)
 */
public class SysConditionQueryDefine {

	private String id;
	private String query_name;
	private String script_expression;
	private String desc_expression;
	private String remark;
	/**
	 * Held as an int, so an unset flag reads 0 rather than null.
	 */
	private int is_private;
	private String create_user;
	private String create_date;
	private String latest_op_user;
	private String latest_op_date;
	private String last_ver;
	/**
	 * Numeric year, unlike the string years on several other beans; it reads 0 until set.
	 */
	private int set_year;
	private String rg_code;
	/**
	 * Free text stored as given, with no parsing here.
	 */
	private String cfg_content;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getQuery_name() {
		return query_name;
	}

	public void setQuery_name(String query_name) {
		this.query_name = query_name;
	}

	public String getScript_expression() {
		return script_expression;
	}

	public void setScript_expression(String script_expression) {
		this.script_expression = script_expression;
	}

	public String getDesc_expression() {
		return desc_expression;
	}

	public void setDesc_expression(String desc_expression) {
		this.desc_expression = desc_expression;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getIs_private() {
		return is_private;
	}

	public void setIs_private(int is_private) {
		this.is_private = is_private;
	}

	public String getCreate_user() {
		return create_user;
	}

	public void setCreate_user(String create_user) {
		this.create_user = create_user;
	}

	public String getCreate_date() {
		return create_date;
	}

	public void setCreate_date(String create_date) {
		this.create_date = create_date;
	}

	public String getLatest_op_user() {
		return latest_op_user;
	}

	public void setLatest_op_user(String latest_op_user) {
		this.latest_op_user = latest_op_user;
	}

	public String getLatest_op_date() {
		return latest_op_date;
	}

	public void setLatest_op_date(String latest_op_date) {
		this.latest_op_date = latest_op_date;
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

	public String getCfg_content() {
		return cfg_content;
	}

	public void setCfg_content(String cfg_content) {
		this.cfg_content = cfg_content;
	}
}
