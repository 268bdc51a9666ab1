/*
 * Keeps logins in two static maps keyed by token, one holding the user object and one the last
 * access time, so every request in the JVM shares them. createSession and createFaspSession
 * register a token, accessValid checks and refreshes it on each request, and getUser expires it
 * lazily once it has been idle longer than TIMEOUT. tokenOf reads the token from the request
 * parameter and then a cookie; destroyedSession also falls back to SessionUtil's id for the HTTP
 * session. Of the shown methods, only createSession writes a sys_session row and only
 * destroyedSession deletes one.
 */
package gov.df.fap.bean.sessionvalid;

import gov.df.fap.bean.user.UserDTO;
import gov.df.fap.service.util.UUIDRandom;
import gov.df.fap.service.util.dao.GeneralDAO;
import gov.df.fap.service.util.sessionmanager.SessionUtil;
import gov.df.fap.util.StringUtil;
import gov.df.fap.util.Tools;
import gov.df.fap.util.factory.ServiceFactory;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 平台自身的会话: 登录时按令牌登记登录用户 (并记入 sys_session), 过滤器与门户按令牌读取;
 * 令牌同时记在 HTTP 会话的 tokenid 属性中. 空闲超过 30 分钟的会话失效 (与 Redis 中登录信息的有效期相同)
 */
public class SessionManage {

	/**
	 * 1800 times 1000 gives 1,800,000 ms of allowed idleness.
	 */
	private static final long TIMEOUT = 1800 * 1000L;

	/**
	 * Token to user; createSession stores a UserDTO, while createFaspSession stores whatever
	 * object it is given.
	 */
	private static final Map<String, Object> users = new ConcurrentHashMap<String, Object>();

	/**
	 * Token to last access in epoch ms; a token missing here counts as no session, even if it is
	 * still present in users.
	 */
	private static final Map<String, Long> accessTimes = new ConcurrentHashMap<String, Long>();

	/**
	 * Returned by reference from getUserMenu, so callers read and write it directly;
	 * ConcurrentHashMap rejects null keys and values.
	 */
	private static final Map userMenu = new ConcurrentHashMap();

	/**
	 * 建立会话
	 * @return 新令牌; 本 HTTP 会话已登录同一用户 (同区划、年度) 时为 "false"
	 */
	public static String createSession(HttpServletRequest req, HttpServletResponse resp, String starttype, UserDTO user) {
		HttpSession session = req.getSession();
		// The existing login is reused only when it is a UserDTO with the same user id, region and
		// year; otherwise a new token is issued and the old token stays registered.
		Object current = getUser(SessionUtil.getCurrentUserSessionId(session));
		if (current instanceof UserDTO && same((UserDTO) current, user)) {
			return "false";
		}
		String tokenid = UUIDRandom.generate();
		// Sweeps idle tokens before adding, so abandoned logins do not pile up in the maps.
		removeExpired();
		users.put(tokenid, user);
		// The access time must be set, because getUser treats a token without a time as absent.
		accessTimes.put(tokenid, System.currentTimeMillis());
		session.setAttribute("tokenid", tokenid);
		((GeneralDAO) ServiceFactory.getBean("generalDAO")).executeBySql(
			"insert into sys_session (session_id,user_id,user_code,user_name,rg_code,set_year,start_type,login_date) values (?,?,?,?,?,?,?,?)",
			new Object[] { tokenid, user.getUser_id(), user.getUser_code(), user.getUser_name(), user.getRg_code(), user.getSet_year(), starttype,
				Tools.getCurrDate() });
		return tokenid;
	}

	/** 登记新会话时清除已超时的会话 */
	private static void removeExpired() {
		// Iterating a ConcurrentHashMap key view while getUser removes entries does not throw
		// ConcurrentModificationException.
		for (String t : accessTimes.keySet()) {
			getUser(t);
		}
	}

	/**
	 * Two users match only when user id, region code and set year all compare equal.
	 */
	private static boolean same(UserDTO a, UserDTO b) {
		return StringUtil.equals(a.getUser_id(), b.getUser_id()) && StringUtil.equals(a.getRg_code(), b.getRg_code())
			&& StringUtil.equals(a.getSet_year(), b.getSet_year());
	}

	/** fasp2.0 方式登录后登记令牌 */
	public static void createFaspSession(HttpServletRequest req, HttpServletResponse resp, String starttype, String tokenid, Object user) {
		// Unlike createSession, this keeps the caller's token and skips both the same-user check
		// and the sys_session insert.
		removeExpired();
		users.put(tokenid, user);
		accessTimes.put(tokenid, System.currentTimeMillis());
		req.getSession().setAttribute("tokenid", tokenid);
		Cookie cookie = new Cookie("tokenid", tokenid);
		// Path / sends the cookie with requests to every path, so tokenOf finds it later.
		cookie.setPath("/");
		resp.addCookie(cookie);
	}

	public static void destroyedFaspSession(String tokenid) {
		// The null guard is needed because ConcurrentHashMap.remove throws on a null key.
		if (tokenid != null) {
			users.remove(tokenid);
			accessTimes.remove(tokenid);
		}
	}

	/** 注销请求 (参数、Cookie 或 HTTP 会话中) 的令牌 */
	public static void destroyedSession(HttpServletRequest req, HttpServletResponse resp) {
		// A parameter or cookie token takes precedence over the HTTP session's id.
		String tokenid = tokenOf(req);
		if (tokenid == null) {
			tokenid = SessionUtil.getCurrentUserSessionId(req.getSession());
		}
		if (tokenid == null) {
			return;
		}
		destroyedFaspSession(tokenid);
		req.getSession().removeAttribute("tokenid");
		((GeneralDAO) ServiceFactory.getBean("generalDAO")).executeBySql("delete from sys_session where session_id=?", new Object[] { tokenid });
	}

	/** 令牌对应的登录用户, 无此会话或已超时为 null */
	public static Object getUser(String tokenid) {
		// A null token short-circuits, since ConcurrentHashMap.get rejects null keys.
		Long time = tokenid == null ? null : accessTimes.get(tokenid);
		if (time == null) {
			return null;
		}
		// Example: last access at 0 ms and a check at 1,800,001 ms gives 1,800,001 > 1,800,000, so
		// the token is dropped; a check at exactly 1,800,000 keeps it.
		if (System.currentTimeMillis() - time > TIMEOUT) {
			destroyedFaspSession(tokenid);
			return null;
		}
		// Reading does not refresh the access time; only accessValid does.
		return users.get(tokenid);
	}

	public static boolean sessionTimeOut(String tokenid) {
		return getUser(tokenid) == null;
	}

	/** 用户 id -> 菜单 */
	public static Map getUserMenu() {
		return userMenu;
	}

	/**
	 * 请求的令牌是否有效, 有效时刷新访问时间, 无效时转到首页
	 */
	public static boolean accessValid(HttpServletRequest req, HttpServletResponse resp) throws IOException, ServletException {
		String tokenid = tokenOf(req);
		if (getUser(tokenid) != null) {
			// This refresh is what keeps an active token alive past the idle limit.
			accessTimes.put(tokenid, System.currentTimeMillis());
			return true;
		}
		// Forwards server-side to the context root; false tells the caller the response has
		// already been forwarded.
		req.getRequestDispatcher("/").forward(req, resp);
		return false;
	}

	private static String tokenOf(HttpServletRequest req) {
		String tokenid = req.getParameter("tokenid");
		Cookie[] cookies = req.getCookies();
		// The loop runs only while no non-empty token has been found, so a non-empty parameter
		// wins, and otherwise the first tokenid cookie with a non-empty value is used.
		for (int i = 0; (tokenid == null || "".equals(tokenid)) && cookies != null && i < cookies.length; i++) {
			if ("tokenid".equals(cookies[i].getName())) {
				tokenid = cookies[i].getValue();
			}
		}
		return tokenid;
	}
}
