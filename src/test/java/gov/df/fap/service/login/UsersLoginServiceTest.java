/*
 * Tests the login service end to end. It covers login result flags, CA serial login, logout with
 * Redis on and off, region switching, SSO token checks, user-centre lookup and password
 * validation, login messages in fasp2.0 startup mode, and the cache service. Users are inserted
 * into sys_usermanage under a per-run region code, and login requests are built as mock servlet
 * requests.
 */
package gov.df.fap.service.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import gov.df.fap.api.fapcommon.IUserSync;
import gov.df.fap.api.login.ICacheService;
import gov.df.fap.api.login.IUsersLogin;
import gov.df.fap.api.sso.ISsoPortalService;
import gov.df.fap.api.usercenter.UserCenterService;
import gov.df.fap.bean.sessionvalid.SessionManage;
import gov.df.fap.bean.user.UserDTO;
import gov.df.fap.service.redis.pool.RedisConnect;
import gov.df.fap.service.redis.pool.RedisPool;
import gov.df.fap.service.support.SpringTestBase;
import gov.df.fap.util.portal.EncryptUtil;
import gov.mof.fasp2.ca.role.dto.RoleDTO;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.web.context.WebApplicationContext;

public class UsersLoginServiceTest extends SpringTestBase {

	@Autowired
	@Qualifier("df.fap.userLogin")
	private IUsersLogin userLogin;

	@Autowired
	@Qualifier("userCommonService")
	private IUserSync userSync;

	@Autowired
	private ISsoPortalService ssoPortalService;

	@Autowired
	private UserCenterService userCenterService;

	@Autowired
	private WebApplicationContext context;

	@Autowired
	@Qualifier("CacheService")
	private ICacheService cacheService;

	/**
	 * Per-run region code, so users from earlier runs with the same codes do not interfere.
	 */
	private final String rg = "9" + System.nanoTime() % 100000000;

	/** sys_usermanage 的用户, 可带一个角色 */
	private String user(String code, String password, String rgCode, String locked, boolean withRole) {
		String id = code + rgCode;
		generalDAO.executeBySql("insert into sys_usermanage (user_id,user_code,user_name,password,enabled,org_type,set_year,rg_code,is_ever_locked)"
			+ " values (?,?,?,?,1,'001',2026,?,?)", new Object[] { id, code, "用户" + code, password, rgCode, locked });
		if (withRole) {
			generalDAO.executeBySql("insert into sys_role (role_id,role_code,role_name) values (?,?,'角色')", new Object[] { "r" + id, "r" + id });
			generalDAO.executeBySql("insert into sys_user_role_rule (user_id,role_id,rg_code,set_year) values (?,?,?,2026)", new Object[] { id,
				"r" + id, rgCode });
		}
		return id;
	}

	/**
	 * Sends a login for year 2026 with the form parameters userName, passWord, setYear and rgCode.
	 */
	private Map<String, Object> loginsend(String code, String password, String rgCode) {
		MockHttpServletRequest req = new MockHttpServletRequest();
		req.setParameter("userName", code);
		req.setParameter("passWord", password);
		req.setParameter("setYear", "2026");
		req.setParameter("rgCode", rgCode);
		return userLogin.loginsend(req, new MockHttpServletResponse());
	}

	@Test
	public void loginFlags() {
		// Three users share password pw: a is unlocked with a role, b is marked ever locked, and c
		// has no role.
		String id = user("a", "pw", rg, "0", true);
		user("b", "pw", rg, "1", true);
		user("c", "pw", rg, "0", false);
		Map<String, Object> ok = loginsend("a", "pw", rg);
		assertEquals("1", ok.get("flag"));
		// The first login for the user reports no existing token.
		assertEquals(false, ok.get("tokenidAlready"));
		String token = (String) ok.get("tokenid");
		assertEquals(id, ((UserDTO) SessionManage.getUser(token)).getUser_id());
		// The token's user is kept both in SessionManage and in Redis under "userlogininfo:" plus
		// token.
		assertEquals(id, RedisPool.getbytype("userlogininfo:" + token, UserDTO.class).getUser_id());
		// A successful login writes one sys_loginfo row; the count comes back as the string "1".
		assertEquals("1", ((Map) generalDAO.findBySql("select count(*) n from sys_loginfo where user_id=?", new Object[] { id }).get(0)).get("n"));
		// Flag "0" covers a wrong password, a locked user and an unknown user, while "2" marks a
		// user without a role.
		assertEquals("0", loginsend("a", "wrong", rg).get("flag"));
		assertEquals("0", loginsend("b", "pw", rg).get("flag"));
		assertEquals("2", loginsend("c", "pw", rg).get("flag"));
		assertEquals("0", loginsend("nobody", "pw", rg).get("flag"));
	}

	@Test
	public void caSerialLoginMatchesStoredSerial() {
		String id = user("k", "pw", rg, "0", true);
		// With a stored serial, a login carrying the matching caSerialNo is expected to succeed
		// although its password "x" is wrong, and a different serial fails.
		generalDAO.executeBySql("update sys_usermanage set ca_serial='SN25' where user_id=?", new Object[] { id });
		for (String sn : new String[] { "SN25", "SN00" }) {
			MockHttpServletRequest req = request("userName", "k", "passWord", "x", "setYear", "2026", "rgCode", rg, "caSerialNo", sn);
			assertEquals(sn.equals("SN25") ? "1" : "0", userLogin.loginsend(req, new MockHttpServletResponse()).get("flag"));
		}
	}

	@Test
	public void logoutWithAndWithoutRedis() {
		user("d", "pw", rg, "0", true);
		for (boolean redis : new boolean[] { true, false }) {
			// Sets the static redisIsRunning flag by reflection. The finally block turns it back
			// on so later tests run with Redis.
			ReflectionTestUtils.setField(RedisConnect.class, "redisIsRunning", redis);
			try {
				String token = (String) loginsend("d", "pw", rg).get("tokenid");
				assertNotNull(userSync.getUser(token));
				MockHttpServletRequest req = new MockHttpServletRequest();
				req.setParameter("tokenid", token);
				assertEquals("1", userLogin.loginout(req, new MockHttpServletResponse()).get("flag"));
				assertNull(userSync.getUser(token));
				// In both modes logout removes the user from the sync service and the Redis key.
				assertFalse(RedisPool.exist("userlogininfo:" + token));
			} finally {
				ReflectionTestUtils.setField(RedisConnect.class, "redisIsRunning", true);
			}
		}
	}

	@Test
	public void changeProvince() {
		// Code e exists in rg with pw and in rg2, which is rg plus "1", with pw2. Switching to rg2
		// issues a new token whose user is the rg2 user.
		String rg2 = rg + "1";
		user("e", "pw", rg, "0", true);
		String id2 = user("e", "pw2", rg2, "0", true);
		String token = (String) loginsend("e", "pw", rg).get("tokenid");
		MockHttpServletRequest req = new MockHttpServletRequest();
		req.setParameter("tokenid", token);
		req.setParameter("setYear", "2026");
		req.setParameter("rgCode", rg2);
		Map<String, Object> result = userLogin.changeProvince(req, new MockHttpServletResponse());
		assertEquals("1", result.get("flag"));
		String token2 = (String) result.get("tokenid");
		assertEquals(id2, ((UserDTO) userSync.getUser(token2)).getUser_id());
		// No user e exists in rg plus "2", so the switch is refused with this message.
		req.setParameter("rgCode", rg + "2");
		assertEquals("当前用户无此区划！", userLogin.changeProvince(req, new MockHttpServletResponse()).get("result"));
	}

	@Test
	public void ssoCheck() {
		user("f", "pw", rg, "0", true);
		String token = (String) loginsend("f", "pw", rg).get("tokenid");
		// A live token resolves to its user code; an unknown token yields null.
		assertEquals("f", ssoPortalService.checkSso(token, null).get("user_code"));
		assertNull(ssoPortalService.checkSso("unknown-token", null));
	}

	@Test
	public void userCenterFindAndValidate() {
		user("g", "pw", rg, "0", false);
		// g stores its password as plain text and h as EncryptUtil.hash("secret"). validate is
		// expected to accept the plain secret for both and to reject the hash itself.
		user("h", EncryptUtil.hash("secret"), rg, "0", false);
		// Logs into region rg before the user-centre lookups.
		login("x", rg, "2026");
		assertEquals("g" + rg, userCenterService.findByUsercode("g").getUser_id());
		assertNull(userCenterService.findByUsercode("nobody"));
		assertTrue(userCenterService.validate("g", "pw"));
		assertFalse(userCenterService.validate("g", "bad"));
		assertTrue(userCenterService.validate("h", "secret"));
		assertFalse(userCenterService.validate("h", "other"));
		assertFalse(userCenterService.validate("h", EncryptUtil.hash("secret")));
	}

	@Test
	public void faspModeLoginMessageAndLogout() {
		// The user id is "i" plus rg plus rg. Its fasp role "g" plus id has code id and grants two
		// menus, m1 at level 1 with code 01 and m2 at level 2 with code 0101.
		String id = user("i" + rg, "pw", rg, "0", false);
		generalDAO.executeBySql("insert into fasp_t_carole (guid,code,name,status) values (?,?,'角色','1')", new Object[] { "g" + id, id });
		generalDAO.executeBySql("insert into fasp_t_causerrole (userguid,roleguid) values (?,?)", new Object[] { id, "g" + id });
		generalDAO.executeBySql("insert into sys_role_menu (role_id,menu_id,rg_code,set_year) values (?,?,?,2026),(?,?,?,2026)", new Object[] {
			"g" + id, "m1" + id, rg, "g" + id, "m2" + id, rg });
		generalDAO.executeBySql("insert into sys_menu (menu_id,menu_code,level_num,disp_order) values (?,'01',1,1),(?,'0101',2,2)", new Object[] {
			"m1" + id, "m2" + id });
		login(id, rg, "2026");
		MockServletContext servletContext = (MockServletContext) context.getServletContext();
		// The startup init parameter "fasp2.0" switches the service to its fasp mode. The finally
		// block sets it back to "df" for other tests.
		servletContext.addInitParameter("startup", "fasp2.0");
		try {
			Map<String, Object> result = loginsend("i" + rg, "pw", rg);
			assertEquals("1", result.get("flag"));
			MockHttpServletRequest req = new MockHttpServletRequest();
			req.setParameter("tokenid", (String) result.get("tokenid"));
			Map<String, Object> message = userLogin.loginMessage(req, new MockHttpServletResponse());
			assertEquals(id, ((RoleDTO) message.get("curtRole")).getCode());
			// mapMenu is keyed by m1, and its list is expected to hold one entry.
			assertEquals(1, ((List) ((Map) message.get("mapMenu")).get("m1" + id)).size());
			assertEquals("1", userLogin.loginout(req, new MockHttpServletResponse()).get("flag"));
			// After logout the same token yields no userDto.
			assertNull(userLogin.loginMessage(req, new MockHttpServletResponse()).get("userDto"));
		} finally {
			servletContext.addInitParameter("startup", "df");
		}
	}

	@Test
	public void cacheServiceRoundTrip() {
		// A stored key reads back, and a key never stored reads null.
		cacheService.put("t3-key", "v");
		assertEquals("v", cacheService.get("t3-key"));
		assertNull(cacheService.get("t3-none"));
	}
}
