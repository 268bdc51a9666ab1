/*
 * Interface-side service for relations: lists, details, element data and primary and secondary
 * values, plus save, update and delete, with results passed as XMLData.
 */
package gov.df.fap.api.relation;

import gov.df.fap.util.xml.XMLData;

/**
 * 要素关联关系的界面服务
 */
public interface IRelationService {

	public XMLData getRMList();

	/**
	 * Overload of the list read that takes a string of relation codes.
	 */
	public XMLData getRMList(String relationCodes);

	public XMLData getRMDetailByID(String relation_id);

	public XMLData getEle(String element);

	public XMLData getEle(String element, boolean isNeedRight);

	public XMLData getAllElement();

	public String getEleCName(String ele_code);

	public XMLData getPriEleValueByID(String relation_id);

	/**
	 * Secondary values depend on both the relation id and one chosen primary element value.
	 */
	public XMLData getSecEleValueByID(String relation_id, String pri_ele_value);

	public XMLData saveRelation(XMLData relationData) throws Exception;

	public boolean updateRelation(XMLData relationData) throws Exception;

	public boolean deleteRelation(String relation_id) throws Exception;
}
