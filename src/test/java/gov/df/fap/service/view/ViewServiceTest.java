/*
 * Tests the view service against menus and UI views in a region of its own. rg is "6" plus a
 * time-derived number, and JUnit builds a new instance per test, so every test writes rows nobody
 * else owns. setUp signs in a user of that region, keeps the session token, and inserts view 001
 * with its child 001001. The tests attach views to a menu and read them back with buttons, actions
 * and statuses. They also build the cached view tree, read a view's columns, and page through
 * sys_uidetail via the service's test method.
 */
package gov.df.fap.service.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import gov.df.fap.api.view.IViewService;
import gov.df.fap.bean.sessionvalid.SessionManage;
import gov.df.fap.bean.user.UserDTO;
import gov.df.fap.service.support.SpringTestBase;
import gov.df.fap.service.util.UtilCache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class ViewServiceTest extends SpringTestBase {

	@Autowired
	private IViewService viewService;

	/**
	 * Example: a nanoTime of 123456789012 leaves 56789012 after the modulo, giving rg "656789012".
	 * The menu id and every inserted key are built from rg, so they stay unique per instance.
	 */
	private final String rg = "6" + System.nanoTime() % 100000000;
	private final String menu = "m" + rg;
	private String token;

	/** 登录区划 region 的用户, 返回令牌 */
	private String signIn(String region) {
		login("u" + region, region, "2026");
		UserDTO user = new UserDTO();
		user.setUser_id("u" + region);
		user.setRg_code(region);
		user.setSet_year("2026");
		// The token from createSession is what the service methods accept as tokenid. The login
		// and the UserDTO carry the same user, region and year.
		return SessionManage.createSession(new MockHttpServletRequest(), new MockHttpServletResponse(), "df", user);
	}

	@Before
	public void setUp() {
		token = signIn(rg);
		// 视图 001 与其下级 001001
		for (String code : new String[] { "001", "001001" }) {
			// ui_id is "v" + code + rg, so the same view codes can exist in every test's region
			// without clashing.
			generalDAO.executeBySql("insert into sys_uimanager (ui_id, ui_code, ui_name, ui_type, set_year, rg_code) values (?, ?, ?, '1', 2026, ?)",
				new Object[] { "v" + code + rg, code, "视图" + code, rg });
		}
	}

	private Map<String, Object> attach(String code, String order) {
		// orderNum decides the order of the menu's views, and key is returned later as keyword.
		return viewService.updateMenuView(request("tokenid", token, "menuGuid", menu, "ui_guid", "v" + code + rg, "key", "k" + code, "orderNum",
			order), null);
	}

	private List<Map> menuViews() {
		return (List<Map>) viewService.getAllMenuView(request("tokenid", token, "menuid", menu), null).get("viewlist");
	}

	@Test
	public void viewsOfAMenu() {
		// A cached resource entry for the menu is planted so the next two lines can show that
		// attaching a view evicts it.
		UtilCache.menusResourceMap.put(UtilCache.getTempKey(menu), "资源");
		assertEquals(1, attach("001", "1").get("flag"));
		assertNull(UtilCache.menusResourceMap.get(UtilCache.getTempKey(menu)));
		assertEquals(1, attach("001001", "2").get("flag"));
		// Attaching view 001 again, even with another order, is refused with flag 0 and the
		// message asserted below.
		Map<String, Object> again = attach("001", "3");
		assertEquals(0, again.get("flag"));
		assertEquals("视图在菜单中已存在!", again.get("msg"));

		// A button, an action linked through sys_menu_action, and a status linked through
		// sys_menu_status are all keyed by the menu id, so getViewByGuid finds them.
		generalDAO.executeBySql("insert into sys_menu_button (btn_id, btn_name, btn_code, remark, menu_id) values (?, '保存', 'save', '保存单据', ?)",
			new Object[] { "b" + rg, menu });
		generalDAO.executeBySql("insert into sys_action (action_id, action_code, action_name, func_name, param) values (?, 'audit', '审核', 'doAudit', 'p')",
			new Object[] { "a" + rg });
		generalDAO.executeBySql("insert into sys_menu_action (chr_id, action_id, menu_id, show_order, show_name, rg_code, set_year) values (?, ?, ?, 1, '审核', ?, 2026)",
			new Object[] { "c" + rg, "a" + rg, menu, rg });
		generalDAO.executeBySql("insert into sys_status (status_id, status_code, status_name) values (?, ?, '未审')", new Object[] { "s" + rg, "s" + rg });
		generalDAO.executeBySql("insert into sys_menu_status (guid, menu_id, status_id, show_order, set_year, rg_code) values (?, ?, ?, 1, 2026, ?)",
			new Object[] { "g" + rg, menu, "s" + rg, rg });

		Map<String, Object> byGuid = viewService.getViewByGuid(request("guid", menu), null);
		List<Map> views = (List<Map>) byGuid.get("viewList");
		// The two views come back in orderNum order (1 then 2), so 001 is first.
		assertEquals(2, views.size());
		assertEquals("001", views.get(0).get("viewcode"));
		assertEquals("视图001001", views.get(1).get("viewname"));
		assertEquals("k001001", views.get(1).get("keyword"));
		// The button's btn_code is returned under actioncode.
		assertEquals("save", ((Map) ((List) byGuid.get("btnList")).get(0)).get("actioncode"));
		assertEquals("未审", ((Map) ((List) byGuid.get("statusgrid")).get(0)).get("status_name"));
		assertEquals("doAudit", ((Map) ((List) byGuid.get("btngrid")).get(0)).get("func_name"));

		List byView = viewService.getSysMenuViewByViewId("v001001" + rg);
		assertEquals(1, byView.size());
		assertEquals(menu, ((Map) byView.get(0)).get("menu_guid"));

		assertEquals(2, menuViews().size());
		// selguid is a comma-separated list. The second entry, "x'y", contains a quote and matches
		// no row. The call still succeeds, and num counts only the one deleted view.
		Map<String, Object> del = viewService.delMenuView(request("selguid", (String) views.get(0).get("guid") + ",x'y", "menuid", menu), null);
		assertEquals(1, del.get("num"));
		List<Map> left = menuViews();
		assertEquals(1, left.size());
		// The view left on the menu is the child 001001.
		assertEquals("v001001" + rg, left.get(0).get("ui_id"));
	}

	@Test
	public void viewTreeIsCachedPerRegion() {
		Map<String, String> parents = new HashMap<String, String>();
		// The tree is collected into a map from ui_id to parentid, so the checks do not depend on
		// row order.
		for (Object o : (List) viewService.getViewTree(request("tokenid", token), null).get("viewlist")) {
			parents.put((String) ((Map) o).get("ui_id"), (String) ((Map) o).get("parentid"));
		}
		assertEquals(2, parents.size());
		// A top-level view has parentid "0". The child's parent is the view whose code, 001,
		// begins its own code.
		assertEquals("0", parents.get("v001" + rg));
		assertEquals("v001" + rg, parents.get("v001001" + rg));
		// The tree is also stored in UtilCache.uiMap under the temp key "uiviewtree". Each uiname
		// is the code and name joined by a space.
		assertEquals("001 视图001", ((Map) ((List) UtilCache.uiMap.get(UtilCache.getTempKey("uiviewtree"))).get(0)).get("uiname"));

		// 缓存之后新增的视图不在树中
		generalDAO.executeBySql("insert into sys_uimanager (ui_id, ui_code, ui_name, set_year, rg_code) values (?, '002', '新', 2026, ?)",
			new Object[] { "v002" + rg, rg });
		// The region now has three views in sys_uimanager, yet the count stays 2 because the
		// cached list is served.
		assertEquals(2, ((List) viewService.getViewTree(request("tokenid", token), null).get("viewlist")).size());

		// 另一区划的用户得到自己区划的树
		String token2 = signIn("7" + rg);
		// Region "7"+rg has no views, so an empty list shows this user did not receive the first
		// region's cached tree.
		List other = (List) viewService.getViewTree(request("tokenid", token2), null).get("viewlist");
		assertEquals(0, other.size());
	}

	@Test
	public void viewDetail() {
		// The amount column (field_index 2) is inserted before the code column (field_index 1).
		// The result lists the code column first, so rows are sorted by field_index.
		generalDAO.executeBySql("insert into sys_uidetail (ui_detail_id, ui_id, field_index, id, title, sum_flag, set_year, rg_code) values (?, ?, 2, 'amt', '金额', 'true', 2026, ?)",
			new Object[] { "d2" + rg, "v001" + rg, rg });
		generalDAO.executeBySql("insert into sys_uidetail (ui_detail_id, ui_id, field_index, id, title, set_year, rg_code) values (?, ?, 1, 'code', '编码', 2026, ?)",
			new Object[] { "d1" + rg, "v001" + rg, rg });
		Map<String, Object> detail = viewService.getViewDetail(request("tokenid", token, "viewid", "v001" + rg), null);
		assertEquals(1, detail.get("flag"));
		assertEquals("001", detail.get("viewCode"));
		List<Map> rows = (List<Map>) detail.get("viewDetail");
		assertEquals(2, rows.size());
		// title is returned as name, and every row gets headerlevel "1".
		assertEquals("编码", rows.get(0).get("name"));
		assertEquals("1", rows.get(0).get("headerlevel"));
		assertEquals("fasle", rows.get(0).get("sumflag"));
		// Only the row whose sum_flag was set to 'true' reports "true".
		assertEquals("true", rows.get(1).get("sumflag"));

		// 令牌无效
		assertEquals(0, viewService.getViewDetail(request("tokenid", "none" + rg, "viewid", "v001" + rg), null).get("flag"));
	}

	@Test
	public void pagedQuery() {
		for (int i = 0; i < 3; i++) {
			generalDAO.executeBySql("insert into sys_uidetail (ui_detail_id, ui_id, field_index, title, set_year, rg_code) values (?, ?, ?, '列', 2026, ?)",
				new Object[] { "p" + i + rg, "v001" + rg, i, rg });
		}
		// The count covers every sys_uidetail row, not just this region's, because totalElements
		// below must equal it. The DAO returns the count as a String, hence parseInt.
		int total = Integer.parseInt((String) ((Map) generalDAO.findBySql("select count(1) n from sys_uidetail").get(0)).get("n"));
		// A page size of total−1 leaves exactly one row for the second page. Example: with 10
		// rows, "9,0" returns 9 rows and "9,1" returns 1.
		int size = total - 1;
		Map<String, Object> first = viewService.test(request("pageInfo", size + ",0"), null);
		assertEquals(1, first.get("flag"));
		assertEquals(total, first.get("totalElements"));
		assertEquals(size, ((List) first.get("dataDetail")).size());
		List<Map> second = (List<Map>) viewService.test(request("pageInfo", size + ",1"), null).get("dataDetail");
		assertEquals(1, second.size());
		// With no pageInfo at all, every row is returned in one list.
		assertEquals(total, ((List) viewService.test(request(), null).get("dataDetail")).size());
	}
}
