/*
 * Describes one element slot in a chart of accounts: element code and name, default value, level
 * and an int must-input flag; FCoaDTO holds these entries in its detail list.
 */
package gov.df.fap.bean.gl.coa;

import java.io.Serializable;

/**
 * 科目体系明细 (gl_coa_detail): 一个要素
 */
public class FCoaDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Id of the owning chart header, matching FCoaDTO.coaId.
	 */
	private String coaId;
	private String coaDetailId;
	private String eleCode;
	private String defaultValue;
	private String eleName;
	/** 级次, -2 为按级次模糊匹配的要素 */
	private int levelNum;
	/**
	 * Int flag, not boolean; no value range is checked here.
	 */
	private int isMustInput;

	public String getCoaId() {
		return coaId;
	}

	public void setCoaId(String coaId) {
		this.coaId = coaId;
	}

	public String getCoaDetailId() {
		return coaDetailId;
	}

	public void setCoaDetailId(String coaDetailId) {
		this.coaDetailId = coaDetailId;
	}

	public String getEleCode() {
		return eleCode;
	}

	public void setEleCode(String eleCode) {
		this.eleCode = eleCode;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getEleName() {
		return eleName;
	}

	public void setEleName(String eleName) {
		this.eleName = eleName;
	}

	public int getLevelNum() {
		return levelNum;
	}

	public void setLevelNum(int levelNum) {
		// Any int is stored; in the shown code FCoaDTO.hasAutoLevelElement reacts only to -2.
		this.levelNum = levelNum;
	}

	public int getIsMustInput() {
		return isMustInput;
	}

	public void setIsMustInput(int isMustInput) {
		this.isMustInput = isMustInput;
	}
}
