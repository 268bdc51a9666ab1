/*
 * Checks how element-value rights narrow the AGENCY values a session can list in region 330000,
 * year 2026. setUp removes and reseeds four agencies with codes 301 to 304 and a right group g33
 * tied to role r33 through rule 33. It also adds cross-join add and delete rows and a user u33b
 * whose org type maps to AGENCY. The codes helper sets up the session and lists agency codes
 * through IDictionary. Each test compares that visible list with the SQL fragments DictionaryRight
 * builds for a role, a user or an org.
 */
package gov.df.fap.service.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import gov.df.fap.api.dictionary.interfaces.IDictionary;
import gov.df.fap.bean.util.FPaginationDTO;
import gov.df.fap.service.support.SpringTestBase;
import gov.df.fap.service.util.sessionmanager.SessionUtil;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class DictionaryRightTest extends SpringTestBase {

	@Autowired
	private DictionaryRight dictionaryRight;

	@Autowired
	private IDictionary dictionary;

	@Before
	public void setUp() {
		// Deletes run before the inserts so a rerun starts from the same rows. Each delete is
		// keyed by this test's region, group, rule or user prefix.
		for (String t : new String[] { "ma_ele_agency", "sys_user_role_rule" }) {
			generalDAO.executeBySql("delete from " + t + " where rg_code = '330000'");
		}
		for (String t : new String[] { "sys_right_group", "sys_right_group_type", "sys_right_group_detail" }) {
			generalDAO.executeBySql("delete from " + t + " where right_group_id = 'g33'");
		}
		generalDAO.executeBySql("delete from sys_rule_cross_join_add where rule_id = 33");
		generalDAO.executeBySql("delete from sys_rule_cross_join_del where rule_id = 33");
		generalDAO.executeBySql("delete from sys_user where user_id like 'u33%'");
		generalDAO.executeBySql("delete from sys_user_org where user_id like 'u33%'");
		generalDAO.executeBySql("delete from sys_orgtype where orgtype_code = '033'");
		defineElement("330000", "AGENCY", "单位", "ma_ele_agency");
		for (String c : new String[] { "1", "2", "3", "4" }) {
			// Each chr_id a33N pairs with code 30N, so a332 is 302 and a333 is 303. The cross-join
			// rows below refer to these ids, while the group details use codes.
			generalDAO.executeBySql("insert into ma_ele_agency (chr_id, chr_code, chr_name, parent_id, set_year, rg_code) values (?, ?, ?, '', 2026, '330000')", new Object[] { "a33" + c, "30" + c, "单位" + c });
		}
		// 角色 r33 的权限组: 明细给 301、302, 交叉追加 303, 交叉剔除 302
		generalDAO.executeBySql("insert into sys_user_role_rule (user_id, role_id, rule_id, set_year, rg_code) values ('u33', 'r33', '33', 2026, '330000')");
		// Rule id 33 links this group to the role row inserted for u33 and r33.
		generalDAO.executeBySql("insert into sys_right_group (right_group_id, rule_id, right_group_describe) values ('g33', 33, '001')");
		generalDAO.executeBySql("insert into sys_right_group_type (right_group_id, ele_code, right_type) values ('g33', 'AGENCY', 1)");
		generalDAO.executeBySql("insert into sys_right_group_detail (right_group_id, ele_code, ele_value) values ('g33', 'AGENCY', '301'), ('g33', 'AGENCY', '302')");
		generalDAO.executeBySql("insert into sys_rule_cross_join_add (rule_id, agency_id) values (33, 'a333')");
		// Worked case for r33: the details allow 301 and 302, the add row brings in 303, and the
		// delete row removes 302, so the expected list is [301, 303].
		generalDAO.executeBySql("insert into sys_rule_cross_join_del (rule_id, agency_id) values (33, 'a332')");
		// 用户 u33b 的机构类型对应单位要素, 只能看到自己所属的单位 304
		generalDAO.executeBySql("insert into sys_orgtype (orgtype_code, ele_code) values ('033', 'AGENCY')");
		// Only org type '033' has an sys_orgtype row mapping it to AGENCY, so u33b is the only
		// user here whose org restricts agencies.
		generalDAO.executeBySql("insert into sys_user (user_id, org_type) values ('u33', '002'), ('u33b', '033')");
		// Ties u33b to agency a334, code 304, for 2026, which is the only value it is expected to
		// see.
		generalDAO.executeBySql("insert into sys_user_org (user_id, org_id, set_year) values ('u33b', 'a334', 2026)");
	}

	/**
	 * Logs in, then overwrites role_id and org_type in the session context so the listing applies
	 * that role and org type. Each row map is replaced in place by its chr_code, so the list
	 * prints like [301, 303]. The order by clause keeps the string comparison stable.
	 */
	private List codes(String user, String role, String orgType) {
		login(user, "330000", "2026");
		SessionUtil.getUserInfoContext().setAttribute("role_id", role);
		SessionUtil.getUserInfoContext().setAttribute("org_type", orgType);
		List rows = dictionary.findEleValues("AGENCY", null, null, true, null, null, " order by chr_code");
		for (int i = 0; i < rows.size(); i++) {
			rows.set(i, ((Map) rows.get(i)).get("chr_code"));
		}
		return rows;
	}

	@Test
	public void roleWithRightGroupSeesItsValues() throws Exception {
		assertEquals("[301, 303]", codes("u33", "r33", "002").toString());
		// The role fragment must filter on right group g33, the group reached from r33 through
		// rule 33.
		assertTrue(dictionaryRight.getSqlElemRightByRole("u33", "r33", "AGENCY", "t").contains("e.right_group_id='g33'"));
		// 没有权限组的角色不受限, 缺参数时什么也看不到
		assertEquals(" and 1=1", dictionaryRight.getSqlElemRightByRole("u33", "r0", "AGENCY", "t"));
		assertEquals(" and 1=0", dictionaryRight.getSqlElemRightByRole("u33", null, "AGENCY", "t"));
	}

	@Test
	public void superUserIsLimitedOnlyByRole() throws Exception {
		// Org type 001 is expected to give the no-op user fragment ' and 1=1', so only the role
		// limits the list. Role r0 has no group, so all four codes appear.
		login("u33", "330000", "2026");
		SessionUtil.getUserInfoContext().setAttribute("org_type", "001");
		assertEquals(" and 1=1", dictionaryRight.getSqlElemRightByUser("u33", "AGENCY", "t"));
		assertEquals("[301, 302, 303, 304]", codes("u33", "r0", "001").toString());
		// Page 2 with a page count of 3 is expected to hold one row. That means three rows per
		// page: 301, 302 and 303 on page 1, and 304 on page 2.
		FPaginationDTO page = new FPaginationDTO();
		page.setCurrpage(2);
		page.setPagecount(3);
		List rows = dictionary.findEleValues("AGENCY", page, null, true, null, null, " order by chr_code");
		assertEquals(1, rows.size());
		assertEquals("304", ((Map) rows.get(0)).get("chr_code"));
	}

	@Test
	public void userOfAnAgencySeesOwnAgencies() {
		// u33b sees only 304, the agency linked to it in sys_user_org.
		assertEquals("[304]", codes("u33b", "r0", "033").toString());
		assertTrue(dictionaryRight.getEnOrgRightSqlByUser("u33b", "x").equals(" and 1=1"));
	}
}
