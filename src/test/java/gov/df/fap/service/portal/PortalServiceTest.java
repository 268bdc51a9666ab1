/*
 * Integration tests for the portal services: home and budget pages, role menus and switching,
 * region and year lookups, password change, common-operation and portlet links, MyBatis paging,
 * dealing items and two web services served by an embedded Jetty. setUp deletes the rows keyed
 * with the t11 prefix, then seeds user t11u with two roles, of which only t11r1 has a page. Most
 * tests create a session with token() and pass the returned token as tokenid in a mock request, so
 * the services resolve the user from that session.
 */
package gov.df.fap.service.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import gov.df.fap.api.portal.IBaseService;
import gov.df.fap.api.portal.IPortalService;
import gov.df.fap.api.portal.IntegrateService;
import gov.df.fap.api.workflow.message.IMessage;
import gov.df.fap.bean.portal.PublicParam;
import gov.df.fap.bean.sessionvalid.SessionManage;
import gov.df.fap.bean.user.UserDTO;
import gov.df.fap.bean.workflow.FMessageDTO;
import gov.df.fap.service.servlet.WebserviceServlet;
import gov.df.fap.service.support.SpringTestBase;
import gov.df.fap.service.util.sessionmanager.SessionUtil;
import gov.mof.fasp2.sec.syncuserinfo.manager.IUserSyncManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.cxf.jaxws.JaxWsProxyFactoryBean;
import org.apache.cxf.jaxws.JaxWsServerFactoryBean;
import org.apache.cxf.transport.servlet.CXFNonSpringServlet;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.WebApplicationContext;

import zc.todo.TodoService;

/** 门户首页 (PortalService), MyBatis 分页 (BaseServiceImpl) 与经 Jetty 调用的 Web 服务 */
public class PortalServiceTest extends SpringTestBase {

	/**
	 * The region and year that sessions and role rows use.
	 */
	private static final String RG = "000000", YEAR = "2026";

	@Autowired
	private IPortalService portal;

	@Autowired
	private IBaseService baseService;

	@Autowired
	private IMessage messageBO;

	@Autowired
	private WebApplicationContext context;

	/**
	 * One response is shared by all calls of a test; the checks read only the returned maps.
	 */
	private final MockHttpServletResponse resp = new MockHttpServletResponse();

	private void sql(String sql, Object... params) {
		generalDAO.executeBySql(sql, params);
	}

	private List<Map> rows(String sql) {
		return generalDAO.findBySql(sql);
	}

	@Before
	public void setUp() {
		// Each entry is a table and its key column; the loop appends like 't11%', so only rows
		// seeded by these tests are deleted.
		for (String t : new String[] { "sys_usermanage where user_id", "sys_user_role_rule where user_id", "sys_role where role_id",
			"sys_role_menu where role_id", "sys_menu where menu_id", "ap_group_page where page_id", "ap_role_page where role_id",
			"ap_page_portlet where id", "ap_link where guid", "ap_link_portlet where pg_plet_id", "ap_usersystem where user_code",
			"ap_dealing_config where ori_menu_id", "fasp_t_pubmenu where guid", "sys_message where user_id" }) {
			sql("delete from " + t + " like 't11%'");
		}
		sql("insert into sys_usermanage (user_id, user_code, user_name, password, set_year) values ('t11u', 't11code', '门户用户', 'pw1', 2026)");
		sql("insert into sys_role (role_id, role_code, role_name, user_sys_id) values ('t11r1', 't11a', '经办', '001'), ('t11r2', 't11b', '审核', '001')");
		sql("insert into sys_user_role_rule (user_id, role_id, rg_code, set_year) values ('t11u', 't11r1', ?, 2026), ('t11u', 't11r2', ?, 2026)", RG, RG);
		// Only t11r1 gets a page, so its page_url becomes the dashboard, while t11r2 falls back to
		// the default dashboard.
		sql("insert into ap_group_page (page_id, page_title, page_type, page_url) values ('t11p1', '经办页', '4', '/t11/p1.html')");
		sql("insert into ap_role_page (role_id, page_id, rg_code, set_year) values ('t11r1', 't11p1', ?, 2026)", RG);
		sql("insert into ap_page_portlet (id, page_id, portlet_id, title, ord_index, tab_sign) values ('t11pp', 't11p1', 'link', '链接', 1, '1')");
		defineElement(RG, "AGENCY", "单位", "ma_ele_agency");
	}

	/** 登录用户 t11u (以给定编码), 返回令牌 */
	private String token(String userCode) {
		UserDTO user = new UserDTO();
		user.setUser_id("t11u");
		user.setUser_code(userCode);
		user.setPassword("pw1");
		user.setBelong_type("002");
		user.setRg_code(RG);
		user.setSet_year(YEAR);
		// The returned token is what later requests carry as tokenid; the user code given here is
		// what userSystemCheck and checkValue compare against.
		return SessionManage.createSession(new MockHttpServletRequest(), resp, "df", user);
	}

	@Test
	public void homeOfAUserWithTwoRoles() throws Exception {
		String t = token("t11code");
		// Without caroleguid the first role, t11r1, is current, so the dashboard is its page_url
		// with the token appended.
		Map<String, Object> home = portal.initIndex(request("tokenid", t), resp);
		assertEquals("/t11/p1.html?tokenid=" + t, home.get("dashboardUrl"));
		assertEquals(2, ((List) home.get("roleList")).size());
		assertEquals("AGENCY", home.get("elename"));
		assertEquals("t11r1", ((PublicParam) home.get("publicParam")).getSvRoleId());
		assertEquals("t11u", SessionUtil.getUserInfoContext().getUserID());
		// 第二个角色没有页面, 用默认首页
		home = portal.initIndex(request("tokenid", t, "caroleguid", "t11r2"), resp);
		assertEquals("审核", ((PublicParam) home.get("publicParam")).getSvRoleName());
		assertEquals("/df/portal/admin/index/dashboardJB.html?tokenid=" + t, home.get("dashboardUrl"));
		Map<String, Object> budget = portal.initBudget(request("tokenid", t), resp);
		assertEquals("t11r1", ((PublicParam) budget.get("publicParam")).getSvRoleId());
		assertEquals(2, ((List) budget.get("roleList")).size());
		// An unknown token yields msg tokenid_passed instead of a page.
		assertEquals("tokenid_passed", portal.initIndex(request("tokenid", "t11none"), resp).get("msg"));
		// 模块过滤 (字母的模块号) 与查询串中编码的 &
		MockHttpServletRequest req = request("tokenid", t, "userSysId", "t11x", "agencyCode", "t11&a");
		// The query string carries %26 and the agency code comes back decoded as t11&a, so the
		// encoded ampersand is not read as a parameter separator.
		req.setQueryString("tokenid=" + t + "&userSysId=t11x&agencyCode=t11%26a");
		home = portal.initIndex(req, resp);
		assertEquals(2, ((List) home.get("roleUserSysIdList")).size());
		assertEquals("t11&a", ((PublicParam) home.get("publicParam")).getSvAgencyCode());
		// 未拥有的角色: 无当前角色, 不是令牌失效
		budget = portal.initBudget(request("tokenid", t, "caroleguid", "t11r3"), resp);
		assertEquals("", ((PublicParam) budget.get("publicParam")).getSvRoleId());
		assertEquals("tokenid_passed", portal.initBudget(request("tokenid", "t11none"), resp).get("msg"));
	}

	@Test
	public void menusOfARoleAndRoleSwitch() {
		sql("insert into sys_menu (menu_id, menu_code, menu_name, level_num, disp_order) values ('t11m1', 't11m1', '审核菜单', 2, 1)");
		sql("insert into sys_role_menu (role_id, menu_id, rg_code, set_year) values ('t11r2', 't11m1', ?, 2026)", RG);
		String t = token("t11code");
		login("t11u", RG, YEAR);
		List menus = (List) portal.getMenuByRole(request("tokenid", t, "caroleguid", "t11r2"), resp).get("mapMenu");
		assertEquals(1, menus.size());
		assertEquals("审核菜单", ((Map) menus.get(0)).get("menu_name"));
		// t11r3 has a menu row but the user does not hold that role, so no menus come back.
		sql("insert into sys_role_menu (role_id, menu_id, rg_code, set_year) values ('t11r3', 't11m1', ?, 2026)", RG);
		assertEquals(0, ((List) portal.getMenuByRole(request("tokenid", t, "caroleguid", "t11r3"), resp).get("mapMenu")).size());
		String html = (String) portal.switchRole(request("tokenid", t, "index", "2"), resp).get("html");
		assertTrue(html.contains("<option value='t11r1'>经办</option>") && html.contains("<option value='t11r2'>审核</option>"));
		// Confirming a switch issues a new token and drops the old session, while the user stays
		// t11u.
		String t2 = (String) portal.switchRoleConfirm(request("tokenid", t, "roleid", "t11r2"), resp).get("tokenid");
		assertFalse(t.equals(t2));
		assertNull(SessionManage.getUser(t));
		assertEquals("t11u", ((UserDTO) SessionManage.getUser(t2)).getUser_id());
	}

	@Test
	public void regionYearSubsystemAndPassword() {
		// This row is outside setUp's t11 cleanup, so it is deleted before the insert.
		sql("delete from ma_ele_rg where chr_id = 't11rg'");
		sql("insert into ma_ele_rg (chr_id, chr_code, chr_name, set_year) values ('t11rg', ?, '本级', 2026)", RG);
		Map<String, Object> rgYear = portal.getYearRgcode(request(), resp);
		assertTrue(((List) rgYear.get("set_year")).contains(YEAR));
		assertTrue(rgYear.get("rg_code").toString().contains("chr_name=本级"));

		String t = token("t11code");
		assertEquals("0", portal.userSystemCheck(request("tokenid", t), resp).get("flag"));
		// system_name is split on semicolons and the trailing one adds no empty entry, giving gl
		// and pay.
		sql("insert into ap_usersystem (link_id, system_name, user_code) values ('t11s', 'gl;pay;', 't11code')");
		assertEquals("gl,pay", StringUtils.join((String[]) portal.userSystemCheck(request("tokenid", t), resp).get("system"), ","));
		// A session created with user code 999999999 gives flag -1, while the known code without
		// ap_usersystem rows gave 0.
		assertEquals("-1", portal.userSystemCheck(request("tokenid", token("999999999")), resp).get("flag"));

		// A wrong old password stops the change with a message; the right one stores pw2, as
		// checked next.
		assertEquals("原始密码输入错误", portal.registerPwd(request("tokenid", t, "oldpasswd", "bad", "passwd", "pw2", "passwd2", "pw2", "setYear", YEAR), resp).get("msg"));
		portal.registerPwd(request("tokenid", t, "oldpasswd", "pw1", "passwd", "pw2", "passwd2", "pw2", "setYear", YEAR), resp);
		assertEquals("pw2", rows("select password from sys_usermanage where user_id = 't11u'").get(0).get("password"));
	}

	@Test
	public void faspModeDashboardSettingAndRoleMenus() throws Exception {
		sql("delete from fasp_t_causerrole where userguid = 't11u'");
		sql("delete from fasp_t_carolemenu where menuguid = 't11pm'");
		// The doubled quote stores role guid O't11, the same value passed as caroleguid below.
		sql("insert into fasp_t_causerrole (userguid, roleguid) values ('t11u', 'O''t11')");
		sql("insert into fasp_t_carolemenu (roleguid, menuguid) values ('O''t11', 't11pm')");
		sql("insert into fasp_t_pubmenu (guid, name, menuorder) values ('t11pm', '审核', 1)");
		gov.mof.fasp2.ca.user.dto.UserDTO user = new gov.mof.fasp2.ca.user.dto.UserDTO();
		user.setGuid("t11u");
		user.setUsertype(-1);
		String t = ((IUserSyncManager) context.getBean("fasp.ca.UserSyncManager")).doLogin(user, 2026, RG);
		login("t11u", "t25rg", YEAR);
		SessionUtil.getParaMap().put("menu_type", "1");
		((MockServletContext) context.getServletContext()).addInitParameter("startup", "fasp2.0");
		try {
			assertEquals("/df/portal/admin/index/dashboardYWPZ2.html?tokenid=" + t, portal.initIndex(request("tokenid", t), resp).get("dashboardUrl"));
			assertEquals(1, ((List) portal.getMenuByRole(request("tokenid", t, "caroleguid", "O't11"), resp).get("mapMenu")).size());
		} finally {
			((MockServletContext) context.getServletContext()).addInitParameter("startup", "df");
			login("t11u", "t25rg", YEAR);
			SessionUtil.getParaMap().remove("menu_type");
		}
	}

	@Test
	public void commonOperationLinks() {
		Map<String, Object> added = portal.addToCommonOperation(request("link_title", "指标", "link_url", "/t11/zb.html", "menu_guid", "t11m9",
			"link_img", "i.png", "user_guid", "t11u", "role_guid", "t11r1"), resp);
		// executeBySql reports one inserted row and guidFromApLink is the new link's guid, used to
		// read and remove it.
		assertEquals(1, added.get("executeBySql"));
		String guid = (String) added.get("guidFromApLink");
		List<Map> links = (List) portal.getCommonOperation(request("userid", "t11u", "roleid", "t11r1"), resp).get("commonOperation");
		assertEquals(guid, links.get(0).get("guid"));
		assertEquals("指标", links.get(0).get("link_title"));
		portal.removeCommonOperation(request("guidFromApLink", guid), resp);
		// Removal must clear both ap_link and ap_link_portlet for the guid.
		assertEquals(0, rows("select 1 from ap_link where guid = '" + guid + "' union all select 1 from ap_link_portlet where link_guid = '" + guid + "'").size());
	}

	@Test
	public void portletLinksThroughMyBatis() {
		for (String g : new String[] { "t11l1", "t11l2" }) {
			// Insert and update share newOrEditLink, chosen by the action parameter.
			assertTrue(portal.newOrEditLink(request("action", "insert", "guid", g, "linkTitle", g, "linkUrl", "/" + g, "linkOrder", "1", "linkType", "1"), resp));
		}
		assertTrue(portal.newOrEditLink(request("action", "update", "guid", "t11l2", "linkTitle", "改", "linkUrl", "/x", "linkOrder", "2", "linkType", "1"), resp));
		assertEquals("改", rows("select link_title from ap_link where guid = 't11l2'").get(0).get("link_title"));
		// Publishing both links puts two rows in portlet t11pp.
		assertTrue(portal.publishLink(request("svUserId", "t11u", "linkIdList", "t11l1,t11l2", "pgPletId", "t11pp"), resp));
		assertEquals(2, rows("select 1 from ap_link_portlet where pg_plet_id = 't11pp' and portlet_id = 'link'").size());
		assertTrue(portal.publishShortCutLink(request("svUserId", "t11u", "linkIdList", "t11s1,t11s2",
			"linkNmList", "甲,乙", "linkUrlList", "/a,/b", "pgPletId", "t11pp", "pageId", "t11p1", "svRoleId", "t11r1"), resp));
		assertEquals(2, ((List) portal.getPortalSettingMenu(request("roleId", "t11r1", "pgPletId", "t11pp"), resp).get("settingMenu")).size());
		// The lists are parallel: the n-th link id goes with the n-th portlet id.
		assertTrue(portal.deleteshortCutLinkPortlet(request("linkIdList", "t11s1,t11s2,t11l1",
			"pgPletIdList", "t11pp,t11pp,t11pp"), resp));
		assertTrue(portal.deleteLinkPortlet(request("linkIdList", "t11l1", "pgPletIdList", "t11pp"), resp));
		assertEquals(1, rows("select 1 from ap_link_portlet where pg_plet_id = 't11pp'").size());
		assertTrue(portal.deleteLink(request("list", "t11l1,t11l2"), resp));
		assertEquals(0, rows("select 1 from ap_link where guid like 't11%'").size());
	}

	@Test
	public void pageOfTwo() {
		for (int i = 1; i <= 3; i++) {
			sql("insert into ap_link (guid, link_title, ord_index, link_type) values (?, ?, ?, '9')", "t11g" + i, "链接" + i, i);
		}
		Map params = new HashMap();
		params.put("linkType", "9");
		params.put("startNum", "0");
		params.put("limitNum", "2");
		// startNum is the offset and limitNum the page size, both passed as strings; rows come
		// back in ord_index order.
		List<Map> page = baseService.getPageDataList("portal-df-link.selectLink", params);
		assertEquals(2, page.size());
		assertEquals("链接2", page.get(1).get("link_title"));
		params.put("startNum", "2");
		assertEquals("链接3", ((Map) baseService.getPageDataList("portal-df-link.selectLink", params).get(0)).get("link_title"));
		// An empty limitNum yields no rows, while getTotalRecordCount ignores the paging keys and
		// counts all three.
		params.put("limitNum", "");
		assertEquals(0, baseService.getPageDataList("portal-df-link.selectLink", params).size());
		assertEquals(3, baseService.getTotalRecordCount("portal-df-link.selectLink", params));
	}

	@Test
	public void dealingThingsAndConfig() throws Exception {
		// A separate region keeps the sys_userpara rows deleted here apart from other tests.
		String rg = "110011";
		login("t11u", rg, YEAR);
		sql("delete from sys_userpara where rg_code = ?", rg);
		sql("insert into sys_userpara (chr_id, chr_code, chr_value, rg_code, set_year) values ('t11p', 'sys.taskServices', 'sysMessageTaskClient', ?, 2026)", rg);
		sql("insert into sys_user_role_rule (user_id, role_id, rg_code, set_year) values ('t11u', 't11r1', ?, 2026)", rg);
		FMessageDTO msg = new FMessageDTO();
		msg.setRole_id("t11r1");
		msg.setUser_id("t11u");
		msg.setMsg_type_code(Integer.valueOf(1));
		msg.setSend_type("1");
		msg.setIs_temp("0");
		msg.setMenu_id("t11menu");
		msg.setMsg_title("待审");
		assertTrue(messageBO.sendMessage(msg));
		// The role message sent above appears as one dealing item carrying its menu id.
		List<Map> things = (List) portal.getDealingThing(request("userid", "t11u", "roleid", "t11r1", "region", rg, "year", YEAR), resp).get("dealingThing");
		assertEquals(1, things.size());
		assertEquals("t11menu", things.get(0).get("menu_id"));

		// Maps t11menu to target menu t11pm, whose url the config menu lookup returns.
		sql("insert into ap_dealing_config (target_status_code, ori_menu_id, target_menu_id) values ('001', 't11menu', 't11pm')");
		sql("insert into fasp_t_pubmenu (guid, name, url) values ('t11pm', '审核', '/t11/sh.html')");
		assertTrue(portal.getDealingConig(request(), resp).get("dealingConfig").toString().contains("targetmenuid=t11pm"));
		assertEquals("/t11/sh.html", ((Map) ((List) portal.getDealingConfigMenu(request("menuid", "t11pm"), resp).get("menu")).get(0)).get("tarmenuurl"));
		assertFalse(portal.getCAConfig(request(), resp));
	}

	@Test
	public void webServicesThroughJetty() throws Exception {
		// /gfmis/services/* 上的 IntegrateService 与 /zc/* 上的自查系统待办服务 (替身)
		Server server = new Server(0);
		// Port 0 lets Jetty pick a free port, read back from the connector once the server has
		// started.
		ServletContextHandler handler = new ServletContextHandler(ServletContextHandler.SESSIONS);
		// Publishing the Spring context as the root web application context lets the servlet reach
		// the Spring beans.
		handler.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, context);
		handler.addServlet(new ServletHolder(new WebserviceServlet()), "/gfmis/services/*");
		CXFNonSpringServlet zc = new CXFNonSpringServlet();
		handler.addServlet(new ServletHolder(zc), "/zc/*");
		server.setHandler(handler);
		server.start();
		try {
			String base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
			String t = token("t11code");
			JaxWsProxyFactoryBean client = new JaxWsProxyFactoryBean();
			client.setServiceClass(IntegrateService.class);
			client.setAddress(base + "/gfmis/services/integrateService");
			IntegrateService service = (IntegrateService) client.create();
			// checkValue returns 0 when token and user code match and 1 when the code differs or
			// the token is unknown.
			assertEquals("0", service.checkValue(t, "t11code"));
			assertEquals("1", service.checkValue(t, "other"));
			assertEquals("1", service.checkValue("t11none", "t11code"));
			assertTrue(service.getAllUserInfoServcie("2026").contains("\"user_name\":\"门户用户\""));

			TodoService todo = new TodoService();
			JaxWsServerFactoryBean factory = new JaxWsServerFactoryBean();
			factory.setBus(zc.getBus());
			factory.setServiceBean(todo);
			factory.setAddress("/todo");
			factory.create();
			// Entries for t11w are not expected in t11u's list; the two t11u items come back in
			// insertion order with name, number, url and date.
			todo.put("t11u", "指标", "/zc/zb.html", "指标待审", "3", "2026-01-05");
			todo.put("t11u", "支付", "/zc/zf.html", "支付待审", "1", "2026-01-06");
			todo.put("t11w", "支付", "/zc/zf.html", "", "9", "");
			List<Map> items = portal.getZCTask(request("tokenid", t, "userid", "t11u", "url", base + "/zc/todo?wsdl"), resp);
			assertEquals(2, items.size());
			assertEquals("指标待审|3", items.get(0).get("name") + "|" + items.get(0).get("number"));
			assertEquals("/zc/zf.html|2026-01-06", items.get(1).get("url") + "|" + items.get(1).get("date"));
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			server.stop();
		}
	}
}
