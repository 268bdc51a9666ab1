package gov.df.fap.service.gl.coa.impl;

import gov.df.fap.api.gl.coa.CodeCombination;
import gov.df.fap.bean.gl.coa.FCoaDTO;
import gov.df.fap.service.util.dictionary.interfaces.Cache;

/**
 * 要素组合 (CCID) 生成加速器
 */
public interface CcidAccelerator {

	/**
	 * 要素组合 elementsContainer 在科目体系 coa 中的 CCID; misMatch 为真时允许按级次模糊匹配
	 */
	public CodeCombination generateCcid(FCoaDTO coa, Object elementsContainer, int setYear, boolean misMatch) throws CodeCombinationConflictException;

	public Cache getCache();
}
