/*
 * Drives DfCommonFilter through mock requests and records what reaches the end of the chain. A
 * terminal servlet copies the user context seen during the request into seen. A pass helper
 * reports whether the request went on, where it was forwarded, or that it was answered directly.
 * Tests cover heartbeat and white-listed paths, token checks against Redis or SessionManage, the
 * ajax user context and its clearing after the request, and the session guard left after
 * filtering. reset() restores the static state these tests change.
 */
package gov.df.fap.service.login.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import gov.df.fap.bean.sessionvalid.SessionManage;
import gov.df.fap.bean.user.UserDTO;
import gov.df.fap.service.redis.pool.RedisConnect;
import gov.df.fap.service.redis.pool.RedisPool;
import gov.df.fap.service.support.SpringTestBase;
import gov.df.fap.service.util.sessionmanager.SessionUtil;

import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.junit.After;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * 请求过滤: 心跳、白名单、令牌检查 (Redis 中或 SessionManage 中), ajax 请求的用户上下文; 过滤后的事务检查
 */
public class DfCommonFilterTest extends SpringTestBase {

	/**
	 * Built directly rather than taken from Spring, and shared by the tests of one instance.
	 */
	private final DfCommonFilter filter = new DfCommonFilter();

	@Autowired
	private PlatformTransactionManager transactionManager;

	/**
	 * Restores static state and shared rows the tests change: the filter flag, the Redis switch,
	 * the Redis token t4live and t4f's sessions.
	 */
	@After
	public void reset() {
		DfCommonFilter.beginFilter = false;
		ReflectionTestUtils.setField(RedisConnect.class, "redisIsRunning", true);
		RedisPool.del("userlogininfo:t4live");
		generalDAO.executeBySql("delete from sys_session where user_id='t4f'");
	}

	/**
	 * GET request whose servlet path is path, carrying token as the tokenid cookie when it is not
	 * null.
	 */
	private static MockHttpServletRequest at(String path, String token) {
		MockHttpServletRequest req = new MockHttpServletRequest("GET", path);
		req.setServletPath(path);
		if (token != null) {
			req.setCookies(new Cookie("tokenid", token));
		}
		return req;
	}

	/** 后续处理所见的用户上下文: 用户、角色、区划#年度 */
	private String seen;

	/** 经过滤器: 交给后续处理时为 "next", 否则为转到的地址 (直接应答时为 null) */
	private String pass(MockHttpServletRequest req, MockHttpServletResponse resp) throws Exception {
		// MockFilterChain records the request only when the filter calls it, so a non-null
		// getRequest() means the request went on.
		MockFilterChain chain = new MockFilterChain(new HttpServlet() {
			protected void service(HttpServletRequest q, HttpServletResponse r) {
				seen = SessionUtil.getUserInfoContext().getUserID() + "," + SessionUtil.getUserInfoContext().getRoleID() + ","
					+ SessionUtil.getRgCode() + "#" + SessionUtil.getLoginYear();
			}
		});
		filter.doFilter(req, resp, chain);
		// Otherwise the forwarded URL is returned, which is null when the filter answered by
		// itself.
		return chain.getRequest() != null ? "next" : resp.getForwardedUrl();
	}

	/**
	 * A user that lives only in the tests, with region t4rg and year 2091, so a context built from
	 * it is recognisable in seen.
	 */
	private static UserDTO user() {
		UserDTO user = new UserDTO();
		user.setUser_id("t4f");
		user.setUser_code("t4f");
		user.setRg_code("t4rg");
		user.setSet_year("2091");
		return user;
	}

	@Test
	public void heartbeatAndWhiteListWithoutToken() throws Exception {
		MockHttpServletResponse resp = new MockHttpServletResponse();
		// The heartbeat is answered without forwarding.
		assertNull(pass(at("/heartbeat", null), resp));
		// White-listed pages and static .js files are forwarded to their own path, even with an
		// unknown token.
		assertEquals("/df/portal/login/login.html", pass(at("/df/portal/login/login.html", null), new MockHttpServletResponse()));
		assertEquals("/df/login/userLogin.do", pass(at("/df/login/userLogin.do", "t4dead"), new MockHttpServletResponse()));
		assertEquals("/df/x/app.js", pass(at("/df/x/app.js", null), new MockHttpServletResponse()));
	}

	@Test
	public void redisTokenAndAjaxUserContext() throws Exception {
		// A .do request with an unknown token, or with no token, is forwarded to "/".
		assertEquals("/", pass(at("/df/x.do", "t4dead"), new MockHttpServletResponse()));
		assertEquals("/", pass(at("/df/x.do", null), new MockHttpServletResponse()));
		// /gfmis/services goes on without any token.
		assertEquals("next", pass(at("/gfmis/services", null), new MockHttpServletResponse()));
		RedisPool.hsetWithtimeout("userlogininfo:t4live", user(), 60);
		// Logs in as another user, region and year first, so seen shows that the request's token
		// and parameters override them.
		login("other", "000000", "2025");
		MockHttpServletRequest req = at("/df/x.do", "t4live");
		req.setParameter("ajax", "1");
		req.setParameter("svRoleId", "r4");
		assertEquals("next", pass(req, new MockHttpServletResponse()));
		// User and region#year come from the Redis user, and the role from svRoleId.
		assertEquals("t4f,r4,t4rg#2091", seen);
	}

	@Test
	public void userContextEndsWithItsRequest() throws Exception {
		RedisPool.hsetWithtimeout("userlogininfo:t4live", user(), 60);
		MockHttpServletRequest req = at("/df/x.do", "t4live");
		req.setParameter("ajax", "1");
		pass(req, new MockHttpServletResponse());
		// After the ajax request the user context is cleared. A request without ajax then sees no
		// user and region#year 000000#2026.
		assertNull(SessionUtil.getUserInfoContext().getUserID());
		assertEquals("next", pass(at("/df/x.do", "t4live"), new MockHttpServletResponse()));
		assertEquals("null,null,000000#2026", seen);
	}

	@Test
	public void withoutRedisSessionManageDecides() throws Exception {
		// With Redis reported as not running, the token is checked against SessionManage.
		ReflectionTestUtils.setField(RedisConnect.class, "redisIsRunning", false);
		assertEquals("/", pass(at("/df/x.do", "t4none"), new MockHttpServletResponse()));
		String token = SessionManage.createSession(new MockHttpServletRequest(), new MockHttpServletResponse(), "df", user());
		MockHttpServletRequest req = at("/df/x.do", token);
		req.setParameter("ajax", "1");
		assertEquals("next", pass(req, new MockHttpServletResponse()));
		// No svRoleId was sent, so the role is null.
		assertEquals("t4f,null,t4rg#2091", seen);
		// 新登录时清除已超时的会话
		((Map) ReflectionTestUtils.getField(SessionManage.class, "accessTimes")).put("t4old", 0L);
		SessionManage.createSession(new MockHttpServletRequest(), new MockHttpServletResponse(), "df", user());
		assertFalse(((Map) ReflectionTestUtils.getField(SessionManage.class, "accessTimes")).containsKey("t4old"));
	}

	@Test
	public void guardRefusesAutoCommitSessionAfterFilter() throws Exception {
		// Closes the current session before the filter runs. Afterwards, opening a session outside
		// a transaction is expected to fail with a message containing BO.
		generalDAO.closeSession(generalDAO.getSession());
		pass(at("/heartbeat", null), new MockHttpServletResponse());
		try {
			generalDAO.getSession();
			fail();
		} catch (HibernateException e) {
			assertTrue(e.getMessage().contains("BO"));
		}
		// Inside a Spring transaction a session can be opened, and its connection has auto-commit
		// off.
		new TransactionTemplate(transactionManager).execute(new TransactionCallbackWithoutResult() {
			protected void doInTransactionWithoutResult(TransactionStatus status) {
				Session session = generalDAO.getSession();
				try {
					assertNotNull(session.connection());
					assertFalse(session.connection().getAutoCommit());
				} catch (java.sql.SQLException e) {
					throw new IllegalStateException(e);
				}
				generalDAO.closeSession(session);
			}
		});
	}
}
