/*
 * Plain holder for one account book element row: id, code, name, parent id, leaf and enabled
 * flags, year and region, with getters and setters only. Every field, including is_leaf, enabled
 * and set_year, is a string, so flag and year values stay in their stored text form.
 */
package gov.df.fap.bean.sysdb;

/**
 * 核算帐簿 (MA_ELE_ST)
 */
public class EleBookSet {

	private String chr_id;
	private String chr_code;
	private String chr_name;
	/**
	 * Held as a plain string; no tree is built or checked here.
	 */
	private String parent_id;
	private String is_leaf;
	private String enabled;
	private String set_year;
	private String rg_code;

	public String getChr_id() {
		return chr_id;
	}

	public void setChr_id(String chr_id) {
		this.chr_id = chr_id;
	}

	public String getChr_code() {
		return chr_code;
	}

	public void setChr_code(String chr_code) {
		this.chr_code = chr_code;
	}

	public String getChr_name() {
		return chr_name;
	}

	public void setChr_name(String chr_name) {
		this.chr_name = chr_name;
	}

	public String getParent_id() {
		return parent_id;
	}

	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}

	public String getIs_leaf() {
		return is_leaf;
	}

	public void setIs_leaf(String is_leaf) {
		this.is_leaf = is_leaf;
	}

	public String getEnabled() {
		return enabled;
	}

	public void setEnabled(String enabled) {
		this.enabled = enabled;
	}

	public String getSet_year() {
		return set_year;
	}

	public void setSet_year(String set_year) {
		this.set_year = set_year;
	}

	public String getRg_code() {
		return rg_code;
	}

	public void setRg_code(String rg_code) {
		this.rg_code = rg_code;
	}
}
