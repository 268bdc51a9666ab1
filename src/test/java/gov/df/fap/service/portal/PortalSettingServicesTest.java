/*
 * Exercises the two portal-setting services against the database: role-to-page assignments,
 * per-role shortcut links on a page portlet, and publishing role menus as links. setUp deletes
 * every row whose key starts with t11s from the eight tables involved. It then seeds two roles,
 * two pages, one shortcut portlet on the first page and two leaf menus granted to the first role,
 * and opens a session whose token the link-writing calls receive as tokenid. Each test drives the
 * services through request parameters and checks both the returned status strings and the rows
 * read back through the services or by direct SQL.
 */
package gov.df.fap.service.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import gov.df.fap.api.portal.IPortalSetting2Service;
import gov.df.fap.api.portal.IPortalSettingService;
import gov.df.fap.bean.sessionvalid.SessionManage;
import gov.df.fap.bean.user.UserDTO;
import gov.df.fap.service.support.SpringTestBase;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/** 门户设置: 角色页面、链接与菜单发布 */
public class PortalSettingServicesTest extends SpringTestBase {

	@Autowired
	private IPortalSettingService setting;

	@Autowired
	private IPortalSetting2Service setting2;

	/**
	 * One response object is shared by session creation and by every service call that takes a
	 * response.
	 */
	private final MockHttpServletResponse resp = new MockHttpServletResponse();

	/**
	 * Token of the session opened in setUp; addLink, menuToPagePortlet and menuUpdate receive it
	 * as tokenid, and the added link is later found by emp_code 't11su', the session user.
	 */
	private String token;

	private void sql(String sql) {
		generalDAO.executeBySql(sql);
	}

	private List<Map> rows(String sql) {
		return generalDAO.findBySql(sql);
	}

	/**
	 * Linear search for the first map whose entry under key equals value; returns null when none
	 * matches, so a chained get fails with NullPointerException if the expected row is absent,
	 * while assertNull uses the null directly.
	 */
	private Map row(Object list, String key, String value) {
		for (Object r : (List) list) {
			if (value.equals(((Map) r).get(key))) {
				return (Map) r;
			}
		}
		return null;
	}

	/**
	 * Runs before each test so both start from the same seed; because of the like 't11s%' deletes,
	 * rows the services created in earlier runs (links, role pages) are cleared too.
	 */
	@Before
	public void setUp() {
		// Each entry is a table plus its key column, completed below with like 't11s%', giving one
		// delete per table.
		for (String t : new String[] { "sys_role where role_id", "sys_role_menu where role_id", "sys_menu where menu_id", "ap_group_page where page_id",
			"ap_role_page where role_id", "ap_page_portlet where id", "ap_link_portlet where role_id", "fasp_t_carole where guid" }) {
			sql("delete from " + t + " like 't11s%'");
		}
		// t11s2 gets no menus here; rolePagesAndMenuPublishing grants it one later to check that
		// links are not shared between roles.
		sql("insert into sys_role (role_id, role_code, role_name) values ('t11s1', 't11s1', '设置甲'), ('t11s2', 't11s2', '设置乙')");
		sql("insert into fasp_t_carole (guid, code, name, status) values ('t11s1', 't11s1', '设置甲', '1')");
		sql("insert into ap_group_page (page_id, page_title, page_type, page_order) values ('t11sp1', '页一', '4', 1), ('t11sp2', '页二', '4', 2)");
		sql("insert into ap_page_portlet (id, page_id, portlet_id, title, ord_index, tab_sign) values ('t11sq1', 't11sp1', 'shortCutlink', '快捷', 1, '1')");
		// These two menus, both granted to t11s1 on the next line, are what the published-menu
		// counts of 2 below expect.
		sql("insert into sys_menu (menu_id, menu_code, menu_name, level_num, is_leaf, parent_id, url, disp_order) values"
			+ " ('t11sm1', 't11sm1', '指标录入', 2, 1, 't11sm0', '/zb.html', 1), ('t11sm2', 't11sm2', '指标审核', 2, 1, 't11sm0', '/sh.html', 2)");
		sql("insert into sys_role_menu (role_id, menu_id) values ('t11s1', 't11sm1'), ('t11s1', 't11sm2')");
		UserDTO user = new UserDTO();
		user.setUser_id("t11su");
		user.setRg_code("000000");
		user.setSet_year("2026");
		token = SessionManage.createSession(new MockHttpServletRequest(), resp, "df", user);
	}

	@Test
	public void rolePagesAndLinks() {
		// Assigns page one to t11s1; getRolePage returns lowercase keys such as roleid and
		// pagetitle.
		assertEquals("插入成功", setting.addRolePage(request("roleId", "t11s1", "groupId", "t11sp1", "setYear", "2026", "rgCode", "000000"), resp));
		assertEquals("页一", row(setting.getRolePage(request(), resp), "roleid", "t11s1").get("pagetitle"));
		// id names the existing row by its old role, and both role and page are rewritten, so the
		// row now belongs to t11s2 with page two.
		assertEquals("修改成功", setting.editRolePage(request("id", "t11s1", "roleId", "t11s2", "groupId", "t11sp2", "setYear", "2026", "rgCode", "000000"), resp));
		assertEquals("t11sp2", row(setting.getRolePage(request(), resp), "roleid", "t11s2").get("pageid"));
		assertNotNull(row(setting.getPageSelect(request()), "pageid", "t11sp2"));
		// ids joins role ids with underscores; after the delete t11s1 has no role page left.
		assertEquals("删除成功", setting.deleteRolePage(request("ids", "t11s1_t11s2"), resp));
		assertNull(row(setting.getRolePage(request(), resp), "roleid", "t11s1"));

		// Both menus granted to t11s1 come back under mapMenu even though its role page was just
		// deleted.
		assertEquals(2, ((List) setting.getPublishMenuByRole(request("caroleguid", "t11s1"), resp).get("mapMenu")).size());

		// Page one is assigned to t11s1 again so that the role's page portlets, read next, include
		// t11sq1.
		setting.addRolePage(request("roleId", "t11s1", "groupId", "t11sp1", "setYear", "2026", "rgCode", "000000"), resp);
		assertEquals("t11sq1", ((Map) setting.getSelectPgPletId(request("selectRoleId", "t11s1"), resp).get(0)).get("id"));
		assertEquals("插入成功", setting.addLink(request("tokenid", token, "linkTitle", "指标", "linkUrl", "/zb", "linkOrder", "1", "pgPletId", "t11sq1",
			"selectRoleId", "t11s1"), resp));
		// addLink returns only a status string, so the generated link id is read from
		// ap_link_portlet by role and the session user's emp_code.
		String linkId = (String) rows("select link_id from ap_link_portlet where role_id = 't11s1' and emp_code = 't11su'").get(0).get("link_id");
		assertEquals("修改成功", setting.editLink(request("linkId", linkId, "selectRoleId", "t11s1", "editpgPletId", "t11sq1", "linkOrder", "3",
			"linkTitle", "指标改", "linkUrl", "/zb2"), resp));
		// findByTitle "快" matches the portlet title 快捷; the single published entry reports the
		// edited link title as menu_name and its order as the string "3".
		List<Map> published = setting.getAllPublishPage(request("roleId", "t11s1", "findByTitle", "快"), resp);
		assertEquals(1, published.size());
		assertEquals("指标改", published.get(0).get("menu_name"));
		assertEquals("3", published.get(0).get("menu_order"));
	}

	@Test
	public void rolePagesAndMenuPublishing() {
		// pageTitle carries a page id here; save then update leaves t11s1 on page two, which
		// rolePageSetting reports under rolePage.
		assertEquals("操作成功", setting2.pageUpdate(request("type", "save", "roleId", "t11s1", "pageTitle", "t11sp1", "setYear", "2026", "rgCode", "000000"))
			.get("updateFlag"));
		assertEquals("操作成功", setting2.pageUpdate(request("type", "update", "roleId", "t11s1", "pageTitle", "t11sp2", "setYear", "2026", "rgCode", "000000"))
			.get("updateFlag"));
		Map<String, Object> init = setting2.rolePageSetting();
		assertEquals("页二", row(init.get("rolePage"), "role_id", "t11s1").get("page_title"));
		assertNotNull(row(init.get("allPages"), "page_id", "t11sp1"));
		// Back to page one, because the publishing steps below target portlet t11sq1, which sits
		// only on page one.
		setting2.pageUpdate(request("type", "save", "roleId", "t11s1", "pageTitle", "t11sp1", "setYear", "2026", "rgCode", "000000"));

		// 菜单发布到页一的快捷方式
		assertEquals(2, ((List) setting2.roleMenuPubInit(request("roleId", "t11s1"), null).get("menuList")).size());
		assertEquals("t11sq1", ((Map) ((List) setting2.menuPagePortlet(request("pageId", "t11sp1"), null).get("pagePortletList")).get(0)).get("id"));
		// One row per menu to publish, written with unquoted keys and single quotes; pgId names
		// the target page portlet.
		String json = "[{menuId:'t11sm1',menuCode:'t11sm1',menuName:'指标录入',menuLevel:'2',menuUrl:'/zb.html',roleId:'t11s1',roleCode:'t11s1',"
			+ "roleName:'设置甲',pgId:'t11sq1'}]";
		assertEquals("操作成功", setting2.menuToPagePortlet(request("tokenid", token, "rows", json), null).get("flag"));
		// Without roleId, roleList includes t11s2 even though it was seeded without menus.
		assertNotNull(row(setting2.roleMenuInit(request(), null).get("roleList"), "role_id", "t11s2"));
		List<Map> menus = (List) setting2.roleMenuInit(request("roleId", "t11s1"), null).get("menuList");
		assertEquals(1, menus.size());
		// link_title, page_title and pg_title are joined with | so the link, its page and its
		// portlet are compared in one assertion.
		assertEquals("指标录入|页一|快捷", menus.get(0).get("link_title") + "|" + menus.get(0).get("page_title") + "|" + menus.get(0).get("pg_title"));
		String linkId = (String) menus.get(0).get("link_id");
		// 不带角色时每个角色只连自己发布的链接
		sql("insert into sys_role_menu (role_id, menu_id) values ('t11s2', 't11sm1')");
		// Once t11s2 also holds t11sm1, the role-less listing shows a row for t11s2 whose link_id
		// must differ from the link published for t11s1.
		assertFalse(linkId.equals(row(setting2.roleMenuInit(request(), null).get("menuList"), "role_id", "t11s2").get("link_id")));
		// 再次发布同一菜单时更新
		json = json.replace("}]", ",linkId:'" + linkId + "',linkType:'1',linkTitle:'录入',linkUrl:'/zb2.html',linkOrder:'5',pageId:'',pageTitle:'',pgTitle:''}]");
		assertEquals("操作成功", setting2.menuToPagePortlet(request("tokenid", token, "rows", json), null).get("flag"));
		assertEquals("操作成功", setting2.menuUpdate(request("type", "update", "linkId", linkId, "linkTitle", "录入2", "linkUrl", "/z", "linkOrder", "6",
			"tokenid", token), null).get("updateFlag"));
		// t11s1 has a single link row, so get(0) reads the title written by menuUpdate.
		assertEquals("录入2", rows("select link_title from ap_link_portlet where role_id = 't11s1'").get(0).get("link_title"));
		assertEquals("删除成功", setting2.menuDeletePublishMenu(request("rows", "[{linkId:'" + linkId + "',roleId:'t11s1'}]"), null).get("flag"));
		assertEquals(0, rows("select 1 from ap_link_portlet where role_id = 't11s1'").size());
		// roleIds is comma separated here, unlike the underscore-separated ids of deleteRolePage;
		// both roles' page rows are removed.
		assertEquals("操作成功", setting2.pageUpdate(request("type", "delete", "roleIds", "t11s1,t11s2")).get("updateFlag"));
		assertEquals(0, rows("select 1 from ap_role_page where role_id like 't11s%'").size());
	}
}
