/*
 * Tests the status service on one per-run menu in a per-run region. It covers adding, listing,
 * updating and deleting menu statuses, granting statuses to a role and revoking them in the status
 * tree, and the cache entries these changes evict. setUp logs into the region and creates statuses
 * a and b, which the tests attach to the menu through the service.
 */
package gov.df.fap.service.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import gov.df.fap.api.menu.IStatusService;
import gov.df.fap.service.support.SpringTestBase;
import gov.df.fap.service.util.UtilCache;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class StatusServiceTest extends SpringTestBase {

	@Autowired
	private IStatusService statusService;

	/**
	 * Per-run region code, from which the menu id and the status ids derive.
	 */
	private final String rg = "6" + System.nanoTime() % 100000000;
	private final String menu = "m" + rg;

	@Before
	public void setUp() {
		login("u" + rg, rg, "2026");
		for (String s : new String[] { "a", "b" }) {
			generalDAO.executeBySql("insert into sys_status (status_id, status_code, status_name) values (?, ?, ?)",
				new Object[] { s + rg, s + rg, "状态" + s });
		}
	}

	/**
	 * Attaches status a or b to the menu with show_order 1 for a and 2 for b. belname becomes the
	 * grid's menu_name.
	 */
	private Map<String, Object> add(String status) {
		return statusService.insertMenuStatues(request("menu_id", menu, "status", status + rg, "belmenu", "b" + menu, "belname", "所属菜单",
			"show_name", "显示" + status, "show_order", "a".equals(status) ? "1" : "2"), null);
	}

	/**
	 * Grid rows for the menu, read from the statusgrid entry.
	 */
	private List<Map> grid() {
		return (List<Map>) statusService.StatuesGrid(request("menu_id", menu), null).get("statusgrid");
	}

	/** 树中该状态的 checked */
	private Object checked(String role, String status) {
		for (Object o : (List) statusService.menuStatusTree(request("menu_id", menu, "role_id", role), null).get("statree")) {
			if (status.equals(((Map) o).get("status_id"))) {
				assertEquals(status + " 显示a", ((Map) o).get("name"));
				return ((Map) o).get("checked");
			}
		}
		return null;
	}

	/**
	 * Counts table rows for this menu in this region.
	 */
	private int count(String table) {
		return generalDAO.findBySql("select 1 from " + table + " where menu_id = ? and rg_code = ?", new Object[] { menu, rg }).size();
	}

	@Test
	public void menuStatusJob() {
		// Seeds a cached resource entry for the menu; adding a status is expected to evict it.
		UtilCache.menusResourceMap.put(UtilCache.getTempKey(menu), "资源");
		assertEquals("1", add("a").get("flag"));
		assertFalse(UtilCache.menusResourceMap.containsKey(UtilCache.getTempKey(menu)));
		// Attaching the same status twice is refused with flag "0" and the message 状态已存在.
		Map<String, Object> again = add("a");
		assertEquals("0", again.get("flag"));
		assertEquals("状态已存在", again.get("message"));

		boolean listed = false;
		for (Object o : statusService.getAllStatus()) {
			// getAllStatus names entries as status id, a space, then status name.
			listed |= ("a" + rg + " 状态a").equals(((Map) o).get("name"));
		}
		assertTrue(listed);

		List<Map> rows = grid();
		assertEquals(1, rows.size());
		assertEquals("状态a", rows.get(0).get("status_name"));
		assertEquals("所属菜单", rows.get(0).get("menu_name"));
		String guid = (String) rows.get(0).get("guid");
		// Generated row guids start with "{".
		assertTrue(guid.startsWith("{"));

		String role = "r" + rg;
		assertEquals("false", checked(role, "a" + rg));
		// Seeds the role-menu cache key, role#menu, which granting a status is expected to evict.
		UtilCache.roleMenusStatusBtn.put(UtilCache.getTempKey(role + "#" + menu), "按钮");
		assertEquals("1", statusService.insertmenuStatus(request("menu_id", menu, "role_id", role, "status_id", "a" + rg), null).get("flag"));
		assertFalse(UtilCache.roleMenusStatusBtn.containsKey(UtilCache.getTempKey(role + "#" + menu)));
		assertEquals("true", checked(role, "a" + rg));

		// A button grant under the status; revoking the status from the role is expected to delete
		// it as well.
		generalDAO.executeBySql("insert into sys_role_menu_status_button (role_id, menu_id, status_id, rg_code, set_year) values (?, ?, ?, ?, 2026)",
			new Object[] { role, menu, "a" + rg, rg });
		assertEquals("1", statusService.delmenuStatus(request("menu_id", menu, "role_id", role, "status_id", "a" + rg), null).get("flag"));
		assertEquals("false", checked(role, "a" + rg));
		assertEquals(0, count("sys_role_menu_status_button"));

		// 删除状态连同其按钮与角色关联
		statusService.insertmenuStatus(request("menu_id", menu, "role_id", role, "status_id", "a" + rg), null);
		generalDAO.executeBySql("insert into sys_menu_status_button (menu_id, status_id, rg_code, set_year) values (?, ?, ?, 2026)",
			new Object[] { menu, "a" + rg, rg });
		generalDAO.executeBySql("insert into sys_role_menu_status_button (role_id, menu_id, status_id, rg_code, set_year) values (?, ?, ?, ?, 2026)",
			new Object[] { role, menu, "a" + rg, rg });
		// Deleting the menu status by guid removes the grid row and the menu's button, role and
		// role-button rows for it.
		assertEquals("1", statusService.delStatus(request("guid", guid), null).get("flag"));
		assertEquals(0, grid().size());
		assertEquals(0, count("sys_menu_status_button"));
		assertEquals(0, count("sys_role_menu_status"));
		assertEquals(0, count("sys_role_menu_status_button"));
	}

	@Test
	public void updateRefusesAStatusTheMenuHasAlready() {
		add("a");
		add("b");
		// The first grid row is status a, since it was added with show_order 1.
		String guid = (String) grid().get(0).get("guid");
		// Pointing a's row at status b, which the menu already has, is refused.
		Map<String, Object> dup = statusService.updateMenuStatues(request("guid", guid, "menu_id", menu, "status", "b" + rg, "belmenu", "x",
			"belname", "x", "show_name", "x", "show_order", "1"), null);
		assertEquals("0", dup.get("flag"));

		// Keeping status a while changing names and setting show_order to 3 succeeds. The test
		// then expects b, at show_order 2, ahead of the edited row.
		assertEquals("1", statusService.updateMenuStatues(request("guid", guid, "menu_id", menu, "status", "a" + rg, "belmenu", "x",
			"belname", "新菜单", "show_name", "新名", "show_order", "3"), null).get("flag"));
		List<Map> rows = grid();
		assertEquals("b" + rg, rows.get(0).get("status_id"));
		assertEquals("新名", rows.get(1).get("show_name"));
		assertEquals("新菜单", rows.get(1).get("menu_name"));
	}

	@Test
	public void treeOfAMenuWithoutStatusesHasTheInitialNode() {
		Map<String, Object> tree = statusService.menuStatusTree(request("menu_id", menu, "role_id", "r" + rg), null);
		assertEquals("0", tree.get("flag"));
		List<Map> nodes = (List<Map>) tree.get("statree");
		assertEquals(1, nodes.size());
		assertEquals("#", nodes.get(0).get("status_id"));
	}
}
