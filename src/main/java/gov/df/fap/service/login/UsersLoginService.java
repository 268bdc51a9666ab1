/*
 * Handles login, logout, region switching and user lookups for a web front end, with behaviour
 * chosen by the servlet context's "startup" init parameter. In "fasp2.0" mode, login and logout go
 * through user and sync beans fetched from ServiceFactory. In "df" mode, login checks the user
 * against sys_usermanage and requires at least one role. It then loads menu ids, creates a session
 * through SessionManage, caches the user in Redis under "userlogininfo:"+tokenid when Redis is
 * running, and sets a tokenid cookie. Most public methods report the outcome under the "flag" key:
 * "1" for success, "0" for failure and "2" for a user with no roles. The static starttype is
 * rewritten by each login and logout call, and changeProvince reads its last value.
 */
package gov.df.fap.service.login;

import gov.df.fap.api.fapcommon.IRoleDfCommonService;
import gov.df.fap.api.log.ILog;
import gov.df.fap.api.login.ICacheService;
import gov.df.fap.api.login.IUsersLogin;
import gov.df.fap.api.role.IRoleDfService;
import gov.df.fap.bean.log.LogDTO;
import gov.df.fap.bean.sessionvalid.SessionManage;
import gov.df.fap.service.menu.MenuOrder;
import gov.df.fap.service.redis.pool.RedisConnect;
import gov.df.fap.service.redis.pool.RedisPool;
import gov.df.fap.service.util.dao.GeneralDAO;
import gov.df.fap.service.util.datasource.TypeOfDB;
import gov.df.fap.service.util.log.Log;
import gov.df.fap.service.util.sessionmanager.SessionUtil;
import gov.df.fap.util.factory.ServiceFactory;
import gov.mof.fasp2.ca.role.dto.RoleDTO;
import gov.mof.fasp2.ca.user.dto.UserDTO;
import gov.mof.fasp2.ca.user.service.IUserService;
import gov.mof.fasp2.sec.syncuserinfo.UserInfo;
import gov.mof.fasp2.sec.syncuserinfo.manager.IUserSyncManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.web.context.support.AbstractRefreshableWebApplicationContext;

/*******************************************************************************
 * 
 * Description:登陆模块
 * 
 *******************************************************************************/
public class UsersLoginService extends AbstractComponentService implements
		IUsersLogin {
	private final static Logger log = LoggerFactory
			.getLogger(UsersLoginService.class);
	/**
	 * Filled from ServiceFactory each time a fasp2.0 path runs, rather than injected, so the value
	 * is whatever the last such call fetched.
	 */
	private IUserService userservice;
	private IUserSyncManager iUserSyncManager;
	@Autowired
	private AbstractRefreshableWebApplicationContext abstractRefreshableWebApplicationContext;
	@Autowired
	@Qualifier("CacheService")
	private ICacheService cacheService; 
	@Autowired
	@Qualifier("RoleService")
	private IRoleDfCommonService iRoleService;
	@Autowired
	@Qualifier("generalDAO")
	private GeneralDAO generalDAO;
	/**
	 * Static, so it is shared by every instance and request; it holds "df" until some login or
	 * logout call overwrites it with the context parameter.
	 */
	private static String starttype = "df";
	@Autowired
	private ILog iLog;	
	@Autowired
	private IRoleDfService roleDfService;
	    /**
	     * Reads the "startup" init parameter on every call; if it is absent the result is null and
	     * neither the "fasp2.0" nor the "df" branch of the callers runs.
	     */
	    public String getStarttype() {
	        return abstractRefreshableWebApplicationContext.getServletContext().getInitParameter("startup");
	    }
    //登录模块
	@Override
	public Map<String, Object> loginsend(HttpServletRequest req, HttpServletResponse resp){
		// Takes the client address from x-forwarded-for and falls back to the socket's remote
		// address when the header is missing, empty or "unknown"; the header value is stored as it
		// arrives.
		String ip = req.getHeader("x-forwarded-for");

		if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {

			ip = req.getRemoteAddr();
		}
		// Credentials come from request parameters here, while loginsendForCloud reads the same
		// names from request attributes.
		String userCode=req.getParameter("userName");
		String password=req.getParameter("passWord");
		String setYear=req.getParameter("setYear");
		String rgCode=req.getParameter("rgCode");
		String caSerialNo = req.getParameter("caSerialNo");
		String flag = null;
		String tokenid = null;
		UserDTO userdto = null;
		gov.df.fap.bean.user.UserDTO userdtoDF = null;
		List list = null;
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			//判断以那种方式启动系统
	    	starttype = getStarttype(); 
	    	//1.是否有启动fasp2.0
	        if("fasp2.0".equals(starttype)){
	         userservice = (IUserService) ServiceFactory.getBean("fasp2.ca.user.service");
	         iUserSyncManager = (IUserSyncManager) ServiceFactory.getBean("fasp.ca.UserSyncManager");
	         // The user service checks the credentials, and doLogin then issues the token using
	         // the year and province stored on the returned user.
	         userdto = userservice.login(userCode,password,0,null);
	        tokenid = iUserSyncManager.doLogin(userdto, userdto.getYear(), userdto.getProvince());
			SessionManage.createFaspSession(req, resp, starttype,tokenid, userdto);
			map.put("tokenid", tokenid);
	        }else if("df".equals(starttype)){
	        	// changeRGCODE is false, so login verifies the password, or the CA serial when one
	        	// is sent, and returns null on a mismatch.
	        	userdtoDF = login(userCode,password,setYear,rgCode, caSerialNo, false);
	        	if(userdtoDF == null){
	        		flag = "0";
	        		map.put("flag",flag);
	    			return map; 
	        	}
	        	//用户是否锁定
	        	if("1".equals(userdtoDF.getIs_ever_locked())){
	        		flag = "0";
	        		map.put("flag",flag);
	    			return map; 
	        	}
	        	//用户是否分配角色
		        List roleList = roleDfService.queryRolesByUserId(userdtoDF.getUser_id());
	        	// Flag "2" marks a valid user with no role rows, and no session is created for
	        	// them.
	        	if(roleList == null  || roleList.size() == 0){
	        		flag = "2";
	        		map.put("flag",flag);
	    			return map; 
	        	}
	 	        // Menu ids are fetched before the session exists, using the region and year that
	 	        // SessionUtil currently reports rather than this request's rgCode and setYear.
	 	        list = getUserMenu(userdtoDF.getUser_id());//根据用户id查菜单
	    			tokenid = SessionManage.createSession(req, resp, starttype, userdtoDF);
	    			//redis中登陆信息
	    			 if (RedisConnect.isRunning()){
	    				 		String key = "userlogininfo:"+tokenid;
	    				 		// Cached for 1800 seconds (30 minutes); the cloud login uses 3600
	    				 		// and logout deletes the same key.
	    				 		RedisPool.hsetWithtimeout(key,userdtoDF,1800);
	    			 }
	    			SessionManage.getUserMenu().put(userdtoDF.getUser_id(), list);
	    			// maxAge -1 makes this a browser-session cookie, and path "/" sends it with
	    			// every request to the application.
	    			Cookie fasp2cookie = new Cookie("tokenid",tokenid);
			        fasp2cookie.setPath("/");
			        fasp2cookie.setMaxAge(-1);
			        resp.addCookie(fasp2cookie);
				     map.put("tokenid", tokenid);
				// When createSession returns "false" to signal an existing login, only
				// tokenidAlready=true is added; otherwise the menu list is stored again and
				// tokenidAlready=false.
				if(tokenid == "false"){
					map.put("tokenidAlready", true);
				}else{
						SessionManage.getUserMenu().put(userdtoDF.getUser_id(), list);
						map.put("tokenid", tokenid);
						map.put("tokenidAlready", false);
				}
	        }
	         // Runs for both modes; menu_type comes from SessionUtil's parameter map, not from
	         // this request.
	         String menuType = (String) SessionUtil.getParaMap().get("menu_type");
	         map.put("menuType", menuType);
	         map.put("tokenid", tokenid);
	         LogDTO logDto  = new LogDTO();
	         logDto.setRemark("正常登陆");
	         // In fasp2.0 mode userdtoDF stays null, so the IP is recorded and the login written
	         // to the log only for df logins.
	         if(userdtoDF!=null){userdtoDF.setUser_ip(ip);
	         iLog.writeLog(logDto, userdtoDF);}
	         flag = "1";
		} catch (Exception e) {
			e.printStackTrace();
			flag =  "0";
		}
		map.put("flag",flag);
		return map;
	}
	/**
	 * @Description: 对接代码编制云登陆模块
	 * @param req
	 * @param resp
	 * @return
	 */
	@Override
	public Map<String, Object> loginsendForCloud(HttpServletRequest req, HttpServletResponse resp) {
		String ip = req.getHeader("x-forwarded-for");
		if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
			ip = req.getRemoteAddr();
		}
		// Identity is read from request attributes placed by earlier processing, and password
		// stays null because login is called with changeRGCODE true, which skips every credential
		// comparison.
		String userCode= (String) req.getAttribute("userName");
		String password = null;
		String setYear= (String) req.getAttribute("setYear");
		String rgCode= (String) req.getAttribute("rgCode");
		String caSerialNo = (String) req.getAttribute("caSerialNo");
		String flag = null;
		String tokenid = null;
		UserDTO userdto = null;
		gov.df.fap.bean.user.UserDTO userdtoDF = null;
		List list = null;
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			//判断以那种方式启动系统
	    	starttype = getStarttype();
	        if("df".equals(starttype)){
	        	log.debug(">>> loginsendForCloud() begin");
	        	userdtoDF = login(userCode,password,setYear,rgCode,caSerialNo, true);
	        	if(userdtoDF == null){
	        		log.debug(">>> loginsendForCloud() 未找到用户 [" + userCode + "]");
	        		flag = "0";
	        		map.put("flag",flag);
	    			return map; 
	        	}
	 	        list = getUserMenu(userdtoDF.getUser_id());//根据用户id查菜单
				log.debug(">>> loginsendForCloud() 创建Session");
	    		tokenid = SessionManage.createSession(req, resp, starttype, userdtoDF);
    			 if (RedisConnect.isRunning()){
    				 		String key = "userlogininfo:"+tokenid;
    				 		// The cloud session cache lives 3600 seconds, twice the ordinary
    				 		// login's lifetime.
    				 		RedisPool.hsetWithtimeout(key,userdtoDF, 3600);
    			 }
    			log.debug(">>> loginsendForCloud() 初始化UserMenu");
    			SessionManage.getUserMenu().put(userdtoDF.getUser_id(), list);
    			Cookie fasp2cookie = new Cookie("tokenid",tokenid);
		        fasp2cookie.setPath("/");
		        fasp2cookie.setMaxAge(-1);
		        resp.addCookie(fasp2cookie);
			     map.put("tokenid", tokenid);
				 if(tokenid == "false"){
					map.put("tokenidAlready", true);
			     }else{
						SessionManage.getUserMenu().put(userdtoDF.getUser_id(), list);
						map.put("tokenid", tokenid);
						map.put("tokenidAlready", false);
				 }
	        }
	         String menuType = (String) SessionUtil.getParaMap().get("menu_type");
	         map.put("menuType", menuType);
	         map.put("tokenid", tokenid);
	         // Unlike loginsend, the user code is echoed back to the caller.
	         map.put("usercode", userCode);
	         LogDTO logDto  = new LogDTO();
	         logDto.setRemark("正常登陆");
	         userdtoDF.setUser_ip(ip);
	         iLog.writeLog(logDto, userdtoDF);
	         flag = "1";
		} catch (Exception e) {
			e.printStackTrace();
			flag =  "0";
		}
		map.put("flag",flag);
		return map;
	}
	/**
	 * Looks up one user row for a code, region and year, and optionally verifies the password or
	 * CA serial against that row. It returns null only when that verification fails.
	 */
	public gov.df.fap.bean.user.UserDTO login(String usercode,String password,String year,String province,String caSerialNo, boolean changeRGCODE){
		gov.df.fap.bean.user.UserDTO userdtoDF = null;
		String caSerial = null;
		StringBuilder sql = new StringBuilder();
		List<Object> list = new ArrayList<Object>();
			if(TypeOfDB.isOracle()){
				// belong_name resolves belong_org through MA_ELE_MB when org_type is '007' and
				// through ma_ele_agency when it is '002'; any other type gives '' on Oracle and
				// '0' on MySQL.
				sql.append("select decode(org_type,'007',(select chr_name from MA_ELE_MB mm where mm.chr_id = t.belong_org)," +
							"'002',(select chr_name ");
				sql.append("" + " from ma_ele_agency mm " +
								   "where mm.chr_id = t.belong_org),'') belong_name,t.* ");
				sql.append(" from sys_usermanage t where user_code = ? " +
							" and rg_code = ? and set_year = ?  ");
			}else if(TypeOfDB.isMySQL()){
				sql.append("select case t.org_type when '007' then (select chr_name from MA_ELE_MB mm where mm.chr_id = t.belong_org) when '002' ");
				sql.append(" then (select chr_name  from " +
								  "ma_ele_agency mm where mm.chr_id = t.belong_org) else '0' end belong_name,t.*  ");
				sql.append("  from sys_usermanage t where user_code = ? " +
								 " and rg_code = ? and set_year = ?  ");
			}
        	// The year is also parsed to an int for the DAO, so a null or non-numeric year throws
        	// NumberFormatException to the caller; for example, "2024a" fails before any query
        	// runs.
        	list= generalDAO.findBySql(sql.toString(),
        			new String[]{usercode, province, year}, Integer.parseInt(year), province);
        	Log.debug("login - " + sql + "\n      - usercode = " + usercode + ", province = " + province
        			+ ", year = " + year + " , find = " + list.size());
		// Only the first matching row is used; further rows for the same code, region and year are
		// ignored.
		if (list != null && list.size() > 0) {
			Map<String, Object> map = (Map<String, Object>)list.get(0);
			userdtoDF =  new gov.df.fap.bean.user.UserDTO(map);
			caSerial = (String) map.get("ca_serial");
	}else{
		// No match yields an empty DTO rather than null, so with changeRGCODE true the callers
		// receive an object even for unknown users.
		userdtoDF = new gov.df.fap.bean.user.UserDTO();
	}
		//非切换区划时校验密码, 有CA序列号时校验序列号
		if(!changeRGCODE) {
			// With an empty or null caSerialNo the plain password is compared with the stored
			// password; otherwise caSerialNo is compared with the ca_serial column. For example,
			// caSerialNo "" with password "abc" and a stored "abc" passes. A null password with no
			// serial throws NullPointerException here.
			if (("".equals(caSerialNo) || caSerialNo == null) ? !password.equals(userdtoDF.getPassword()) : !caSerialNo.equals(caSerial)) {
				try {
					throw new Exception("11010003 密码错误!");
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}
		}
        return userdtoDF;
	}
	/**
	 * Joins the user's role rows to role-menu rows with the same region and year. Region and year
	 * come from SessionUtil, and a menu reachable through several roles appears once per role.
	 */
	private List getUserMenu(String userid){
	    StringBuffer sql = new StringBuffer();
	    sql.append("select sr.menu_id from sys_user_role_rule su ,sys_role_menu sr where su.role_id  = sr.role_id");
	    sql.append(" and su.rg_code = sr.rg_code and su.set_year = sr.set_year and su.user_id=?  and su.rg_code=? and su.set_year=? ");
	    List list = generalDAO.findBySql(sql.toString(),new String[]{userid, SessionUtil.getRgCode(), SessionUtil.getLoginYear()});
		return list;
	}
	public String doLogin(gov.df.fap.bean.user.UserDTO userdtoDF, String yearDF, String province,HttpServletRequest req, HttpServletResponse resp) {
		//获取session
       HttpSession loginSession = req.getSession();
        // Returns the id SessionUtil derives from the request's HttpSession; getSession() creates
        // a session if the request has none.
        String tokenid = SessionUtil.getCurrentUserSessionId(loginSession);
        return tokenid;
    }
	@Override
	public Map<String, Object> loginMessage(HttpServletRequest request,
			HttpServletResponse response) {
        String tokenId = request.getParameter("tokenid");
        UserDTO userdto = null;
        Object [] roleArray =  null;
        Map mapMenu = null;
    	RoleDTO roleDto = null;
        try {
        	iUserSyncManager = (IUserSyncManager) ServiceFactory.getBean("fasp.ca.UserSyncManager");
            // Resolves the fasp2.0 user from the token through the sync manager, and the rest of
            // the method depends on that user's guid.
            UserInfo uinfo = iUserSyncManager.getUser(tokenId);
            userdto = uinfo.getUser();
            //用户角色操作
            String guid = userdto.getGuid();
            // The SQL fragment keeps only roles with status '1' that are linked to this user,
            // ordered by role code, so the lowest code becomes the current role.
            String sql = " exists (select 1 from fasp_t_causerrole t "
            		+ "where t.userguid = '"+guid+"' and t.roleguid = fasp_t_carole.guid  ) and fasp_t_carole.status = '1' order by fasp_t_carole.code asc";
            List roleList =  iRoleService.queryRolesBySql(sql);
        	roleArray = new Object[roleList.size()];
        	for (int i = 0; i < roleList.size() ; i++) {
        		roleArray[i] = roleList.get(i);
			}
	        // With no roles, mapMenu and curtRole stay null. The same happens after an exception,
	        // because the map with all four keys is built after the catch either way.
	        if(roleList.size() > 0){
	        	roleDto = (RoleDTO)roleList.get(0);
	            String roleGuid = roleDto.getGuid();
	            List menulist =  iRoleService.getMenus(roleGuid);
	            MenuOrder menuOrder = new MenuOrder();
	            // Only the first role's menus are loaded and sorted through MenuOrder.
	            mapMenu  = menuOrder.pubMenuListSort(menulist);  
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userDto", userdto);
        map.put("allRole", roleArray);
        map.put("mapMenu", mapMenu);
        map.put("curtRole", roleDto);
		return map;
	}
	@Override
	public Map<String, Object> loginout(HttpServletRequest request,
			HttpServletResponse response) {
		String tokenId = request.getParameter("tokenid");
		String flag = null;
		try {
	    	starttype = getStarttype();
	        // fasp2.0 logout is delegated to the sync manager. df logout destroys the local
	        // session and drops the Redis entry keyed by the token passed in, so that token must
	        // match the one issued at login.
	        if("fasp2.0".equals(starttype)){
	        	iUserSyncManager = (IUserSyncManager) ServiceFactory.getBean("fasp.ca.UserSyncManager");
	        	iUserSyncManager.doLogout(tokenId);
	        }else if("df".equals(starttype)){
	        	SessionManage.destroyedSession(request, response);
	        	//清除redis用户信息
	        	String key = "userlogininfo:"+tokenId;
	        	if(RedisConnect.isRunning())RedisPool.del(key);
	        }
	        flag =  "1";
		} catch (Exception e) {
			e.printStackTrace();
			flag =  "0";
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("flag",flag);
		return map;
	}
	/**
	 * 获取ca序列号
	 */
	@Override
	public Map<String, Object> getCaSerial(HttpServletRequest request,
			HttpServletResponse response) {
        request.getParameter("tokenid");
		String userName = request.getParameter("userName");
		System.out.println("userName"+userName);
		StringBuilder sql = new StringBuilder();
		// Filters only on user_code, so the list holds one row map per region and year the user
		// exists in, and it is empty for an unknown name.
		sql.append("select sm.ca_serial from sys_usermanage sm where sm.user_code=? ");
		List list = generalDAO.findBySql(sql.toString(),new String[]{userName});
		System.out.println("list"+list);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("caSerial", list);
		return map;
	}
	@Override
	public Map<String, Object> changeProvince(HttpServletRequest request,
			HttpServletResponse response){
		Map<String, Object> map = new HashMap<String, Object>();
		String tokenId = request.getParameter("tokenid");
		// Takes the current user from the session held for the token, then checks that the same
		// user code exists in the requested region and year.
		gov.df.fap.bean.user.UserDTO userdtoDF = (gov.df.fap.bean.user.UserDTO) SessionManage.getUser(tokenId);
		String setYear = request.getParameter("setYear");
		String rgCode = request.getParameter("rgCode");
		String sql = "select user_code ,password from sys_usermanage where user_code = ? and rg_code=? and set_year=?";
		List data = generalDAO.findBySql(sql,new String[]{userdtoDF.getUser_code(),rgCode,setYear});
		Map<String, Object> m = new HashMap<String, Object>();
		// The no-match path returns a separate map carrying only a "result" message and no "flag"
		// key.
		if(data.size() == 0){
			m.put("result", "当前用户无此区划！");
			return m;
		}
		// Rows are cast to HashMap, so this relies on the DAO returning HashMap instances.
		String password=(String) ((HashMap)data.get(0)).get("password");
		String userCode=(String) ((HashMap)data.get(0)).get("user_code");
		List list = null;
		String flag = "0";
		try {
			// changeRGCODE true skips the password check, so the password read back from the table
			// only fills the argument.
			userdtoDF = login(userCode,password,setYear,rgCode,"", true);
			if(userdtoDF == null){
	    		map.put("flag",flag);
				return map; 
			}
	        list = getUserMenu(userdtoDF.getUser_id());//根据用户id查菜单
	        // Uses the starttype left by the last login or logout call, and replaces tokenId with
	        // the token of the newly created session for the new region.
	        tokenId = SessionManage.createSession(request, response, starttype, userdtoDF); 
	        //切换区划后存入新的redis登陆信息
	        	 if (RedisConnect.isRunning()){
	 				 		String key = "userlogininfo:"+tokenId;
	 				 		RedisPool.hsetWithtimeout(key, userdtoDF, 1800);
	 			 }
			// Mirrors the login handling: the string "false" from createSession means an existing
			// session, and otherwise menus and the new token are stored.
			if(tokenId == "false"){
				map.put("tokenidAlready", true);
			}else{
					SessionManage.getUserMenu().put(userdtoDF.getUser_id(), list);
					map.put("tokenid", tokenId);
					map.put("tokenidAlready", false);
			}
			flag = "1";
		} catch (Exception e) {
			e.printStackTrace();
			flag =  "0";
		}
		map.put("flag",flag);
		return map;
	}
	@Override
	public Map<String, Object> getUserNameByCode(HttpServletRequest request,
			HttpServletResponse response) {
        String setYear = request.getParameter("setYear");
        String rgCode = request.getParameter("rgCode");
        String userCode = request.getParameter("userCode");
        String sql = "select user_name from sys_usermanage where user_code = ? and rg_code=? and set_year=?";
        // Returns the matching row maps under "user"; an unknown code, region or year gives an
        // empty list, not an error.
        List data = generalDAO.findBySql(sql,new String[]{userCode,rgCode,setYear});
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user", data);
		return map;
	}
}
