/*
 * Reads and writes element relations across three tables: a header per relation, detail rows that
 * pair primary and secondary values, and a last-change timestamp. Insert and modify both end in
 * saveDetails, which writes the details and one timestamp row and then clears the relation-id
 * cache; modify and delete remove the old details and timestamp first. Queries filter details by
 * column conditions given as XML and can render the result back to XML.
 */
package gov.df.fap.service.dictionary;

import gov.df.fap.service.util.UUIDRandom;
import gov.df.fap.service.util.UtilCache;
import gov.df.fap.service.util.dao.GeneralDAO;
import gov.df.fap.service.util.sessionmanager.SessionUtil;
import gov.df.fap.util.xml.XMLData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * 要素关联关系的数据访问: 关系定义 sys_relation_manager (当前区划和年度), 关系明细 sys_relations
 * (主体要素值 -> 子体要素值), 每个关系最近一次修改的时间 sys_relations_date
 */
@Component
public class RelationDAOService {

	@Autowired
	@Qualifier("generalDAO")
	private GeneralDAO dao;

	/**
	 * 查询关联关系明细
	 * @param inXmlObj 查询条件: &lt;root&gt; 下以 sys_relations 的列名为节点名, 节点文本为值, 如
	 *            &lt;root&gt;&lt;relation_id&gt;1&lt;/relation_id&gt;&lt;/root&gt;
	 * @return row 为 sys_relations 记录, isNeedCount 为 true 时 total 为总条数
	 */
	public XMLData getRelation(String inXmlObj, boolean isNeedCount) throws Exception {
		// Condition names are checked against the real column list before they enter the SQL text;
		// an unknown name throws IllegalArgumentException before any query runs, and values are
		// bound as parameters.
		List columns = dao.columnsOf("sys_relations");
		StringBuffer sql = new StringBuffer("select * from sys_relations where 1=1");
		List params = new ArrayList();
		// Null or blank input adds no condition, so every sys_relations row is returned.
		if (inXmlObj != null && !"".equals(inXmlObj.trim())) {
			for (Iterator it = DocumentHelper.parseText(inXmlObj).getRootElement().elementIterator(); it.hasNext();) {
				Element e = (Element) it.next();
				// Names are compared lower-case: <RELATION_ID>1</RELATION_ID> becomes "and
				// relation_id = ?" bound to "1".
				String col = e.getName().toLowerCase();
				if (!columns.contains(col)) {
					throw new IllegalArgumentException("sys_relations 没有列 " + e.getName());
				}
				sql.append(" and ").append(col).append(" = ?");
				params.add(e.getText());
			}
		}
		List rows = dao.findBySql(sql.append(" order by relation_id, pri_ele_value, sec_ele_value").toString(), params.toArray());
		XMLData result = new XMLData();
		result.put("row", rows);
		if (isNeedCount) {
			// total is the size of the fetched list, not a separate count query, and is stored as
			// a String.
			result.put("total", String.valueOf(rows.size()));
		}
		return result;
	}

	/**
	 * 查询关联关系明细, 条件同 getRelation
	 * @return &lt;root [total=""]&gt;&lt;info&gt;&lt;sys_relations&gt;列节点...&lt;/sys_relations&gt;...&lt;/info&gt;&lt;/root&gt;
	 */
	public String getRelationByXml(String inXmlObj, boolean isNeedCount) throws Exception {
		XMLData data = getRelation(inXmlObj, isNeedCount);
		Document doc = DocumentHelper.createDocument();
		Element root = doc.addElement("root");
		if (isNeedCount) {
			// The attribute is added only when counting was requested; getRelation stored total as
			// a String, so the cast holds.
			root.addAttribute("total", (String) data.get("total"));
		}
		Element info = root.addElement("info");
		for (Iterator it = data.getRecordList().iterator(); it.hasNext();) {
			Map row = (Map) it.next();
			// Each row becomes one sys_relations element with a child per column; null values
			// become empty text.
			Element rel = info.addElement("sys_relations");
			for (Iterator c = row.keySet().iterator(); c.hasNext();) {
				Object col = c.next();
				rel.addElement(col.toString()).setText(row.get(col) == null ? "" : row.get(col).toString());
			}
		}
		return doc.asXML();
	}

	public String getRelationByXml(String inXmlObj) throws Exception {
		return getRelationByXml(inXmlObj, false);
	}

	/**
	 * 新增关联关系: relation_code, pri_ele_code, sec_ele_code, relation_type, 明细 row 为
	 * [{pri_ele_value, sec_ele_value, remark}]
	 * @return 新关系的 relation_id
	 */
	public String insertRelation(XMLData relationData) throws Exception {
		// The header gets a fresh generated id plus the session year and region; details and the
		// timestamp follow through saveDetails under the same id.
		String relationId = UUIDRandom.generate();
		dao.executeBySql("insert into sys_relation_manager (relation_id, relation_code, pri_ele_code, sec_ele_code, relation_type,"
			+ " set_year, rg_code) values (?, ?, ?, ?, ?, ?, ?)", new Object[] { relationId, relationData.get("relation_code"),
			relationData.get("pri_ele_code"), relationData.get("sec_ele_code"), relationData.get("relation_type"),
			SessionUtil.getLoginYear(), SessionUtil.getRgCode() });
		saveDetails(relationId, relationData);
		return relationId;
	}

	/**
	 * 修改关联关系 (relation_id 指定), 明细整体替换为 row
	 */
	public boolean modifyRelation(XMLData relationData) throws Exception {
		String relationId = (String) relationData.get("relation_id");
		// The header is matched by relation_id alone, not by year or region.
		int n = dao.executeBySql("update sys_relation_manager set relation_code = ?, pri_ele_code = ?, sec_ele_code = ?,"
			+ " relation_type = ? where relation_id = ?", new Object[] { relationData.get("relation_code"),
			relationData.get("pri_ele_code"), relationData.get("sec_ele_code"), relationData.get("relation_type"), relationId });
		// When no header row matches, nothing else is touched and false is returned, so details of
		// an unknown id are left alone.
		if (n == 0) {
			return false;
		}
		// Old details and timestamp are deleted before saveDetails inserts, so the new row list
		// fully replaces the old one and only one timestamp row remains.
		dao.executeBySql("delete from sys_relations where relation_id = ?", new Object[] { relationId });
		dao.executeBySql("delete from sys_relations_date where relation_id = ?", new Object[] { relationId });
		saveDetails(relationId, relationData);
		return true;
	}

	private void saveDetails(String relationId, XMLData relationData) {
		// A missing or non-list "row" value counts as empty, and then only the timestamp row is
		// written.
		List rows = relationData.get("row") instanceof List ? (List) relationData.get("row") : new ArrayList();
		for (int i = 0; i < rows.size(); i++) {
			Map row = (Map) rows.get(i);
			dao.executeBySql("insert into sys_relations (relation_id, pri_ele_value, sec_ele_value, remark) values (?, ?, ?, ?)",
				new Object[] { relationId, row.get("pri_ele_value"), row.get("sec_ele_value"), row.get("remark") });
		}
		dao.executeBySql("insert into sys_relations_date (relation_id, latest_op_date) values (?, sysdate)", new Object[] { relationId });
		// The relation-id cache is cleared after the writes, so later lookups reload from the
		// tables.
		UtilCache.removeEleRelationID();
	}

	/**
	 * 删除关联关系及其明细; 关系不存在时返回 false
	 */
	public boolean deleteRelation(String relation_id) throws Exception {
		// The cache is cleared first, even when the relation does not exist; details and timestamp
		// are deleted before the header, and only the header delete count decides the result.
		UtilCache.removeEleRelationID();
		dao.executeBySql("delete from sys_relations where relation_id = ?", new Object[] { relation_id });
		dao.executeBySql("delete from sys_relations_date where relation_id = ?", new Object[] { relation_id });
		return dao.executeBySql("delete from sys_relation_manager where relation_id = ?", new Object[] { relation_id }) > 0;
	}

	/**
	 * 按关系编码和主体要素值取子体要素值 [{sec_ele_value, remark, relation_id}]
	 */
	public List getRelationByPriEleValue(String relation_code, String priEleValue, int set_year) throws Exception {
		// The year comes from the argument and is bound as a string, while the region comes from
		// the session; the result is empty when nothing matches.
		return dao.findBySql("select r.sec_ele_value, r.remark, r.relation_id from sys_relation_manager m, sys_relations r"
			+ " where m.relation_id = r.relation_id and m.relation_code = ? and m.set_year = ? and m.rg_code = ?"
			+ " and r.pri_ele_value = ? order by r.sec_ele_value", new Object[] { relation_code, String.valueOf(set_year),
			SessionUtil.getRgCode(), priEleValue });
	}

	/**
	 * 主体要素与子体要素之间关系的 relation_id, 没有时为 null
	 */
	public String getRelationID(String priEleCode, String secEleCode) {
		// Both sides are upper-cased, so case differences between the given and stored codes do
		// not matter; if several relations match, the first row returned wins.
		List list = dao.findBySql("select relation_id from sys_relation_manager where upper(pri_ele_code) = ? and upper(sec_ele_code) = ?"
			+ " and set_year = ? and rg_code = ?", new Object[] { priEleCode.toUpperCase(), secEleCode.toUpperCase(),
			SessionUtil.getLoginYear(), SessionUtil.getRgCode() });
		return list.isEmpty() ? null : (String) ((Map) list.get(0)).get("relation_id");
	}
}
