/*
 * Tests the rule service against region 400010, using the rules, right groups and element-fixing
 * rules described in the class comment. Vouchers carry only agency_id and bis_id. The tests check
 * single-rule matching, lists of matching rules and filling fields from element rules. They also
 * cover applying those rules to a list by rule code and by bill type.
 */
package gov.df.fap.service.rule;

import static org.junit.Assert.*;

import gov.df.fap.api.rule.IRule;
import gov.df.fap.bean.rule.FVoucherDTO;
import gov.df.fap.service.support.SpringTestBase;
import gov.df.fap.util.Properties.PropertiesUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 区划 400010: 规则 41001 = 单位 401 (组 001) 且 非项目 B2 (组 003); 41000 为全部数据; 41002 = 单位 402.
 * 要素定值规则 i10e1 (MB): 41001 -> m1, 41002 -> m2; i10e2 (MB): 41001 -> m1, 41000 -> m0
 */
public class RuleBOTest extends SpringTestBase {

	@Autowired
	private IRule rule;

	@Before
	public void setUp() {
		// Region-scoped rows are cleared by rg_code. The group details and cross-join rows are
		// inserted without a region and are cleared by id prefix and rule id instead.
		for (String t : new String[] { "sys_rule", "sys_right_group", "sys_right_group_type", "ma_ele_agency", "ma_ele_bis",
			"sys_ele_rule", "sys_ele_rule_detail", "sys_billtype", "sys_billtype_valueset" }) {
			generalDAO.executeBySql("delete from " + t + " where rg_code = '400010'");
		}
		generalDAO.executeBySql("delete from sys_right_group_detail where right_group_id like 'i10g%'");
		generalDAO.executeBySql("delete from sys_rule_cross_join_add where rule_id = 41001");
		defineElement("400010", "AGENCY", "单位", "ma_ele_agency");
		defineElement("400010", "BIS", "项目", "ma_ele_bis");
		sql("insert into ma_ele_agency (chr_id, chr_code, rg_code) values ('a401', '401', '400010'), ('a402', '402', '400010')");
		sql("insert into ma_ele_bis (chr_id, chr_code, rg_code) values ('b401', 'B1', '400010'), ('b402', 'B2', '400010')");
		sql("insert into sys_rule (rule_id, right_type, set_year, rg_code) values ('41000', '0', 2026, '400010'), ('41001', '1', 2026, '400010'),"
			+ " ('41002', '1', 2026, '400010')");
		sql("insert into sys_right_group (right_group_id, rule_id, right_group_describe, right_type, set_year, rg_code) values"
			+ " ('i10g1', 41001, '001', '1', 2026, '400010'), ('i10g2', 41001, '003', '1', 2026, '400010'), ('i10g3', 41002, '002', '1', 2026, '400010')");
		sql("insert into sys_right_group_type (right_group_id, ele_code, rg_code) values ('i10g1', 'AGENCY', '400010'), ('i10g2', 'BIS', '400010'),"
			+ " ('i10g3', 'AGENCY', '400010')");
		sql("insert into sys_right_group_detail (right_group_id, ele_code, ele_value) values ('i10g1', 'AGENCY', '401'), ('i10g2', 'BIS', 'B2'),"
			+ " ('i10g3', 'AGENCY', '402')");
		sql("insert into sys_ele_rule (ele_rule_id, ele_rule_code, ele_rule_name, ele_code, set_year, rg_code) values"
			+ " ('i10e1', 'i10c1', 'r1', 'MB', 2026, '400010'), ('i10e2', 'i10c2', 'r2', 'MB', 2026, '400010')");
		sql("insert into sys_ele_rule_detail (ele_rule_id, rule_id, ele_value, ele_code, ele_name, set_year, rg_code) values"
			+ " ('i10e1', '41001', 'm1', '001', '处室一', 2026, '400010'), ('i10e1', '41002', 'm2', '002', '处室二', 2026, '400010'),"
			+ " ('i10e2', '41001', 'm1', '001', '处室一', 2026, '400010'), ('i10e2', '41000', 'm0', '000', '处室零', 2026, '400010')");
		// 规则 41001 展开后的组合: 单位 a401 (项目 b402 在排除组中)
		sql("insert into sys_rule_cross_join_add (rule_id, agency_id, bis_id) values (41001, 'a401', null), (41001, 'a401', 'b402')");
		// Login comes last; the setup SQL above uses literal region values and does not depend on
		// the session.
		login("u410", "400010", "2026");
	}

	private void sql(String sql) {
		generalDAO.executeBySql(sql);
	}

	/**
	 * The voucher id is the two ids concatenated, for example "a401b401". Both id fields are set
	 * through PropertiesUtil by property name.
	 */
	private static FVoucherDTO vou(String agencyId, String bisId) {
		FVoucherDTO dto = new FVoucherDTO();
		dto.setVou_id(agencyId + bisId);
		PropertiesUtil.setProperty(dto, "agency_id", agencyId);
		PropertiesUtil.setProperty(dto, "bis_id", bisId);
		return dto;
	}

	@Test
	public void matchesRuleByOrAndNotGroups() throws Exception {
		// Rule 41001 holds for a401/b401 because the agency is in group 001 and the project is not
		// B2. For a401/b402 the project falls in the exclusion group, and a402 is in no group of
		// 41001.
		assertTrue(rule.isMatch("41001", vou("a401", "b401")));
		assertFalse("排除组中的项目", rule.isMatch("41001", vou("a401", "b402")));
		assertFalse("不在组中的单位", rule.isMatch("41001", vou("a402", "b401")));
		assertTrue("全部数据", rule.isMatch("41000", vou("a402", "b402")));
		assertFalse("没有的规则", rule.isMatch("41009", vou("a401", "b401")));
		List rules = generalDAO.findBySql("select rule_id from sys_rule where rg_code = '400010' order by rule_id");
		// For a402/b401, 41000 matches as it covers all data, 41001 does not, and 41002 matches on
		// agency 402. The result keeps the input row maps.
		assertEquals("[{rule_id=41000}, {rule_id=41002}]", rule.getMatchedRules(rules, vou("a402", "b401")).toString());
	}

	@Test
	public void fillsVoucherFromElementRuleUnlessSeveralMatch() throws Exception {
		FVoucherDTO dto = vou("a402", "b401");
		// For a402/b401 only rule 41002 of i10e1 holds, so MB becomes m2. The value lands in mb_id
		// and the detail name in mb_name.
		rule.updateFVoucherDto("i10e1", dto, false);
		assertEquals("m2", PropertiesUtil.getProperty(dto, "mb_id"));
		assertEquals("处室二", PropertiesUtil.getProperty(dto, "mb_name"));
		assertEquals("[{ele_code=MB, ele_value=m1}]", rule.getMatchedELECODES("i10e1", vou("a401", "b401")).toString());
		dto = vou("a401", "b401");
		try {
			// Under i10e2, a401/b401 matches both 41001 (m1) and 41000 (m0). With the flag false
			// this must throw, with a message naming rule r2.
			rule.updateFVoucherDto("i10e2", dto, false);
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage().contains("r2"));
		}
		dto = vou("a401", "b401");
		// With the flag true the same two-way match no longer throws, and the asserted result is
		// m1.
		rule.updateFVoucherDto("i10e2", dto, true);
		assertEquals("m1", PropertiesUtil.getProperty(dto, "mb_id"));
	}

	@Test
	public void fixesValuesOfListByRuleCode() throws Exception {
		List list = Arrays.asList(vou("a401", "b401"), vou("a402", "b401"), vou("a401", "b402"));
		// The same list instance's contents are returned. Only the first voucher receives a value;
		// the second and third are left without mb_id, and the cache table sys_rule_data_catch
		// stays empty.
		assertEquals(list, rule.getMatchedValues(list, new String[] { "i10c1" }, false));
		assertEquals("处室一", PropertiesUtil.getProperty(list.get(0), "mb_name"));
		assertNull(PropertiesUtil.getProperty(list.get(1), "mb_id"));
		assertNull("排除组中的项目", PropertiesUtil.getProperty(list.get(2), "mb_id"));
		assertTrue(generalDAO.findBySql("select 1 from sys_rule_data_catch").isEmpty());
	}

	@Test
	public void fixesValuesOfMapsByQuotedRuleCode() throws Exception {
		// Quotes inside the rule code and the detail name check that values with a single quote
		// are looked up and copied unchanged.
		sql("update sys_ele_rule set ele_rule_code = 'i10''c1' where ele_rule_id = 'i10e1'");
		sql("update sys_ele_rule_detail set ele_name = 'O''一' where ele_rule_id = 'i10e1' and rule_id = '41001'");
		Map m = new HashMap();
		m.put("agency_id", "a402");
		m.put("mb_code", Integer.valueOf(7));
		// A plain Map and a DTO in one list check that both kinds of row are filled.
		List list = Arrays.asList(vou("a401", "b401"), m);
		rule.getMatchedValues(list, new String[] { "i10'c1" }, false);
		assertEquals("O'一", PropertiesUtil.getProperty(list.get(0), "mb_name"));
		// 读不出的字段存为空值
		assertNull(m.get("mb_code"));
	}

	@Test
	public void fixesValuesByBillType() throws Exception {
		sql("insert into sys_billtype (billtype_id, billtype_code, set_year, rg_code) values ('i10bt', '410', '2026', '400010')");
		// Value set type 0 gives FUNDTYPE_CODE a fixed default of 11. Type 1 takes MB from element
		// rule i10e1.
		sql("insert into sys_billtype_valueset (billtype_id, valueset_type, field_code, default_value, ele_rule_id, set_year, rg_code) values"
			+ " ('i10bt', 0, 'FUNDTYPE_CODE', '11', null, 2026, '400010'), ('i10bt', 1, 'MB', null, 'i10e1', 2026, '400010')");
		List list = Arrays.asList(vou("a401", "b401"), vou("a402", "b401"));
		for (Object o : list) {
			((FVoucherDTO) o).setBilltype_code("410");
		}
		// Both vouchers carry bill type 410. The fixed code is set on the second voucher, while MB
		// is filled only on the first, and the call returns two entries.
		assertEquals(2, rule.updateFixedValueRuleInfo(list).size());
		assertEquals("11", PropertiesUtil.getProperty(list.get(1), "fundtype_code"));
		assertEquals("m1", PropertiesUtil.getProperty(list.get(0), "mb_id"));
		assertNull(PropertiesUtil.getProperty(list.get(1), "mb_id"));
	}
}
