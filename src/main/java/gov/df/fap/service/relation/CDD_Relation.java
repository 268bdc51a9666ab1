/*
 * Reads relation definitions (sys_relation_manager) and their pairs (sys_relations) with
 * GeneralDAO. It resolves element values through the dictionary service. Inserts, updates and
 * deletes go to RelationDAOService. Results are wrapped under the "row" key of an XMLData by the
 * rows helper. The two value lookups first load the definition through getRelationByRelationId and
 * return null when it is missing.
 */
package gov.df.fap.service.relation;

import gov.df.fap.api.dictionary.interfaces.IControlDictionary;
import gov.df.fap.service.dictionary.RelationDAOService;
import gov.df.fap.service.util.dao.GeneralDAO;
import gov.df.fap.service.util.sessionmanager.SessionUtil;
import gov.df.fap.util.xml.XMLData;

import java.util.List;
import java.util.Map;

/**
 * 关联关系的客户端: 关系定义 (sys_relation_manager) 与明细 (sys_relations) 的查询, 写入交给 RelationDAOService
 */
public class CDD_Relation {

	/**
	 * Both beans are fetched from SessionUtil when the instance is created, so the server context
	 * must exist by then.
	 */
	private final GeneralDAO dao = (GeneralDAO) SessionUtil.getServerBean("generalDAO");

	private final RelationDAOService relationDAO = (RelationDAOService) SessionUtil.getServerBean("relationDAOService");

	/** 当前区划和年度的全部关系定义, 列为 displayFields */
	public XMLData getRM(String[] displayFields) {
		// Builds a comma list, e.g. {"relation_code","relation_name"} gives
		// "relation_code,relation_name". The names go into the SQL as written.
		StringBuffer fields = new StringBuffer();
		for (int i = 0; i < displayFields.length; i++) {
			fields.append(i == 0 ? "" : ",").append(displayFields[i]);
		}
		return rows(dao.findBySql("select " + fields + " from sys_relation_manager where set_year = ? and rg_code = ? order by relation_code",
			new Object[] { SessionUtil.getLoginYear(), SessionUtil.getRgCode() }));
	}

	/** 关系定义, row 为其明细 */
	public XMLData getRelationByRelationId(String relation_id) {
		// null, not an empty XMLData, means the relation id is unknown.
		List list = dao.findBySql("select * from sys_relation_manager where relation_id = ?", new Object[] { relation_id });
		if (list.isEmpty()) {
			return null;
		}
		XMLData data = (XMLData) list.get(0);
		// The pair rows are attached to the definition row itself, ordered by primary then
		// secondary value.
		data.put("row", dao.findBySql("select * from sys_relations where relation_id = ? order by pri_ele_value, sec_ele_value",
			new Object[] { relation_id }));
		return data;
	}

	/** 主体要素的全部有效要素值 */
	public XMLData getPriEleValueByID(String relation_id) {
		// Only pri_ele_code is read here, though the lookup also loads every pair row.
		Map rm = getRelationByRelationId(relation_id);
		if (rm == null) {
			return null;
		}
		return rows(dictionary().findEleValues((String) rm.get("pri_ele_code"), null, null, false, null, null,
			" and enabled=1 order by chr_code"));
	}

	/** 与主体要素值关联的子体要素的有效要素值 */
	public XMLData getSecEleValueByID(String relation_id, String pri_ele_value) {
		Map rm = getRelationByRelationId(relation_id);
		if (rm == null) {
			return null;
		}
		// The filter is text, not a bound parameter, so single quotes are doubled: O'B becomes
		// O''B. pri_ele_value must be non-null because replace is called on it.
		return rows(dictionary().findEleValues((String) rm.get("sec_ele_code"), null, null, false, null, null,
			" and enabled=1 and t.chr_code in (select sec_ele_value from sys_relations where relation_id = '"
				+ relation_id.replace("'", "''") + "' and pri_ele_value = '" + pri_ele_value.replace("'", "''")
				+ "') order by chr_code"));
	}

	public String insertRelation(XMLData relationData) throws Exception {
		return relationDAO.insertRelation(relationData);
	}

	public boolean modifyRelation(XMLData relationData) throws Exception {
		return relationDAO.modifyRelation(relationData);
	}

	public boolean deleteRelation(String relation_id) throws Exception {
		return relationDAO.deleteRelation(relation_id);
	}

	/**
	 * Looked up on every call rather than held in a field.
	 */
	private static IControlDictionary dictionary() {
		return (IControlDictionary) SessionUtil.getServerBean("sys.dictionaryService");
	}

	private static XMLData rows(List list) {
		XMLData data = new XMLData();
		data.put("row", list);
		return data;
	}
}
