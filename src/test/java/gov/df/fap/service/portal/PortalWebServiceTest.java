package gov.df.fap.service.portal;

import static org.junit.Assert.assertEquals;
import gov.df.fap.api.portal.IPortalService;
import gov.df.fap.api.portal.IntegrateService;
import gov.df.fap.bean.sessionvalid.SessionManage;
import gov.df.fap.bean.user.UserDTO;
import gov.df.fap.service.servlet.WebserviceServlet;
import gov.df.fap.service.support.SpringTestBase;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

import org.apache.cxf.jaxws.JaxWsProxyFactoryBean;
import org.apache.cxf.jaxws.JaxWsServerFactoryBean;
import org.apache.cxf.transport.servlet.CXFNonSpringServlet;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.context.WebApplicationContext;

import zc.todo.TodoService;

/**
 * 经 Jetty 调用的 Web 服务: /gfmis/services/* 上的 IntegrateService, 以及门户向自查系统 (替身) 取待办
 */
public class PortalWebServiceTest extends SpringTestBase {

	@Autowired
	private WebApplicationContext context;

	@Autowired
	private IPortalService portal;

	private Server server;

	private final TodoService todo = new TodoService();

	private String base;

	@Before
	public void start() throws Exception {
		generalDAO.executeBySql("delete from sys_usermanage where user_id like 't11w%'");
		generalDAO.executeBySql("insert into sys_usermanage (user_id, user_code, user_name, set_year) values ('t11w1', 't11wc', '服务用户', 2026)");
		server = new Server(0);
		ServletContextHandler handler = new ServletContextHandler(ServletContextHandler.SESSIONS);
		handler.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, context);
		handler.addServlet(new ServletHolder(new WebserviceServlet()), "/gfmis/services/*");
		CXFNonSpringServlet zc = new CXFNonSpringServlet();
		handler.addServlet(new ServletHolder(zc), "/zc/*");
		server.setHandler(handler);
		server.start();
		base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		JaxWsServerFactoryBean factory = new JaxWsServerFactoryBean();
		factory.setBus(zc.getBus());
		factory.setServiceBean(todo);
		factory.setAddress("/todo");
		factory.create();
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	@Test
	public void integrateServiceAsSoap() {
		UserDTO user = new UserDTO();
		user.setUser_id("t11w1");
		user.setUser_code("t11wc");
		String token = SessionManage.createSession(new MockHttpServletRequest(), new MockHttpServletResponse(), "df", user);
		JaxWsProxyFactoryBean factory = new JaxWsProxyFactoryBean();
		factory.setServiceClass(IntegrateService.class);
		factory.setAddress(base + "/gfmis/services/integrateService");
		IntegrateService service = (IntegrateService) factory.create();
		assertEquals("0", service.checkValue(token, "t11wc"));
		assertEquals("1", service.checkValue(token, "other"));
		assertEquals("1", service.checkValue("t11none", "t11wc"));
		JSONArray users = JSONArray.fromObject(service.getAllUserInfoServcie("2026"));
		String name = null;
		for (int i = 0; i < users.size(); i++) {
			name = "t11w1".equals(users.getJSONObject(i).get("user_id")) ? users.getJSONObject(i).getString("user_name") : name;
		}
		assertEquals("服务用户", name);
		assertEquals("[]", service.getAllUserInfoServcie("1999"));
	}

	@Test
	public void toDoItemsFromTheSelfCheckSystem() {
		todo.put("t11w1", "指标", "/zc/zb.html", "指标待审", "3", "2026-01-05");
		todo.put("t11w1", "支付", "/zc/zf.html", "支付待审", "1", "2026-01-06");
		todo.put("t11w2", "支付", "/zc/zf.html", "支付待审", "9", "2026-01-06");
		List<Map> items = portal.getZCTask(request("tokenid", "t11t", "userid", "t11w1", "url", base + "/zc/todo?wsdl"), null);
		assertEquals(2, items.size());
		assertEquals("指标待审", items.get(0).get("name"));
		assertEquals("3", items.get(0).get("number"));
		assertEquals("/zc/zf.html", items.get(1).get("url"));
		assertEquals("2026-01-06", items.get(1).get("date"));
	}
}
