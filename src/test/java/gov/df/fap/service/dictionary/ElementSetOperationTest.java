/*
 * Exercises element definitions for region 310000. It covers the save that both inserts and
 * updates, a separate code-rule update, delete by id, and renaming the view columns that show an
 * element. setUp logs in and clears the region's sys_element and sys_uidetail rows, so every test
 * starts with no elements or view columns.
 */
package gov.df.fap.service.dictionary;

import static org.junit.Assert.assertEquals;
import gov.df.fap.api.dictionary.IElementSetOperation;
import gov.df.fap.service.support.SpringTestBase;
import gov.df.fap.util.xml.XMLData;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class ElementSetOperationTest extends SpringTestBase {

	@Autowired
	private IElementSetOperation elementSetOperation;

	@Before
	public void setUp() {
		login("u31", "310000", "2026");
		generalDAO.executeBySql("delete from sys_element where rg_code = '310000'");
		generalDAO.executeBySql("delete from sys_uidetail where rg_code = '310000'");
	}

	@Test
	public void elementIsDefinedChangedAndDeleted() throws Exception {
		XMLData ele = new XMLData();
		ele.put("ele_code", "FUND");
		ele.put("ele_name", "资金性质");
		ele.put("ele_source", "ma_ele_fund");
		// The first save of FUND inserts a row. Enabled is expected to be "1" even though it was
		// never set.
		elementSetOperation.saveorUpdateElement(ele);
		List list = elementSetOperation.getElementByCondition(" and ele_code = 'FUND'");
		assertEquals(1, list.size());
		assertEquals("ma_ele_fund", ((Map) list.get(0)).get("ele_source"));
		assertEquals("1", ((Map) list.get(0)).get("enabled"));

		// 再次保存同一编码为修改; 编码规则单独修改
		ele.put("ele_name", "资金");
		// A second save with the same ele_code is expected to update the existing row, so the
		// lookup still returns a single row.
		elementSetOperation.saveorUpdateElement(ele);
		XMLData rule = new XMLData();
		rule.put("ele_code", "FUND");
		rule.put("code_rule", "2-2-2");
		// The code rule is changed by its own call, keyed by ele_code, and the earlier name change
		// must survive it.
		elementSetOperation.updateElementCodeRule(rule);
		Map row = (Map) elementSetOperation.getElementByCondition(" and ele_code = 'FUND'").get(0);
		assertEquals("资金", row.get("ele_name"));
		assertEquals("2-2-2", row.get("code_rule"));

		// Deletion takes the chr_id read back from the stored row, not the element code.
		elementSetOperation.deleteElement((String) row.get("chr_id"));
		assertEquals(0, elementSetOperation.getElementByCondition(" and ele_code = 'FUND'").size());
	}

	@Test
	public void renamedElementRetitlesItsViewColumns() {
		// The view column starts with the old title and points to AGENCY through its source
		// column.
		generalDAO.executeBySql("insert into sys_uidetail (ui_detail_id, ui_id, title, source, set_year, rg_code) values ('d31', 'v31', '单位', 'AGENCY', 2026, '310000')");
		// getFreshViewCol only previews the rename and returns the affected column with new_name.
		// freshViewCol then writes the new title into sys_uidetail.
		List cols = elementSetOperation.getFreshViewCol("AGENCY", "单位", "预算单位");
		assertEquals(1, cols.size());
		assertEquals("预算单位", ((Map) cols.get(0)).get("new_name"));
		elementSetOperation.freshViewCol("AGENCY", "预算单位");
		assertEquals("预算单位", ((Map) generalDAO.findBySql("select title from sys_uidetail where ui_detail_id = 'd31'").get(0)).get("title"));
	}
}
