/*
 * Routes each HTTP request: it answers a heartbeat path directly, forwards static assets and a
 * fixed list of login, portal and workflow-editor paths without any token check, and otherwise
 * checks a token before passing the request down the chain. When RedisConnect reports running, the
 * token comes from a "tokenid" cookie or request parameter and must exist under a "userlogininfo:"
 * key in Redis; otherwise SessionManage.accessValid decides. For requests flagged as ajax, the
 * user is loaded through IUserSync and a per-thread user context map is filled for downstream
 * code, then cleared in a finally block once the chain returns. The static userService and
 * userLogin fields are filled by the nested Spring component, so cloud-login handling depends on
 * that bean being built first.
 */
package gov.df.fap.service.login.filter;

import gov.df.fap.api.fapcommon.IUserSync;
import gov.df.fap.api.login.IUsersLogin;
import gov.df.fap.api.usercenter.UserCenterService;
import gov.df.fap.bean.sessionvalid.SessionManage;
import gov.df.fap.bean.user.UserDTO;
import gov.df.fap.service.redis.pool.RedisConnect;
import gov.df.fap.service.redis.pool.RedisPool;
import gov.df.fap.service.util.sessionmanager.SessionUtil;
import gov.df.fap.util.StringUtil;
import gov.df.fap.util.factory.ServiceFactory;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * All request handling lives in doFilter; init is empty and no HttpServlet method is overridden.
 */
public class DfCommonFilter extends HttpServlet implements Filter {
    private static final Logger log = LoggerFactory.getLogger(DfCommonFilter.class);
	private static final long serialVersionUID = 1L;
	
	/**
	 * Looked up from ServiceFactory as "userCommonService" on the first ajax request that needs
	 * it, then reused by later requests on this instance.
	 */
	private IUserSync iUserSyncManager;
	/**
	 * Set to true at the start of every doFilter call and never reset in this class.
	 */
	public static boolean beginFilter = false;

	/**
	 * Static so the Initialization constructor can assign it; it stays null until that Spring
	 * component is constructed.
	 */
	private static UserCenterService userService;
	private static IUsersLogin userLogin;

	/**
	 * Spring builds this component and injects both services through its constructor, which copies
	 * them into the outer class's static fields for use by checkCloudLoginUserDto.
	 */
	@Component
	private static class Initialization {
		@Autowired
		public Initialization(UserCenterService userService, IUsersLogin userLogin) {
			DfCommonFilter.userService = userService;
			DfCommonFilter.userLogin = userLogin;
		}
	}

	/**
	 * @see Filter#init(FilterConfig)
	 */
	public void init(FilterConfig paramFilterConfig) throws ServletException {
	}

	/**
	 * The order of checks matters: heartbeat, static assets, cloud login, a path whitelist, token
	 * validation, then ajax user-context setup, and only then the chain. Each forward is followed
	 * by a return, so a forwarded request never reaches the later steps or the chain.
	 */
	public void doFilter(ServletRequest paramServletRequest,
			ServletResponse paramServletResponse, FilterChain paramFilterChain)
			throws IOException, ServletException {
		beginFilter = true;
		// 请求线程来自线程池: 用户上下文每次请求从空开始, 请求结束时清空
		SessionUtil.getUserInfoContext().setContext(null);
		ServletRequest servletRequest = paramServletRequest;
		ServletResponse response = paramServletResponse;

		// The getSession() call that follows creates a session if none exists, and it runs before
		// any early return, so even heartbeat requests get one.
		String url = ((HttpServletRequest) servletRequest).getServletPath();
		((HttpServletRequest) servletRequest).getSession();
		long mill = System.currentTimeMillis();
		if("/heartbeat".equals(url)){
			// PrintWriter.write(int) emits a single character built from the low 16 bits of the
			// truncated millisecond count, so the body is one character, not the digits of the
			// time.
			response.getWriter().write((int) mill);
			return;
		}

	 	// Because servlet paths begin with "/", any occurrence of "OCX.html" gives an index above
	 	// zero. The wrapper then makes getParameter read from the URL-decoded query string.
	 	if(url != null && url.indexOf("OCX.html")>0){
	 		servletRequest =  new HttpServletRequestWrapperP((HttpServletRequest) servletRequest);
	 	}

        // Pay pages get no-cache headers but still go through the checks below, unless the
        // extension list that follows forwards them. The "html" suffix has no dot, so ".xhtml"
        // also matches.
        if (url.startsWith("/df/pay/") || url.startsWith("/df/sd/pay/")) {
            if (url.endsWith(".js") || url.endsWith(".css") || url.endsWith("html")) {
                ((HttpServletResponse) response).setHeader("Cache-Control", "no-cache");
            }
        }
		// Asset requests are forwarded to their own path, so they skip cloud login, token checks
		// and the user context entirely.
		if (url.endsWith(".svg") || url.endsWith(".js") || url.endsWith(".css") || url.endsWith(".jpg") || url.endsWith(".png") 
				|| url.endsWith(".ttf") || url.endsWith(".woff") || url.endsWith(".woff2") || url.endsWith(".map") 
				|| url.endsWith(".ico") || url.endsWith(".xsd") || url.endsWith(".json") ) {
			RequestDispatcher dispatcher = ((HttpServletRequest) servletRequest).getRequestDispatcher(url);
            dispatcher.forward((HttpServletRequest) servletRequest, response);
			return;
		}
		// Runs before the whitelist, so a request for a login page can already trigger the
		// cloud-login flow when the username header is present.
		checkCloudLoginUserDto((HttpServletRequest) servletRequest, (HttpServletResponse) response);

		// Whitelisted paths are forwarded without a token. Branches that use endsWith with a fixed
		// target send any longer path to the literal one: "/a/df/portal/login/login.html" is
		// forwarded to "/df/portal/login/login.html".
		if (url.endsWith("/df/fap/wf/editor-app/partials/stencil-item-template.html")) {
			RequestDispatcher dispatcher = ((HttpServletRequest) servletRequest)
					.getRequestDispatcher("/df/fap/wf/editor-app/partials/stencil-item-template.html");
			dispatcher.forward((HttpServletRequest) servletRequest, response);
			return;
		} else if (url.endsWith("install/webservice.rcp")) {
			RequestDispatcher dispatcher = ((HttpServletRequest) servletRequest).getRequestDispatcher(url);
			dispatcher.forward((HttpServletRequest) servletRequest, response);
			return;
		} else if (url.endsWith("/df/fap/wf/editor-app/partials/property-item-template.html")) {
			RequestDispatcher dispatcher = ((HttpServletRequest) servletRequest)
					.getRequestDispatcher("/df/fap/wf/editor-app/partials/property-item-template.html");
			dispatcher.forward((HttpServletRequest) servletRequest, response);
			return;
		} else if (url.endsWith("/df/fap/wf/editor-app/partials/root-stencil-item-template.html")) {
			RequestDispatcher dispatcher = ((HttpServletRequest) servletRequest)
					.getRequestDispatcher("/df/fap/wf/editor-app/partials/root-stencil-item-template.html");
			dispatcher.forward((HttpServletRequest) servletRequest, response);
			return;
		} else if (url.contains("/df/fap/wf/editor-app/configuration/properties")) {
			RequestDispatcher dispatcher = ((HttpServletRequest) servletRequest).getRequestDispatcher(url);
			dispatcher.forward((HttpServletRequest) servletRequest, response);
			return;
		} else if (url.contains("/df/fap/wf/editor-app/popups")) {
			RequestDispatcher dispatcher = ((HttpServletRequest) servletRequest).getRequestDispatcher(url);
			dispatcher.forward((HttpServletRequest) servletRequest, response);
			return;
		} else if (url.endsWith("/df/fap/wf/editor-app/editor.html")) {
			RequestDispatcher dispatcher = ((HttpServletRequest) servletRequest)
					.getRequestDispatcher("/df/fap/wf/editor-app/editor.html");
			dispatcher.forward((HttpServletRequest) servletRequest, response);
			return;
		}else if (url.endsWith("/df/fap/wf/modeler.html")) {
			RequestDispatcher dispatcher = ((HttpServletRequest) servletRequest).getRequestDispatcher(url);
			dispatcher.forward((HttpServletRequest) servletRequest, response);
			return;
		} else if (url.endsWith("/df/esen/sso/ssoLogin.do")) {
			RequestDispatcher dispatcher = ((HttpServletRequest) servletRequest)
					.getRequestDispatcher("/df/esen/sso/ssoLogin.do");
			dispatcher.forward((HttpServletRequest) servletRequest, response);
			return;
		} else if (url.endsWith("/df/portal/admin/index/esenFail.html")) {
			RequestDispatcher dispatcher = ((HttpServletRequest) servletRequest)
					.getRequestDispatcher("/df/portal/admin/index/esenFail.html");
			dispatcher.forward((HttpServletRequest) servletRequest, response);
			return;
		} else if (url.endsWith("/df/portal/ip/pingAndSwitch.do")) {
			RequestDispatcher dispatcher = ((HttpServletRequest) servletRequest)
					.getRequestDispatcher("/df/portal/ip/pingAndSwitch.do");
			dispatcher.forward((HttpServletRequest) servletRequest, response);
			return;
		} else if (url.endsWith("/df/portal/login/login.html")) {
			RequestDispatcher dispatcher = ((HttpServletRequest) servletRequest)
					.getRequestDispatcher("/df/portal/login/login.html");
			dispatcher.forward((HttpServletRequest) servletRequest, response);
			return;
		} else if (url.endsWith("/df/portal/login/cloudlogin.html")) {
			RequestDispatcher dispatcher = ((HttpServletRequest) servletRequest)
					.getRequestDispatcher("/df/portal/login/cloudlogin.html");
			dispatcher.forward((HttpServletRequest) servletRequest, response);
			return;
		} else if (url.endsWith("/df/portal/admin/index/index.html")) {
			RequestDispatcher dispatcher = ((HttpServletRequest) servletRequest)
					.getRequestDispatcher("/df/portal/admin/index/index.html");
			dispatcher.forward((HttpServletRequest) servletRequest, response);
			return;
		} else if (url.endsWith("/df/portal/getYearRgcode.do")) {
			((HttpServletRequest) servletRequest).getRequestDispatcher(url)
				.forward((HttpServletRequest) servletRequest, response);
			return;
		} else if (url.endsWith("/df/portal/getCAConfig.do")) {
			((HttpServletRequest) servletRequest).getRequestDispatcher(url)
				.forward((HttpServletRequest) servletRequest, response);
			return;
		} else if (url.endsWith("/df/login/userLogin.do")) {
			// From here on the forwards use paramServletRequest, the unwrapped request, rather
			// than the OCX wrapper.
			RequestDispatcher dispatcher = paramServletRequest.getRequestDispatcher("/df/login/userLogin.do");
			dispatcher.forward(paramServletRequest, response);
			return;
		} else if (url.equals("/pf/portal/getLicenseType.do")) {
			RequestDispatcher dispatcher = paramServletRequest.getRequestDispatcher("/pf/portal/getLicenseType.do");
			dispatcher.forward(paramServletRequest, response);
			return;
		} else if (url.equals("/df/portal/getLicenseType.do")) {
			RequestDispatcher dispatcher = paramServletRequest.getRequestDispatcher("/df/portal/getLicenseType.do");
			dispatcher.forward(paramServletRequest, response);
			return;
		} else if (url.endsWith("/df/login/getLoginUser")) {
			RequestDispatcher dispatcher = paramServletRequest.getRequestDispatcher("/df/login/getLoginUser");
			dispatcher.forward(paramServletRequest, response);
			return;
		} else if (url.endsWith("/df/login/getUserNameByCode")) {
			RequestDispatcher dispatcher = paramServletRequest.getRequestDispatcher("/df/login/getUserNameByCode");
			dispatcher.forward(paramServletRequest, response);
			return;
		} else if (url.endsWith("/df/portal/getOrignal.do")) {
			RequestDispatcher dispatcher = paramServletRequest.getRequestDispatcher("/df/portal/getOrignal.do");
			dispatcher.forward(paramServletRequest, response);
			return;
		} else if (url.endsWith("/df/portal/caValidateCheck.do")) {
			RequestDispatcher dispatcher = paramServletRequest.getRequestDispatcher("/df/portal/caValidateCheck.do");
			dispatcher.forward(paramServletRequest, response);
			return;
		} else if (url.endsWith("/df/login/getCaSerial.do")) {
			RequestDispatcher dispatcher = paramServletRequest.getRequestDispatcher("/df/login/getCaSerial.do");
			dispatcher.forward(paramServletRequest, response);
			return;
		} else if (url.endsWith("/df/portal/budget/downloadFile.do")) {
			RequestDispatcher dispatcher = paramServletRequest.getRequestDispatcher("/df/portal/budget/downloadFile.do");
			dispatcher.forward(paramServletRequest, response);
			return;
		} else if (url.endsWith("/df/portal/getUserByCaSerialNo.do")) {
			RequestDispatcher dispatcher = paramServletRequest.getRequestDispatcher("/df/portal/getUserByCaSerialNo.do");
			dispatcher.forward(paramServletRequest, response);
			return;
		} else if (url.endsWith("/df/portal/getZCTask.do")) {
			RequestDispatcher dispatcher = paramServletRequest.getRequestDispatcher("/df/portal/getZCTask.do");
			dispatcher.forward(paramServletRequest, response);
			return;
		} else if (url.endsWith("/df/portal/getUserInfo.do")) {
			RequestDispatcher dispatcher = paramServletRequest.getRequestDispatcher("/df/portal/getUserInfo.do");
			dispatcher.forward(paramServletRequest, response);
			return;
		}
		// Token validation against Redis; when Redis is not running, the session-based check in
		// the else branch is used instead.
		if (RedisConnect.isRunning()) {
			Map<String, String> cookieMap = new HashMap<String, String>();
			Cookie[] cookies = ((HttpServletRequest) servletRequest).getCookies();
			if (null != cookies) {
				for (Cookie cookie : cookies) {
					cookieMap.put(cookie.getName(), cookie.getValue());
				}
			}
			// The cookie is the default token source; on OCX pages the tokenid parameter from the
			// decoded query string replaces it.
			String _sessionid = cookieMap.get("tokenid");
			if (url != null && url.indexOf("OCX.html") > 0) {
				_sessionid = ((HttpServletRequest) servletRequest).getParameter("tokenid");
			}

			// An empty string, the literal text "null" and a missing cookie all count as no token,
			// and the tokenid request parameter is used instead.
			if ("".equalsIgnoreCase(_sessionid) || "null".equalsIgnoreCase(_sessionid) || _sessionid == null) {

				_sessionid = ((HttpServletRequest) servletRequest).getParameter("tokenid");
				// Only for this page, the parameter token is written back as a browser-session
				// cookie (max age -1) on path "/", so later requests carry it as a cookie.
				if (url.equals("/pqr/pages/query/home/home.html")){
					Cookie fasp2cookie = new Cookie("tokenid", _sessionid);
					fasp2cookie.setPath("/");
					fasp2cookie.setMaxAge(-1);
					((HttpServletResponse) response).addCookie(fasp2cookie);
				}

			}

			// tokenid is a copy of _sessionid, so in the test below only the Redis lookup can
			// decide the outcome.
			String tokenid = _sessionid;
			// For example, token "abc" gives the key "userlogininfo:abc".
			String key = "userlogininfo:" + tokenid;
			if (!StringUtil.isNull(tokenid)) {
				// When the key is not found, the request is forwarded to the context root instead
				// of the chain. If that forward throws, the stack trace is printed and processing
				// goes on to the ajax step and the chain.
				if (!RedisPool.hExistWithTimeout(key, 18000) || StringUtil.isNull(tokenid)  || StringUtil.isNull(_sessionid) || !_sessionid.equals(tokenid)) {
					RequestDispatcher requestDispatcher = ((HttpServletRequest) servletRequest).getRequestDispatcher("/");  
					try {
						requestDispatcher.forward((HttpServletRequest) servletRequest, response);
						return;
					} catch (ServletException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else {
				// With no token at all, paths under "/gfmis/services" continue to the chain; every
				// other path is forwarded to the context root.
				System.out.println("tokenid is null:" + url);
				// Web 服务 (WebserviceServlet) 供外部系统调用, 不带令牌
				if (!url.startsWith("/gfmis/services")) {
					((HttpServletRequest) servletRequest).getRequestDispatcher("/").forward((HttpServletRequest) servletRequest, response);
					return;
				}
			}

		} else {
			// A false result ends the request here without calling the chain; this filter writes
			// no response of its own in that case.
			if (!SessionManage.accessValid((HttpServletRequest) servletRequest, (HttpServletResponse) response)) {
				return;
			}
		}
		
		// A request counts as ajax when it has a non-empty "ajax" parameter, or when any "ajax"
		// request attribute is set.
		if((((HttpServletRequest) servletRequest).getParameter("ajax") != null && !"".equals(((HttpServletRequest) servletRequest).getParameter("ajax")))||((HttpServletRequest)servletRequest).getAttribute("ajax")!=null){
			((HttpServletResponse) response).setHeader("Cache-Control", "no-cache");
			
			// Token resolution repeats the cookie-then-parameter fallback, but without the OCX
			// override applied in the Redis branch.
			String tokenid = "";
			Map<String, String> cookieMap = new HashMap<String, String>();
			Cookie[] cookies = ((HttpServletRequest) servletRequest).getCookies();
			if (null != cookies) {
				for (Cookie cookie : cookies) {
					cookieMap.put(cookie.getName(), cookie.getValue());
				}
			}
			String _sessionid = cookieMap.get("tokenid");
			if ("".equalsIgnoreCase(_sessionid) || "null".equalsIgnoreCase(_sessionid) ||_sessionid == null) {
				tokenid = ((HttpServletRequest) servletRequest).getParameter("tokenid");
			} else {
				tokenid = _sessionid;
			}
			
				if (this.iUserSyncManager == null) {
					this.iUserSyncManager = (IUserSync) ServiceFactory.getBean("userCommonService");
				}
				UserDTO userdto = null;
				try {
					// A null user makes the filter write the UTF-8 bytes of "msgtimeout" and
					// return without calling the chain, which gives ajax callers a fixed marker to
					// detect.
					userdto = (UserDTO) this.iUserSyncManager.getUser(tokenid);
					if (userdto == null) {
						String data = "msgtimeout";
						OutputStream stream = response.getOutputStream();
						stream.write(data.getBytes("UTF-8"));
						return;
					}
					else{
						// Identity fields come from the UserDTO; menu, role, date, region name and
						// set_id come from request parameters and are null when absent. trans_date
						// and fiscal_period both take svTransDate, and sys_id is always "df".
						HashMap user_context = new HashMap();
						
						user_context.put("user_id", userdto.getUser_id());
						user_context.put("user_name", userdto.getUser_name());
						user_context.put("user_code", userdto.getUser_code());
						user_context.put("rg_code", userdto.getRg_code());
						user_context.put("sys_id", "df");
						user_context.put("set_year", String.valueOf(userdto.getSet_year()));
						user_context.put("menu_id", ((HttpServletRequest)servletRequest).getParameter("svMenuId"));
						user_context.put("role_id", ((HttpServletRequest)servletRequest).getParameter("svRoleId"));
						user_context.put("role_code", ((HttpServletRequest)servletRequest).getParameter("svRoleCode"));
						user_context.put("trans_date", ((HttpServletRequest)servletRequest).getParameter("svTransDate"));
						user_context.put("fiscal_period", ((HttpServletRequest)servletRequest).getParameter("svTransDate"));
						user_context.put("rg_name",((HttpServletRequest)servletRequest).getParameter("svRgName"));
						user_context.put("org_type",userdto.getOrg_type());
						user_context.put("belong_org",userdto.getBelong_org());
						user_context.put("belong_name",userdto.getBelong_name());
						user_context.put("set_id", ((HttpServletRequest)servletRequest).getParameter("set_id"));
						// The x-forwarded-for header is stored as received; the remote address is
						// used only when the header is missing, empty or "unknown".
						String ip = ((HttpServletRequest)servletRequest).getHeader("x-forwarded-for");
						if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {  
							ip = ((HttpServletRequest)servletRequest).getRemoteAddr();  
						}
						user_context.put("user_ip", ip);
						
						SessionUtil.getUserInfoContext().setContext(user_context);
					}
					
				} catch (Exception e) {
					// Any exception from the lookup or from building the context, including a
					// failed write of the marker, forwards the request to the context root.
					e.printStackTrace();
					RequestDispatcher requestDispatcher = paramServletRequest.getRequestDispatcher("/");  
					requestDispatcher.forward(paramServletRequest, response);
					return;
				}
		}

		// The chain receives the original request, not the OCX wrapper. The finally block clears
		// the thread's context even if the chain throws, matching the reset at the start.
		try {
		paramFilterChain.doFilter(paramServletRequest, response);
		} finally {
			SessionUtil.getUserInfoContext().setContext(null);
		}
		return;
	}

	/**
	 * Acts only when SessionUtil reports a cloud-login user, a non-empty "username" header is
	 * present and SessionManage has no user for the session's token. The user is then looked up by
	 * code, and its code, year and region are set as request attributes before
	 * userLogin.loginsendForCloud is called.
	 */
	private void checkCloudLoginUserDto(HttpServletRequest request, HttpServletResponse response) {
		if (SessionUtil.isCloudLoginUser()) {
			String username = request.getHeader("username");
			if (StringUtil.isNotEmpty(username)) {
				String tokenid = SessionUtil.getCurrentUserSessionId(request.getSession());
				UserDTO userDto = (UserDTO) SessionManage.getUser(tokenid);

				if (null == userDto) {
					log.debug("从 Header 中获取 username = {}", username);
					userDto = userService.findByUsercode(username);
					log.debug("查询到用户信息: usercode = {}, rg_code = {}, setYear = {}",
							userDto.getUser_code(), userDto.getRg_code(), userDto.getSet_year());

					// The attribute values come from the looked-up UserDTO, not from the header.
					request.setAttribute("userName", userDto.getUser_code());
					request.setAttribute("setYear", userDto.getSet_year());
					request.setAttribute("rgCode", userDto.getRg_code());

					// 执行云登录流程
					userLogin.loginsendForCloud(request, response);
				}
			}
		}
	}


	// 从解码后的查询串中读取参数
	private class HttpServletRequestWrapperP extends HttpServletRequestWrapper {

		/**
		 * Holds only pairs that have a value. For "tokenid=abc&x=1" the map is {tokenid=abc, x=1}.
		 */
		private Map<String, String> parammap = new HashMap<String, String>();

		public HttpServletRequestWrapperP(HttpServletRequest request) {
			super(request);
			// The whole query is decoded before it is split, so an encoded "&" or "=" inside a
			// value becomes a separator. A pair like "a=b=c" keeps "b", a name with no "=" is
			// dropped, and a repeated name keeps its last value.
			String query = request.getQueryString();
			String[] kv = null;
			try {
				// With no query string the map stays empty and every getParameter call returns
				// null.
				if(query == null){
					return ;
				}
				query = URLDecoder.decode(query, "UTF-8");
				kv = query.split("&");
				for (String k : kv) {
					kv = k.split("=");
					if(kv.length > 1){
						parammap.put(kv[0], kv[1]);
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Only getParameter is overridden; getParameterMap and getParameterValues still go to the
		 * wrapped request.
		 */
		@Override
		public String getParameter(String name) {
			return parammap.get(name);
		}
	}

}
