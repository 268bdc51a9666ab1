/*
 * Integration tests for the relation service and relation operation against region 320000. Each
 * test starts from the fixture built in setUp: two elements, AGENCY and BIS, with codes 101/102
 * and B101/B102. A relation R32 maps agency codes to project codes. The tests save it, then read
 * it back through several query methods and an SQL join fragment, and finally update and delete
 * it.
 */
package gov.df.fap.service.relation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import gov.df.fap.api.relation.IRelationService;
import gov.df.fap.bean.control.FAssistObjectDTO;
import gov.df.fap.bean.dictionary.dto.EleRelationSQLDTO;
import gov.df.fap.service.dictionary.RelationOperation;
import gov.df.fap.service.support.SpringTestBase;
import gov.df.fap.service.util.sessionmanager.SessionUtil;
import gov.df.fap.util.xml.XMLData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class UIRelationOperationTest extends SpringTestBase {

	@Autowired
	private IRelationService relationService;

	@Autowired
	private RelationOperation relationOperation;

	@Before
	public void setUp() {
		// Login comes first so the session region is 320000. The deletes clear only that region's
		// rows in the three tables, so reruns start empty. The inserts give agency ids a101/a102
		// with codes 101/102, and project ids b101/b102 with codes B101/B102.
		login("u32", "320000", "2026");
		for (String t : new String[] { "ma_ele_agency", "ma_ele_bis", "sys_relation_manager" }) {
			generalDAO.executeBySql("delete from " + t + " where rg_code = '320000'");
		}
		defineElement("320000", "AGENCY", "单位", "ma_ele_agency");
		defineElement("320000", "BIS", "业务单元", "ma_ele_bis");
		for (String c : new String[] { "101", "102" }) {
			generalDAO.executeBySql("insert into ma_ele_agency (chr_id, chr_code, chr_name, parent_id, set_year, rg_code) values (?, ?, ?, '', 2026, '320000')", new Object[] { "a" + c, c, "单位" + c });
			generalDAO.executeBySql("insert into ma_ele_bis (chr_id, chr_code, chr_name, set_year, rg_code) values (?, ?, ?, 2026, '320000')", new Object[] { "b" + c, "B" + c, "项目" + c });
		}
	}

	/**
	 * Builds one detail row of a relation: a primary element code and the secondary code it is
	 * linked to.
	 */
	private static Map pair(String pri, String sec) {
		Map m = new HashMap();
		m.put("pri_ele_value", pri);
		m.put("sec_ele_value", sec);
		return m;
	}

	/** 单位到项目的关联关系 R32, 明细为 pairs */
	private static XMLData relation(Map... pairs) {
		XMLData rel = new XMLData();
		rel.put("relation_code", "R32");
		rel.put("pri_ele_code", "AGENCY");
		rel.put("sec_ele_code", "BIS");
		// A mutable ArrayList is needed because Arrays.asList is fixed-size, and
		// relationBetweenTwoElements later removes row 0 from this same list.
		rel.put("row", new ArrayList(Arrays.asList(pairs)));
		return rel;
	}

	@Test
	public void relationBetweenTwoElements() throws Exception {
		// Pairs 101→B101, 101→B102 and 102→B102 give 3 detail rows and 2 distinct primary values
		// (101, 102). Only B102 is linked to 102, and 101 has two linked rows.
		XMLData rel = relation(pair("101", "B101"), pair("101", "B102"), pair("102", "B102"));
		List rows = (List) rel.get("row");
		String id = (String) relationService.saveRelation(rel).get("relation_id");

		List headers = relationService.getRMList("R32|X").getRecordList();
		assertEquals(1, headers.size());
		assertEquals("单位", ((Map) headers.get(0)).get("pri_ele_name"));
		assertEquals("业务单元", ((Map) headers.get(0)).get("sec_ele_name"));
		assertEquals(3, relationService.getRMDetailByID(id).getRecordList().size());
		assertEquals(2, relationService.getPriEleValueByID(id).getRecordList().size());
		List sec = relationService.getSecEleValueByID(id, "102").getRecordList();
		assertEquals(1, sec.size());
		assertEquals("B102", ((Map) sec.get(0)).get("chr_code"));
		assertEquals(2, relationOperation.getRelationByPriEleValue("R32", "101", 2026).size());
		assertTrue(relationOperation.getRelationByXml("<root><relation_id>" + id + "</relation_id><pri_ele_value>102</pri_ele_value></root>", true)
			.contains("<sec_ele_value>B102</sec_ele_value>"));

		// 关联 SQL 片段: 单位 102 所关联的项目
		Map pri = new HashMap();
		pri.put("AGENCY", "102");
		// The fragment is built for alias t. Its FROM part is appended after "ma_ele_bis t," and
		// its WHERE part directly after "where 1=1", so the query returns only the projects linked
		// to agency 102.
		EleRelationSQLDTO frag = relationOperation.getEleRelationSQLDTO("BIS", pri, "t");
		assertEquals(" sys_relations S1", frag.getFromSQL());
		List bis = generalDAO.findBySql("select t.chr_code from ma_ele_bis t," + frag.getFromSQL() + " where 1=1" + frag.getWhereSQL());
		assertEquals(1, bis.size());
		assertEquals("B102", ((Map) bis.get(0)).get("chr_code"));

		// Removing row 0 edits the list still held under "row" in rel, so the update drops the
		// pair 101→B101 and 101 keeps one linked row.
		rows.remove(0);
		rel.put("relation_id", id);
		assertTrue(relationService.updateRelation(rel));
		assertEquals(1, relationOperation.getRelationByPriEleValue("R32", "101", 2026).size());
		assertTrue(relationService.deleteRelation(id));
		// The relation is already gone, so a second delete with the same id returns false.
		assertFalse(relationService.deleteRelation(id));
		assertEquals(0, relationService.getRMList().getRecordList().size());
	}

	/**
	 * Saves a one-pair R32 relation and returns the new relation_id.
	 */
	private String relate(String pri, String sec) throws Exception {
		return (String) relationService.saveRelation(relation(pair(pri, sec))).get("relation_id");
	}

	/** 单位 101 所关联的项目编码 */
	private List related() {
		Map pri = new HashMap();
		pri.put("AGENCY", "101");
		EleRelationSQLDTO frag = relationOperation.getEleRelationSQLDTO("BIS", pri, "t");
		// The region comes from the session, so the result follows whichever region the last login
		// set.
		return generalDAO.findBySql("select t.chr_code from ma_ele_bis t," + frag.getFromSQL() + " where t.rg_code = ?" + frag.getWhereSQL(),
			new Object[] { SessionUtil.getRgCode() });
	}

	@Test
	public void relationIdFollowsRedefinitionAndRegion() throws Exception {
		// Deleting the first relation and saving a new one checks that the SQL fragment reflects
		// the current relation, B102, not the earlier one.
		String id = relate("101", "B101");
		assertEquals("B101", ((Map) related().get(0)).get("chr_code"));
		relationService.deleteRelation(id);
		relate("101", "B102");
		assertEquals("B102", ((Map) related().get(0)).get("chr_code"));

		// After switching to region 320001, the only project row in that region is b1x with code
		// B101. The query must therefore find it through the new region's relation.
		login("u32", "320001", "2026");
		generalDAO.executeBySql("delete from sys_relation_manager where rg_code = '320001'");
		generalDAO.executeBySql("delete from ma_ele_bis where rg_code = '320001'");
		generalDAO.executeBySql("insert into ma_ele_bis (chr_id, chr_code, chr_name, set_year, rg_code) values ('b1x', 'B101', '项目', 2026, '320001')");
		relate("101", "B101");
		assertEquals("B101", ((Map) related().get(0)).get("chr_code"));
	}

	@Test
	public void elementsThroughTheDictionary() {
		List values = relationService.getEle("AGENCY").getRecordList();
		// Only the two agency rows from setUp exist in region 320000, and index 1 is asserted to
		// be code 102.
		assertEquals(2, values.size());
		assertEquals("102", ((FAssistObjectDTO) values.get(1)).getChr_code());
		assertEquals("业务单元", relationService.getEleCName("BIS"));
		assertEquals(2, relationService.getAllElement().getRecordList().size());
	}
}
