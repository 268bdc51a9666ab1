package gov.df.fap.api.dictionary;

/**
 * 要素定义的查询
 */
public interface ElementOperation {

	/** 要素定义 (sys_element), 没有该要素时为 null */
	public Object getEleSetByCode(String eleCode);
}
