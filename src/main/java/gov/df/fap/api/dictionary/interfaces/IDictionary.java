/*
 * findEleValues has the same parameters as IControlDictionary's, and findEleValueByCode returns
 * one FElementDTO for an element and a code.
 */
package gov.df.fap.api.dictionary.interfaces;

import gov.df.fap.bean.dictionary.dto.FElementDTO;
import gov.df.fap.bean.util.FPaginationDTO;

import java.util.List;
import java.util.Map;

/**
 * 数据字典: 要素值查询 (要素表由 sys_element.ele_source 给出)
 */
public interface IDictionary {

	public List findEleValues(String element, FPaginationDTO page, String[] displayFields, boolean isNeedRight, String coaId,
		Map relation, String plusSQL);

	public FElementDTO findEleValueByCode(String element, String chrCode);
}
