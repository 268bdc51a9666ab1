/*
 * Base bean for element values, carrying id, code and name as strings; FAssistObjectDTO extends it
 * without additions.
 */
package gov.df.fap.bean.dictionary.dto;

import java.io.Serializable;

/**
 * 要素值 (要素表的一行)
 */
public class FElementDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Row identifier, kept apart from the user-facing chr_code.
	 */
	private String chr_id;

	private String chr_code;

	private String chr_name;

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
}
