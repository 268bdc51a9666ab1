/*
 * Two element-value queries sharing paging, right check, COA id, relation map and extra SQL; the
 * second replaces displayFields with a Class argument.
 */
package gov.df.fap.api.dictionary.interfaces;

import gov.df.fap.bean.util.FPaginationDTO;

import java.util.List;
import java.util.Map;

/**
 * 数据字典 (控制端): 要素值查询, 可按 JavaBean 返回
 */
public interface IControlDictionary {

	public List findEleValues(String element, FPaginationDTO page, String[] displayFields, boolean isNeedRight, String coaId,
		Map relation, String plusSQL);

	public List findEleValuesAsObj(String element, FPaginationDTO page, boolean isNeedRight, String coaId, Map relation,
		String plusSQL, Class clazz);
}
