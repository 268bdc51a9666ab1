/*
 * Serializable holder for an element value's id and code; lists of it are what the deletion-check
 * interfaces receive.
 */
package gov.df.fap.api.checkElement;

import java.io.Serializable;

public class CheckElementDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String chr_id;

	private String chr_code;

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
}
