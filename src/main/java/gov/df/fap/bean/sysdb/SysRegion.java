/*
 * Plain holder for one region row: rg_code, rg_name, is_top and chr_code1, all strings with
 * getters and setters only, so is_top stays as text rather than a boolean.
 */
package gov.df.fap.bean.sysdb;

/**
 * 区划 (ele_region)
 */
public class SysRegion {

	private String rg_code;
	private String rg_name;
	private String is_top;
	private String chr_code1;

	public String getRg_code() {
		return rg_code;
	}

	public void setRg_code(String rg_code) {
		this.rg_code = rg_code;
	}

	public String getRg_name() {
		return rg_name;
	}

	public void setRg_name(String rg_name) {
		this.rg_name = rg_name;
	}

	public String getIs_top() {
		return is_top;
	}

	public void setIs_top(String is_top) {
		this.is_top = is_top;
	}

	public String getChr_code1() {
		return chr_code1;
	}

	public void setChr_code1(String chr_code1) {
		this.chr_code1 = chr_code1;
	}
}
