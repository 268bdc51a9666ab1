/*
 * Tests that the init service builds a menu's page resources and its role-dependent statuses and
 * buttons from one fixture in region 400012. setUp first deletes the region's rows and the
 * i10-prefixed ids, then seeds views, buttons, bill types, charts of accounts, relations, statuses
 * and actions, and logs in. Each test calls the service with request parameters built by the base
 * class's request(...) and checks the maps it returns.
 */
package gov.df.fap.service.init;

import static org.junit.Assert.*;

import gov.df.fap.api.init.IInitService;
import gov.df.fap.bean.sessionvalid.SessionManage;
import gov.df.fap.bean.user.UserDTO;
import gov.df.fap.service.support.SpringTestBase;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * 区划 400012: 菜单 i10m 有两个视图、两个按钮 (按角色与全部可用)、两个状态; 单据类型 i10bt (科目体系 i10c1, 来源 i10c0), i10bb (i10c2)
 */
public class InitServiceTest extends SpringTestBase {

	/**
	 * Service under test, injected from the Spring test context.
	 */
	@Autowired
	private IInitService init;

	@Before
	public void setUp() {
		// Each of these tables is cleared by rg_code, so setUp starts from the same rows on every
		// run before it inserts ids that would otherwise be seeded twice.
		for (String t : new String[] { "sys_menu_view", "sys_uidetail", "sys_role_menu_button", "sys_billtype", "gl_coa", "gl_coa_detail", "gl_sum_type",
			"gl_busvou_acctmdl", "sys_relation_manager", "sys_menu_action", "sys_action", "sys_role_menu_status", "sys_menu_status",
			"sys_role_menu_status_button", "sys_menu_status_button" }) {
			generalDAO.executeBySql("delete from " + t + " where rg_code = '400012'");
		}
		// These three tables are cleared by id or menu instead of by region.
		generalDAO.executeBySql("delete from sys_uimanager where ui_id like 'i10v%'");
		generalDAO.executeBySql("delete from sys_menu_button where menu_id = 'i10m'");
		generalDAO.executeBySql("delete from sys_status where status_id like 'i10s%'");
		sql("insert into sys_uimanager (ui_id) values ('i10v1'), ('i10v2')");
		// Rows go in with disp_order 2 before disp_order 1. The test expects i10v1 first, so it
		// checks ordering by disp_order and not by insert order.
		sql("insert into sys_menu_view (menuview_id, menu_guid, ui_id, disp_order, rg_code, set_year) values"
			+ " ('i10mv2', 'i10m', 'i10v2', 2, '400012', 2026), ('i10mv1', 'i10m', 'i10v1', 1, '400012', 2026)");
		// Both details belong to i10v1: one enabled with visible 'TRUE' and one disabled. The test
		// expects a single detail with visible "true".
		sql("insert into sys_uidetail (ui_detail_id, ui_id, is_enabled, visible, rg_code, set_year) values"
			+ " ('i10d1', 'i10v1', '1', 'TRUE', '400012', 2026), ('i10d2', 'i10v1', '0', 'true', '400012', 2026)");
		// Only button i10b1 (add) is granted to role i10r in the next insert. The test expects
		// flag "i10r" for add and "0" for query.
		sql("insert into sys_menu_button (btn_id, btn_code, btn_name, remark, menu_id) values ('i10b1', 'add', '新增', '1', 'i10m'), ('i10b2', 'query', '查询', '0', 'i10m')");
		sql("insert into sys_role_menu_button (button_id, menu_id, role_id, rg_code, set_year) values ('i10b1', 'i10m', 'i10r', '400012', 2026)");
		// i10bt links through busvou type i10vt to gl_busvou_acctmdl account i10st, whose
		// gl_sum_type row points at chart i10c0. i10bb has no busvou type. The test expects coaId
		// i10c1 and billCoaId i10c2.
		sql("insert into sys_billtype (billtype_id, billtype_code, busvou_type_id, coa_id, rg_code, set_year) values"
			+ " ('i10bt', 'i10bt', 'i10vt', 'i10c1', '400012', '2026'), ('i10bb', 'i10bb', null, 'i10c2', '400012', '2026')");
		sql("insert into gl_busvou_acctmdl (account_id, vou_type_id, rg_code, set_year) values ('i10st', 'i10vt', '400012', '2026')");
		sql("insert into gl_sum_type (sum_type_id, coa_id, rg_code, set_year) values ('i10st', 'i10c0', '400012', '2026')");
		sql("insert into gl_coa (coa_id, rg_code, set_year) values ('i10c1', '400012', 2026), ('i10c2', '400012', 2026)");
		// EXPECO sits at level 2 in i10c0 and at level 1 in i10c1. The test expects level_type 1
		// for EXPECO.
		sql("insert into gl_coa_detail (coa_detail_id, coa_id, ele_code, level_num, rg_code, set_year) values ('i10k1', 'i10c0', 'AGENCY', 0, '400012', 2026),"
			+ " ('i10k2', 'i10c0', 'EXPECO', 2, '400012', 2026), ('i10k3', 'i10c1', 'AGENCY', 0, '400012', 2026), ('i10k4', 'i10c1', 'EXPECO', 1, '400012', 2026),"
			+ " ('i10k5', 'i10c2', 'AGENCY', 0, '400012', 2026)");
		sql("insert into sys_relation_manager (relation_id, pri_ele_code, sec_ele_code, relation_type, rg_code, set_year) values"
			+ " ('i10rel', 'AGENCY', 'EXPECO', '0', '400012', 2026)");
		// The menu shows both statuses, but role i10r is granted only i10s2.
		sql("insert into sys_status (status_id) values ('i10s1'), ('i10s2')");
		sql("insert into sys_menu_status (guid, menu_id, status_id, show_order, rg_code, set_year) values"
			+ " ('i10ms1', 'i10m', 'i10s1', 1, '400012', 2026), ('i10ms2', 'i10m', 'i10s2', 2, '400012', 2026)");
		sql("insert into sys_role_menu_status (role_id, menu_id, status_id, rg_code, set_year) values ('i10r', 'i10m', 'i10s2', '400012', 2026)");
		sql("insert into sys_action (action_id, action_code, rg_code, set_year) values ('i10a1', 'audit', '400012', 2026)");
		sql("insert into sys_menu_action (chr_id, action_id, menu_id, remark, rg_code, set_year) values ('i10ma1', 'i10a1', 'i10m', '1', '400012', 2026)");
		// Each status carries action i10a1 with a different button_param, p1 or p2, so a test can
		// tell which status's buttons came back.
		sql("insert into sys_menu_status_button (menu_id, status_id, button_id, button_param, rg_code, set_year) values"
			+ " ('i10m', 'i10s1', 'i10a1', 'p1', '400012', 2026), ('i10m', 'i10s2', 'i10a1', 'p2', '400012', 2026)");
		sql("insert into sys_role_menu_status_button (role_id, menu_id, status_id, button_id, rg_code, set_year) values"
			+ " ('i10r', 'i10m', 'i10s2', 'i10a1', '400012', 2026)");
		// Base-class login into region 400012, year 2026, under which all fixture rows lie.
		login("u412", "400012", "2026");
	}

	private void sql(String sql) {
		generalDAO.executeBySql(sql);
	}

	/**
	 * Reads views, chart data, relations and button flags for menu i10m in one call.
	 */
	@Test
	public void queriesPageResourcesOfMenu() {
		UserDTO user = new UserDTO();
		user.setRg_code("400012");
		user.setSet_year("2026");
		// Only the session behind token i10tok carries region 400012. The login that follows
		// switches to 000000, where none of the fixture rows lie, and the request passes i10tok as
		// tokenid.
		SessionManage.createFaspSession(request(), new MockHttpServletResponse(), "df", "i10tok", user);
		login("u412", "000000", "2026");
		// billtype selects the chart behind coaId and busbilltype the one behind billCoaId. The
		// second argument (response) is null.
		Map res = init.queryResByRole(request("svMenuId", "i10m", "svRoleId", "i10r", "tokenid", "i10tok", "billtype", "i10bt", "busbilltype", "i10bb"), null);

		assertEquals(2, ((List) res.get("viewlist")).size());
		assertEquals("i10v1", first(res.get("viewlist"), "viewid"));
		List detail = (List) first(res.get("viewlist"), "viewDetail");
		// The disabled detail i10d2 is left out.
		assertEquals(1, detail.size());
		assertEquals("true", first(detail, "visible"));
		assertEquals("i10c1", res.get("coaId"));
		assertEquals(2, ((List) res.get("coaDetail")).size());
		assertEquals("i10c2", res.get("billCoaId"));
		assertEquals("[{ele_code=AGENCY, level_type=0}, {ele_code=EXPECO, level_type=1}]", res.get("levelType").toString());
		assertEquals("i10rel", first(res.get("relationlist"), "relation_id"));
		assertEquals("i10r", flag((List) res.get("reslist"), "add"));
		assertEquals("0", flag((List) res.get("reslist"), "query"));
	}

	/**
	 * Returns key from the first map of list. It throws if list is empty or is not a list of maps.
	 */
	private static Object first(Object list, String key) {
		return ((Map) ((List) list).get(0)).get(key);
	}

	/**
	 * Returns the flag of the first reslist entry whose id matches, or null when none does.
	 */
	private static String flag(List reslist, String id) {
		for (Object o : reslist) {
			if (id.equals(((Map) o).get("id"))) {
				return (String) ((Map) o).get("flag");
			}
		}
		return null;
	}

	/**
	 * A role with its own grants gets them; any other role falls back to the menu's defaults.
	 */
	@Test
	public void queriesButtonsAndStatusesOfRole() {
		assertEquals("i10r", flag((List) init.ResState(request("svMenuId", "i10m", "svRoleId", "i10r"), null).get("reslist"), "add"));
		// Role "other" has no button grant, so add is expected to carry flag "0".
		assertEquals("0", flag((List) init.ResState(request("svMenuId", "i10m", "svRoleId", "other"), null).get("reslist"), "add"));
		// Role i10r holds a grant for i10s2. The expected statusflag is "1", with only that status
		// and a btnlist keyed by status id whose first button has param p2.
		Map role = init.menuStatuebtn(request("svMenuId", "i10m", "svRoleId", "i10r"), null);
		assertEquals("1", role.get("statusflag"));
		assertEquals(1, ((List) role.get("statuslist")).size());
		assertEquals("p2", first(((Map) role.get("btnlist")).get("i10s2"), "button_param"));

		// With no role grants, statusflag is "0". Both menu statuses are listed and i10s1's button
		// has param p1.
		Map menu = init.menuStatuebtn(request("svMenuId", "i10m", "svRoleId", "other"), null);
		assertEquals("0", menu.get("statusflag"));
		assertEquals(2, ((List) menu.get("statuslist")).size());
		assertEquals("p1", first(((Map) menu.get("btnlist")).get("i10s1"), "button_param"));

		// A menu with no statuses is expected to yield a placeholder status whose id is "#".
		Map none = init.menuStatuebtn(request("svMenuId", "i10none", "svRoleId", "i10r"), null);
		assertEquals("#", first(none.get("statuslist"), "status_id"));
	}
}
