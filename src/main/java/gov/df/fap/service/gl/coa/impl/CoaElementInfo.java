/*
 * An element value row from an element's value-set table that also keeps its element code, year
 * and the CoaService that built it, so getParent can look up the parent row on demand through
 * CoaService.getElementInfo.
 */
package gov.df.fap.service.gl.coa.impl;

import gov.df.fap.api.dictionary.ElementInfo;
import gov.df.fap.service.dictionary.elecache.DefaultElementInfo;

/**
 * 要素组合中的一个要素值, 可取其上级
 */
public class CoaElementInfo extends DefaultElementInfo {

	private static final long serialVersionUID = 1L;

	/**
	 * getParent needs this service; because the field is transient, it is null after
	 * deserialization.
	 */
	private transient CoaService coaService;
	private String eleCode;
	private int setYear;

	public CoaElementInfo(String chrId, String chrCode, String chrName, String parentId, String eleCode, int setYear, CoaService coaService) {
		super(chrId, chrCode, chrName, false, 0, parentId);
		this.eleCode = eleCode;
		this.setYear = setYear;
		this.coaService = coaService;
	}

	/** 上级要素值, 顶级时为 null */
	public ElementInfo getParent() {
		// A null or empty parent id means a top-level value. Otherwise the parent is read from the
		// same element and year, so walking getParent up to the root costs one lookup per level.
		return getParentId() == null || "".equals(getParentId()) ? null : coaService.getElementInfo(eleCode, getParentId(), setYear);
	}
}
