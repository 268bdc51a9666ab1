/*
 * Leaf of the comparison tree: maps one inner value, known by its id, code and name, to its outer
 * code.
 */
package gov.df.fap.bean.comparison;

import java.io.Serializable;

/**
 * 编码对照明细 (sys_comparison_detail): 内码与外码
 */
public class InfoComparisonObj implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Identifier of the inner value, kept apart from its code.
	 */
	private String inner_chr_id;

	private String inner_chr_code;

	/**
	 * Display name of the inner value.
	 */
	private String chr_name;

	/**
	 * Code the same value carries in the outer system.
	 */
	private String out_chr_code;

	public String getInner_chr_id() {
		return inner_chr_id;
	}

	public void setInner_chr_id(String inner_chr_id) {
		this.inner_chr_id = inner_chr_id;
	}

	public String getInner_chr_code() {
		return inner_chr_code;
	}

	public void setInner_chr_code(String inner_chr_code) {
		this.inner_chr_code = inner_chr_code;
	}

	public String getChr_name() {
		return chr_name;
	}

	public void setChr_name(String chr_name) {
		this.chr_name = chr_name;
	}

	public String getOut_chr_code() {
		return out_chr_code;
	}

	public void setOut_chr_code(String out_chr_code) {
		this.out_chr_code = out_chr_code;
	}
}
