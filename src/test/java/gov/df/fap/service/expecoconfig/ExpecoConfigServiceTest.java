/*
 * Tests the mapping between government economic classifications and agency kinds for region 510000
 * in year 2037. Three element tables get identical rows, one of which belongs to region 520000.
 * The list methods are then checked, and saveRelations and getExpecoRelations are checked against
 * each other and against sys_gov_expeco_relation.
 */
package gov.df.fap.service.expecoconfig;

import static org.junit.Assert.assertEquals;
import gov.df.fap.api.expecoconfig.IExpecoConfig;
import gov.df.fap.service.support.SpringTestBase;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletRequest;

public class ExpecoConfigServiceTest extends SpringTestBase {

	@Autowired
	private IExpecoConfig expecoConfig;

	@Test
	public void listsAndSavesTheMapping() {
		login("u62", "510000", "2037");
		// Each table gets ids t1, t2 and t3. Only the first two are in the login region, so each
		// list is expected to hold 2 rows.
		for (String t : new String[] { "ma_ele_gov_expeco", "ma_ele_div_kind", "ma_ele_expeco" }) {
			generalDAO.executeBySql("delete from " + t + " where set_year = 2037");
			String ins = "insert into " + t + " (chr_id, chr_code, chr_name, parent_id, set_year, rg_code) values (?,?,?,?,2037,?)";
			generalDAO.executeBySql(ins, new Object[] { t + "1", "301", "工资福利", null, "510000" });
			generalDAO.executeBySql(ins, new Object[] { t + "2", "30101", "基本工资", t + "1", "510000" });
			generalDAO.executeBySql(ins, new Object[] { t + "3", "302", "其他区划", null, "520000" });
		}
		List gov = expecoConfig.getGovExpecoList(null, null);
		assertEquals(2, gov.size());
		// List names are expected to be shown as code, then a space, then the name.
		assertEquals("301 工资福利", ((Map) gov.get(0)).get("chr_name"));
		assertEquals(2, expecoConfig.getAgencyKindList(null, null).size());
		// The child 30101 is expected second, after its parent 301.
		assertEquals("30101 基本工资", ((Map) expecoConfig.getAgencyExpecoList(null, null).get(1)).get("chr_name"));

		MockHttpServletRequest req = new MockHttpServletRequest();
		// The apostrophes in ids g'1 and e'2 check that quoted values are stored and matched
		// intact.
		req.addParameter("expeco_id", "g'1");
		req.addParameter("expeco_name", "301 工资福利");
		req.addParameter("kind_id", "k1");
		req.addParameter("kind_name", "1 行政单位");
		// Relations arrive as a JSON array of objects with chr_id and chr_name.
		req.addParameter("relations", "[{\"chr_id\":\"e1\",\"chr_name\":\"30101 基本工资\"},{\"chr_id\":\"e'2\",\"chr_name\":\"30102 津贴\"}]");
		assertEquals("保存成功", ((Map) expecoConfig.saveRelations(req, null).get(0)).get("msg"));
		// 再次保存先删除原有对照
		req.setParameter("relations", "[{\"chr_id\":\"e'2\",\"chr_name\":\"30102 津贴\"}]");
		// Saving again for the same expeco and kind drops the earlier pairs, so only e'2 is
		// expected afterwards.
		expecoConfig.saveRelations(req, null);

		req = new MockHttpServletRequest();
		req.addParameter("expeco", "g'1");
		req.addParameter("kind", "k1");
		List rel = expecoConfig.getExpecoRelations(req, null);
		assertEquals(1, rel.size());
		assertEquals("e'2", ((Map) rel.get(0)).get("expeco_id"));
		// The quote is doubled inside the SQL literal. The stored name drops the leading code
		// "30102 ", and rg_code comes from the login.
		Map row = (Map) generalDAO.findBySql("select * from sys_gov_expeco_relation where expeco_id = 'e''2'").get(0);
		assertEquals("津贴", row.get("expeco_name"));
		assertEquals("510000", row.get("rg_code"));
	}
}
