/*
 * Holds a ccid number, a coaId and an md5 string, set only by the constructor and exposed through
 * getters with no setters. It implements CodeCombination and Serializable.
 */
package gov.df.fap.service.util.gl.coa;

import gov.df.fap.api.gl.coa.CodeCombination;

import java.io.Serializable;

public class SimpleCodeCombination implements CodeCombination, Serializable {

	private static final long serialVersionUID = 1L;

	private long ccid;
	private String coaId;
	private String md5;

	public SimpleCodeCombination(long ccid, String coaId, String md5) {
		this.ccid = ccid;
		this.coaId = coaId;
		this.md5 = md5;
	}

	public long getCcid() {
		return ccid;
	}

	public String getCoaId() {
		return coaId;
	}

	public String getMd5() {
		return md5;
	}
}
