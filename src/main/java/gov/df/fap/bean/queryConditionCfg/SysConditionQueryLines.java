/*
 * Plain holder for one condition line of a query scheme, with fields such as left_pare,
 * left_paraname, operator, right_paravalue, right_pare and logic_operator, the left and right
 * parameter ids, line_sort, and audit, year and region fields. Only getters and setters are
 * present: the class neither assembles lines into an expression nor checks that the pare fields
 * match across lines.
 */
package gov.df.fap.bean.queryConditionCfg;

/**
 * 查询方案的条件行 (SYS_CONDITION_QUERY_LINES)
 */
public class SysConditionQueryLines {

	private String line_id;
	/**
	 * Held separately from line_id; this class puts no constraint on how the two relate.
	 */
	private String id;
	private String left_pare;
	private String left_paraname;
	private String operator;
	/**
	 * An int, so an unset value reads 0 and cannot be told apart from a stored 0.
	 */
	private int inner_value;
	private String right_paravalue;
	private String right_pare;
	private String logic_operator;
	private String left_paraid;
	private String right_paraid;
	/**
	 * Ordering value held as an int that defaults to 0, so lines never given a value share the
	 * same position; this class does not sort anything itself.
	 */
	private int line_sort;
	private String create_user;
	private String create_date;
	private String latest_op_user;
	private String latest_op_date;
	private String last_ver;
	/**
	 * Numeric year; reads 0 until set, unlike the null that the string fields start with.
	 */
	private int set_year;
	private String rg_code;

	public String getLine_id() {
		return line_id;
	}

	public void setLine_id(String line_id) {
		this.line_id = line_id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLeft_pare() {
		return left_pare;
	}

	public void setLeft_pare(String left_pare) {
		this.left_pare = left_pare;
	}

	public String getLeft_paraname() {
		return left_paraname;
	}

	public void setLeft_paraname(String left_paraname) {
		this.left_paraname = left_paraname;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public int getInner_value() {
		return inner_value;
	}

	public void setInner_value(int inner_value) {
		this.inner_value = inner_value;
	}

	public String getRight_paravalue() {
		return right_paravalue;
	}

	public void setRight_paravalue(String right_paravalue) {
		this.right_paravalue = right_paravalue;
	}

	public String getRight_pare() {
		return right_pare;
	}

	public void setRight_pare(String right_pare) {
		this.right_pare = right_pare;
	}

	public String getLogic_operator() {
		return logic_operator;
	}

	public void setLogic_operator(String logic_operator) {
		this.logic_operator = logic_operator;
	}

	public String getLeft_paraid() {
		return left_paraid;
	}

	public void setLeft_paraid(String left_paraid) {
		this.left_paraid = left_paraid;
	}

	public String getRight_paraid() {
		return right_paraid;
	}

	public void setRight_paraid(String right_paraid) {
		this.right_paraid = right_paraid;
	}

	public int getLine_sort() {
		return line_sort;
	}

	public void setLine_sort(int line_sort) {
		this.line_sort = line_sort;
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
}
