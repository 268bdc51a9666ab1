/*
 * Serves the portal front end: each public method reads request parameters, usually a tokenid,
 * looks up the logged-in user and returns a Map, boolean or list whose keys the pages read. Most
 * user-bound methods first call getStarttype and store the servlet "startup" init parameter in the
 * static starttype field. They then take either the "fasp2.0" path, which resolves the user
 * through the IUserSyncManager bean, or the "df" path, which uses iUserSync or SessionManage; any
 * other value runs neither path. initIndex and initBudget build the role list, chosen role,
 * dashboard URL, agency and a user_context map that becomes the session user context and a
 * PublicParam, while other methods serve menus, role switching, password change, common links,
 * to-do items and link publishing through generalDAO with SQL text or baseDao with named rule ids.
 * Because starttype is static, every request overwrites the one value seen by all instances and
 * threads.
 */
package gov.df.fap.service.portal;

import com.longtu.framework.exception.AppException;

import gov.df.fap.api.dictionary.interfaces.IDictionary;
import gov.df.fap.api.fapcommon.IMenuDfService;
import gov.df.fap.api.fapcommon.IRoleDfCommonService;
import gov.df.fap.api.fapcommon.IUserSync;
import gov.df.fap.api.login.IUsersLogin;
import gov.df.fap.api.portal.IPortalService;
import gov.df.fap.api.role.IRoleDfService;
import gov.df.fap.api.workflow.message.IMessage;
import gov.df.fap.bean.portal.ApLinkEntity;
import gov.df.fap.bean.portal.PublicParam;
import gov.df.fap.bean.sessionvalid.SessionManage;
import gov.df.fap.bean.user.SysUserRoleRule;
import gov.df.fap.bean.user.UserDTO;
import gov.df.fap.service.login.AbstractComponentService;
import gov.df.fap.service.portal.dao.BaseDao;
import gov.df.fap.service.portal.filter.HttpServletRequestWrapper2;
import gov.df.fap.service.util.dao.GeneralDAO;
import gov.df.fap.service.util.sessionmanager.SessionUtil;
import gov.df.fap.util.factory.ServiceFactory;
import gov.mof.fasp2.ca.user.service.IUserService;
import gov.mof.fasp2.sec.syncuserinfo.UserInfo;
import gov.mof.fasp2.sec.syncuserinfo.manager.IUserSyncManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.apache.cxf.endpoint.Client;
import org.apache.cxf.jaxws.endpoint.dynamic.JaxWsDynamicClientFactory;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.web.context.support.AbstractRefreshableWebApplicationContext;

/**
 * Registered as a Spring service bean; the injected DAOs and services below are shared by every
 * request, while iUserSyncManager and userservice are reassigned from ServiceFactory inside
 * request methods.
 */
@Service
public class PortalService extends AbstractComponentService implements IPortalService{

	/**
	 * Not injected: each "fasp2.0" branch fetches the "fasp.ca.UserSyncManager" bean from
	 * ServiceFactory and stores it here just before use, so the field is null until the first such
	 * call and is rewritten on every call.
	 */
	private IUserSyncManager iUserSyncManager;
	/**
	 * Set only inside switchRoleConfirm, from the "fasp2.ca.user.service" bean, right before it is
	 * used to log the user in again.
	 */
	private IUserService userservice;
	@Autowired 
	private IMenuDfService iMenuService;
	@Autowired 
	private IRoleDfService roleDfService;
	@Resource
	private BaseDao baseDao;
	@Autowired
    private IMessage messageClient;
	/**
	 * Looked up from ServiceFactory while the object is being constructed, before Spring injects
	 * the annotated fields, so the "df.fap.userLogin" bean has to be resolvable at that moment.
	 */
	private IUsersLogin userLogin = (IUsersLogin) ServiceFactory.getBean("df.fap.userLogin");
	@Autowired
    @Qualifier("generalDAO")
    private GeneralDAO generalDAO;
	@Autowired
    @Qualifier("RoleService")
    private IRoleDfCommonService RoleService;
	@Autowired
	@Qualifier("sys.dictionaryService")
	private IDictionary iDictionary;
	@Autowired
	private IUserSync iUserSync;
	/**
	 * Used only by getStarttype to reach the servlet context and its init parameters.
	 */
	@Autowired
	private AbstractRefreshableWebApplicationContext abstractRefreshableWebApplicationContext;
	/**
	 * Starts as "df", but each request method replaces it with getStarttype() before branching; a
	 * missing "startup" parameter leaves it null, so neither the "fasp2.0" nor the "df" branch
	 * runs.
	 */
	private static String starttype = "df";// 系统启动模式：df本地启动
	/**
	 * Reads the "startup" context init parameter on every call instead of caching it, and returns
	 * null when the web application does not define it.
	 */
	public String getStarttype(){
		return abstractRefreshableWebApplicationContext.getServletContext().getInitParameter("startup");
	}
	/**
	 * 
		* 类描述：门户 根据角色获取页面地址及页面布局相关操作的  工具类
		* 类名称：PortalServiceUtil
	 */
	class PortalServiceUtil {
		/**
		 * Shared builder for the helper's queries; getRolePageUrl replaces it with a new instance
		 * on each call so text from an earlier call never carries over.
		 */
		StringBuilder sql;
		/**
		 * Page that getRolePageUrl returns when its query finds no page for the role.
		 */
		final String ROLE_PAGE_URL_DEFAULT = "/df/portal/admin/index/dashboardJB.html";
		/**
		 * 
			* @Title: getRolePageUrl 
			* @Description: TODO(根据角色id获取角色页面地址) 
			* @param roleId
			* @return
		 */
		public String getRolePageUrl(String roleId) {
			sql = new StringBuilder();
			// Links the role to its page through ap_role_page.page_id = ap_group_page.page_id,
			// binding the role id as the only parameter.
			sql.append(
			" select agp.page_url as url from ap_group_page agp,ap_role_page arp where arp.role_id=? and arp.page_id=agp.page_id ");
			List<Map<String, Object>> list = generalDAO.findBySql(sql.toString(), new String[]{roleId});
			String url = "";
			if (list.size() > 0) {
				// The first row map is wrapped in a JSONArray only to read its "url" column as a
				// String; when a role maps to several pages only the first row returned is used,
				// and the query applies no ordering.
				url = JSONArray.fromObject(list.get(0)).getJSONObject(0).getString("url");
			}
			// Example: a role whose page row has url "/x.html" gives "/x.html"; a role with no
			// rows gives ROLE_PAGE_URL_DEFAULT. Callers append "?tokenid=..." to whatever comes
			// back.
			return list.size() > 0 ? url : ROLE_PAGE_URL_DEFAULT;
		}
		
		/**
		 * 
			* @Title: getKeyFromXmldata 
			* @Description: TODO(从xmldata字符串中获取给定key的值) 
			* @param xmlData
			* @param key
			* @return
		 */
		public Object getKeyFromXmldata(Object xmlData, String ... key){
			
			// Returns null for every argument; neither xmlData nor the keys are read.
			return null;
		}
	}
	//自定义系统判断方法
	public boolean isArrContains(String[] arr,String deStr){
        // Linear scan with String.equals on each element, so every element must be non-null while
        // deStr may be null and then matches nothing. Example: {"105","001"} with "001" returns
        // true on the second element; an empty array returns false.
        for(String str:arr){
            if(str.equals(deStr)){
                return true;
            }
        }
        return false;
    }
	/**
	 * 获取全部年度及省级行政区
	* @return
	 */
	public Map<String, Object> getYearRgcode(HttpServletRequest req, HttpServletResponse resp){
		// Reads every data source key of the form "<region code>#<year>" and answers with
		// rgset_relation (region code to year, plus the raw query rows under "OriginName"),
		// rg_code (the MA_ELE_RG rows with duplicate chr_code removed) and set_year (distinct
		// years in first-seen order).
		Map<String,Object> map = new HashMap<String,Object>();
		Map<String,Object> sourceMap = new HashMap<String,Object>();
		List<String> rgcodeList = new ArrayList<String>();
		List<String> setYearList = new ArrayList<String>();
		Iterator<String> it = null;
		String[] strs = {};
		// Keys are split on "#": "A#2020" gives strs[0]="A" and strs[1]="2020". A key without "#"
		// has no strs[1] and throws ArrayIndexOutOfBoundsException, which this method does not
		// catch.
		Map datasources = SessionUtil.getAllDataSources();
        it = datasources.keySet().iterator();
        while (it.hasNext()) {
            strs = it.next().split("#");
	        // A region code that appears with several years keeps only the year of the key met
	        // last, and key order follows the data source map's iteration, so which year survives
	        // depends on that map.
	        sourceMap.put(strs[0], strs[1]);
	        rgcodeList.add(strs[0]);
	        setYearList.add(strs[1]);
        }
        
       StringBuilder sql = new StringBuilder();
       // Each region code and year is quoted and joined into IN lists, with flag deciding whether
       // a comma is written first; codes A and B yield chr_code in ('A','B'). With no data sources
       // both lists come out empty.
       sql.append("" +
       	" select t.chr_name,t.chr_code,t.set_year from MA_ELE_RG t where  chr_code in (");
       	boolean flag = true;
    	for(int i=0;i<rgcodeList.size();i++){
	        if(flag){
	        	sql.append("'"+rgcodeList.get(i)+"'");
	        	flag =false;
	        }else{
	        	sql.append(","+"'"+rgcodeList.get(i)+"'");
	        }
        }
        flag = true;
        sql.append(") and set_year in (");
        for(int i=0;i<setYearList.size();i++){
	        if(flag){
	        	sql.append("'"+setYearList.get(i)+"'");
	        	flag =false;
	        }else{
	        	sql.append(","+"'"+setYearList.get(i)+"'");
	        }
        }
        sql.append(")");
        // All values are already written into the SQL text, so no bind parameters are passed.
        List<HashMap<String, Object>> list = generalDAO.findBySql(sql.toString(),null);
        HashMap<String, Object> temp,temp2;
        // The same list object is stored here and later under "rg_code", so the duplicate removal
        // below also changes what "OriginName" holds.
        sourceMap.put("OriginName", list);
        
        // Keeps the first row for each chr_code; after a removal j is stepped back so the element
        // shifted into slot j is checked too. Example: codes [A,B,A,A] → at i=0 the A at index 2
        // is removed, j returns to 2, the A now there is removed, leaving [A,B].
        for(int i=0;i<list.size()-1;i++){
        	temp = (HashMap<String, Object>) list.get(i);
        	for(int j=i+1;j<list.size();j++){
        		temp2 = (HashMap<String, Object>) list.get(j);
        		if(temp.get("chr_code").equals(temp2.get("chr_code"))){
        			list.remove(j);
        			j--;
        		}
        	}
        }
        
        // Same in-place first-occurrence de-duplication on the year list: ["2019","2020","2019"]
        // becomes ["2019","2020"].
        for(int i=0;i<setYearList.size()-1;i++){
        	for(int j=i+1;j<setYearList.size();j++){
        		if(setYearList.get(i).equals(setYearList.get(j))){
        			setYearList.remove(j);
        			j--;
        		}
        	}
        }
        
        map.put("rgset_relation", sourceMap);
        map.put("rg_code", list);
        map.put("set_year", setYearList);
		return map;
	}
	
	/**
	 * Reports which systems the token's user is assigned in ap_usersystem: flag "-1" for user code
	 * "999999999" without any query, "0" when no row exists, and "1" with the row's system names.
	 */
	public Map<String, Object> userSystemCheck(HttpServletRequest req, HttpServletResponse resp){
		Map<String,Object> map = new HashMap<String,Object>();
		
		String tokenId = req.getParameter("tokenid");
		UserDTO userdtoDF = (UserDTO) SessionManage.getUser(tokenId);
		// The user comes straight from SessionManage instead of the startup-mode branches used
		// elsewhere, so this method does not depend on starttype.
		String userCode = userdtoDF.getUser_code();
		//跳过admin
		if(null != userCode && userCode.equals("999999999")){
			map.put("flag", "-1");
			map.put("system", null);	
			return map;
		}
		
		StringBuilder sql = new StringBuilder();
		sql.append(" select au.link_id link_id, au.system_name system_name, au.user_code user_code from ap_usersystem au ");
		sql.append(" where au.user_code=? ");
		// user_code is bound as a parameter; one user may have several rows, but only the first
		// one returned is read below.
		List<Map<String, Object>> userSystems = generalDAO.findBySql(sql.toString(), new String[]{userCode});
		
		if(userSystems.size() == 0){
			map.put("flag", "0");
			map.put("system", null);	
			return map;
		}else{
			String systemName = (String) userSystems.get(0).get("system_name");
			// system_name holds names separated by ";": "A;B" becomes ["A","B"] under "system".
			String[] systems = systemName.split(";");
			map.put("flag", "1");
			map.put("system", systems);	
		}
		
		return map;
	}
	
	/**
	 * 
		* @Title: initIndex 
		* @Description: TODO(获取个人信息、所属年度、地区、所属单位、用户拥有角色、当前选中角色地址、公共参数等信息) 
		* @param req
		* @param resp
		* @return
		* @throws Exception 
		* @return Map<String,Object>
	 * @throws Exception 
	 */
	public Map<String, Object> initIndex(HttpServletRequest req, HttpServletResponse resp) throws Exception {
		// Assembles the home page state for the token's user and installs user_context as the
		// session user context at the end. Any exception in the chosen branch ends the call with
		// msg "tokenid_passed" instead of tokenid and publicParam, though roleList or dashboardUrl
		// may already have been put.
		HttpServletRequestWrapper2 req2 = new HttpServletRequestWrapper2(req);
		Map<String,Object> map = new HashMap<String,Object>();
		String tokenId = req.getParameter("tokenid");
		String caroleGuid = req2.getParameter("caroleguid");
		String agencyCode = req2.getParameter("agencyCode");
		String userSysId = req.getParameter("userSysId");
		// A non-blank userSysId always gets ",001" appended, e.g. "105" → "105,001", so the "df"
		// role filter below always admits user_sys_id "001" alongside the requested ones.
		if(!StringUtils.isBlank(userSysId)){
			userSysId += ",001";
		}
		SysUserRoleRule roleDto = null;
		PublicParam publicParam = null;
		String roleGuid = "";
		String roleName = "";
		String roleCode = "";
		// Raw map filled by whichever branch runs; the sv* keys feed PublicParam, the lowercase
		// keys are added after PublicParam is built, and the whole map is set as the session
		// context after the try block.
		HashMap user_context = new HashMap();
		List<SysUserRoleRule> _roleList = new ArrayList<SysUserRoleRule>();
		PortalServiceUtil portalServiceUtil = new PortalServiceUtil();
		
		starttype = getStarttype();
		
		try{
			/*** FASP2.0启动模式 V2.0***/
			if("fasp2.0".equals(starttype)){
				iUserSyncManager = (IUserSyncManager)ServiceFactory.getBean("fasp.ca.UserSyncManager");
				UserInfo uinfo = iUserSyncManager.getUser(tokenId);
				gov.mof.fasp2.ca.user.dto.UserDTO userdto = uinfo.getUser();
				List<SysUserRoleRule> roleList = roleDfService.queryRolesByUserId(userdto.getGuid());
				// After this copy loop roleDto holds the last role of the list, or null when there
				// are none; it changes only if caroleguid matches a role below. Its ROLE_NAME and
				// USER_SYS_ID later fill svRoleName and svUserSysId, and a null roleDto makes
				// those calls throw, which the catch reports as "tokenid_passed".
				for(Object r: roleList){
					roleDto = (SysUserRoleRule) r;
					_roleList.add(roleDto);
				}
				map.put("roleList", _roleList);
				// A non-empty caroleguid is taken as roleGuid as given, whether or not it belongs
				// to the user; without it the first role's id is chosen, and an empty role list
				// leaves roleGuid "".
				if(!"".equals(caroleGuid) && null != caroleGuid){
					roleGuid = caroleGuid ;
					for(SysUserRoleRule _r: _roleList){
						if(roleGuid.equals(_r.getROLE_ID())){
							roleDto = _r;
							break;
						}
					}
				}else{
					if(_roleList != null && _roleList.size()>0){
						roleGuid = _roleList.get(0).getROLE_ID();
					}
				}
				// Example: a role whose page is "/p.html" and token T give "/p.html?tokenid=T".
				map.put("dashboardUrl", portalServiceUtil.getRolePageUrl(roleGuid)+"?tokenid="+tokenId);
				// When the parameter map's menu_type is "1" this fixed dashboard replaces the role
				// page, still carrying the token.
				if("1".equals((String)SessionUtil.getParaMap().get("menu_type"))){
					map.put("dashboardUrl", "/df/portal/admin/index/dashboardYWPZ2.html?tokenid="+tokenId);
				}
				String agencyName = "";
				String elename = "";
				StringBuilder agencySql = new StringBuilder("");
				// Usertype picks the dictionary element and filter: 0 → AGENCY filtered by the
				// user's agency id, 1 → MB filtered by the division id; -1, 3 and any other value
				// leave elename blank, which skips the agency lookup.
				if(userdto.getUsertype()!= -1){
					if(userdto.getUsertype() == 0){
						elename = "AGENCY";
						// The id is written into the extra condition text handed to findEleValues,
						// not bound as a parameter.
						agencySql.append("and chr_id ='"+userdto.getAgency()+"' ");
					}else if(userdto.getUsertype() == 1){
						elename = "MB";
						agencySql.append("and chr_id ='"+userdto.getDivision()+"' ");
					}else if(userdto.getUsertype() == 3){
					}
				}
				// 将 有数据权限的单位返回给前端 用于显示单位主管等单位维度区分的权限角色关联到具体单位
				if(StringUtils.isNotBlank(elename)){
					// Region and year are put into the session context before findEleValues runs;
					// the full context is set again after the try block.
					user_context.put("svRgCode", userdto.getProvince());
					user_context.put("svSetYear", String.valueOf(userdto.getYear()));
					SessionUtil.getUserInfoContext().setContext(user_context);
					List<Map> agencyList =  iDictionary.findEleValues(elename, null, null, true, null, null, agencySql.toString());
					// The agency name starts as the first row's; a given agencyCode that matches a
					// row's chr_code takes that row's name, one that matches nothing keeps the
					// requested code with the first row's name, and a blank agencyCode takes the
					// first row's code. Example rows (C1,N1),(C2,N2): agencyCode C2 → C2/N2, blank
					// → C1/N1.
					agencyName = agencyList.size() > 0 ? agencyList.get(0).get("chr_name").toString() : "";
					if(!StringUtils.isBlank(agencyCode)){
						for(Object o: agencyList){
							if(agencyCode.equals(((Map)o).get("chr_code").toString())){
								agencyName = ((Map)o).get("chr_name").toString();
								break;
							}
						}
					}else{
						agencyCode = agencyList.size() > 0 ? agencyList.get(0).get("chr_code").toString() : "";
					}
					map.put("elename", elename);
					map.put("agencyList", agencyList);
				}
				// 设置前台引用的公共参数
				user_context.put("svFiscalPeriod", "");
				// Keys starting with "sv" are the public parameters passed to PublicParam; fiscal
				// period, menu id, region name and role code are left empty in this mode.
				user_context.put("svMenuId", "");
				user_context.put("svRgCode", userdto.getProvince());
				user_context.put("svRgName", "");
				user_context.put("svRoleCode", "");
				user_context.put("svRoleId", roleGuid);
				user_context.put("svRoleName", roleDto.getROLE_NAME());
				user_context.put("svUserSysId", roleDto.getUSER_SYS_ID());
				user_context.put("svSetYear", String.valueOf(userdto.getYear()));
				user_context.put("svTransDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
				user_context.put("svUserCode", userdto.getCode());
				user_context.put("svUserId", userdto.getGuid());
				user_context.put("svUserName", userdto.getName());
				user_context.put("svAgencyCode", agencyCode);
				user_context.put("svAgencyName", agencyName);
				user_context.put("svAgencyId", userdto.getAgency());
				user_context.put("svDivision", userdto.getDivision());
				user_context.put("svUserType", userdto.getUsertype());
				publicParam = new PublicParam(user_context);
				// These lowercase keys repeat user, region and year values for readers of the
				// session context; sys_id is "df" in both startup modes.
				user_context.put("user_id", userdto.getGuid());
				user_context.put("user_name", userdto.getName());
				user_context.put("user_code", userdto.getCode());
				user_context.put("rg_code", userdto.getProvince());
				user_context.put("sys_id", "df");
				user_context.put("set_year", String.valueOf(userdto.getYear()));
				
			}else if("df".equals(starttype)) {
				/*** DF启动模式 ***/
				UserDTO userdtoDF = (UserDTO) iUserSync.getUser(tokenId);
				// In "df" mode the roles for the selector come straight from roleDfService, while
				// the chosen role and roleUserSysIdList come from the sys_role query built next.
				List<SysUserRoleRule> roleListTemp = roleDfService.queryRolesByUserId(userdtoDF.getUser_id());
				/*统一登录*/
				map.put("roleList", roleListTemp);
				StringBuilder roleUserSysIdSql = new StringBuilder();
				// The role condition lists each of the user's roles joined by " or ", the counter
				// keeping an " or " off the last one: roles R1 and R2 give ( t.role_id='R1'  or
				// t.role_id='R2' ). Role ids are written into the text.
				roleUserSysIdSql.append("select t.user_sys_id, t.role_id, t.role_code,t.role_name from sys_role t where ( ");
        		Integer roleListLength = roleListTemp.size();
        		Integer roleListCounter = 0;
        		for(Object role: roleListTemp){
        			SysUserRoleRule _role = (SysUserRoleRule) role;
            		roleUserSysIdSql.append(" t.role_id='"+_role.getROLE_ID()+"' ");
            		if(roleListCounter < roleListLength-1){
            			roleUserSysIdSql.append(" or ");
            		}
            		roleListCounter ++ ;
        		}
        		roleUserSysIdSql.append(") ");
        		if(!StringUtils.isBlank(userSysId)){
        			// replaceAll turns every comma-separated value into a placeholder, so
        			// "105,001" becomes "?,?", and the same string split on commas supplies the
        			// bound values in the matching order.
        			roleUserSysIdSql.append(" and t.user_sys_id in ("+userSysId.replaceAll("[^,]+", "?")+") ");
        		}
        		// Rows come back in role_code order, which decides which role is chosen first when
        		// no caroleguid is given.
        		roleUserSysIdSql.append(" order by role_code ");
        		List<Map<String, Object>> roleList = generalDAO.findBySql(roleUserSysIdSql.toString(), StringUtils.isBlank(userSysId) ? new Object[0] : userSysId.split(","));
        		// A JSON copy of the rows is read for column values by name, while the original
        		// roleList is what the page receives.
        		JSONArray roleListJsonArray = JSONArray.fromObject(roleList);
        		JSONObject jo1 = null;
        		// Counter for the role pick below: with no caroleguid the first row is taken, with
        		// one the row whose role_id equals it; the counter turns 1 after the pick so later
        		// rows are ignored. If caroleguid matches no row, roleGuid and roleName stay "".
        		// Only the branch without userSysId also records roleCode.
        		Integer roleListJsonArrayCount = 0;
        		
        		/*按模块隐藏角色*/  
        		for(int i=0;i<roleListJsonArray.size();i++){
        			jo1 = roleListJsonArray.getJSONObject(i);
        			String _userSysId = jo1.getString("user_sys_id");
           			String _roleId = jo1.getString("role_id");
        			if(!StringUtils.isBlank(userSysId)){
        				// The allowed ids are split again for each row, and a row's user_sys_id
        				// must be among them before that row can be chosen.
        				String[] userSysIds = userSysId.split(",");
        				if(!isArrContains(userSysIds, _userSysId)){
        					roleList.remove(roleList);
        				}else{
        					/*动态写法*/
        					if(roleListJsonArrayCount == 0){
        						if(!"".equals(caroleGuid) && null != caroleGuid){
        							if (caroleGuid.equals(_roleId)) {
        								roleGuid = caroleGuid ;
        								roleName = jo1.getString("role_name");
        								roleListJsonArrayCount ++ ;
        							}
        						}else{
        							roleGuid = jo1.getString("role_id");
        	        				roleName = jo1.getString("role_name");
        	        				roleListJsonArrayCount ++ ;
        						}
        					}
        				}
        			}else{
        				/*动态写法*/
    					if(roleListJsonArrayCount == 0){
    						if(!"".equals(caroleGuid) && null != caroleGuid){
    							if (caroleGuid.equals(_roleId)) {
    								roleGuid = caroleGuid ;
    								roleName = jo1.getString("role_name");
    								roleCode = jo1.getString("role_code");
    								roleListJsonArrayCount ++ ;
    							}
    						}else{
    							roleGuid = jo1.getString("role_id");
    	        				roleName = jo1.getString("role_name");
    	        				roleCode = jo1.getString("role_code");
    	        				roleListJsonArrayCount ++ ;
    						}
    					}
        			}
        		}
        		//返回隐藏模块后管理员剩余角色
        		map.put("roleUserSysIdList", roleList);
				// Dashboard for the chosen role, with the token appended as in the other mode.
				map.put("dashboardUrl", portalServiceUtil.getRolePageUrl(roleGuid)+"?tokenid="+tokenId);
				String agencyName = "";
				String elename = "";
				// belong_type chooses the element: "001" skips the lookup, "002" → AGENCY and
				// "007" → MB, both filtered by belong_org; "003" and any other value also skip it.
				StringBuilder agencySql = new StringBuilder("");
				// 001 中央  002 部门   003 地区 
				if(!userdtoDF.getBelong_type().equals("001")){
					if(userdtoDF.getBelong_type().equals("002")){
						elename = "AGENCY";
						agencySql.append("and chr_id ='"+userdtoDF.getBelong_org()+"' ");
					}else if(userdtoDF.getBelong_type().equals("007")){
						elename = "MB";
						agencySql.append("and chr_id ='"+userdtoDF.getBelong_org()+"' ");
					}else if(userdtoDF.getBelong_type().equals("003")){
					}
				}
				// 将 有数据权限的单位返回给前端 用于显示单位主管等单位维度区分的权限角色关联到具体单位
				if(StringUtils.isNotBlank(elename)){
					// Same region and year pre-set and agency resolution as in the "fasp2.0"
					// branch, using rg_code and set_year from the "df" user.
					user_context.put("svRgCode", userdtoDF.getRg_code());
					user_context.put("svSetYear", String.valueOf(userdtoDF.getSet_year()));
					SessionUtil.getUserInfoContext().setContext(user_context);
					List<Map> agencyList =  iDictionary.findEleValues(elename, null, null, true, null, null, agencySql.toString());
					agencyName = agencyList.size() > 0 ? agencyList.get(0).get("chr_name").toString() : "";
					if(!StringUtils.isBlank(agencyCode)){
						for(Object o: agencyList){
							if(agencyCode.equals(((Map)o).get("chr_code").toString())){
								agencyName = ((Map)o).get("chr_name").toString();
								break;
							}
						}
					}else{
						agencyCode = agencyList.size() > 0 ? agencyList.get(0).get("chr_code").toString() : "";
					}
					map.put("elename", elename);
					map.put("agencyList", agencyList);
				}
				// 设置前台引用的公共参数
				user_context.put("svFiscalPeriod", "");
				user_context.put("svMenuId", "");
				user_context.put("svRgCode", userdtoDF.getRg_code());
				user_context.put("svRgName", "");
				// svRoleCode is filled only when no userSysId was sent, as only that branch of the
				// loop records roleCode; svDivision is empty and svBelongOrg is added in this mode
				// only.
				user_context.put("svRoleCode", roleCode);
				user_context.put("svRoleId", roleGuid);
				user_context.put("svRoleName", roleName);
				user_context.put("svSetYear", String.valueOf(userdtoDF.getSet_year()));
				user_context.put("svTransDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
				user_context.put("svUserCode", userdtoDF.getUser_code());
				user_context.put("svUserId", userdtoDF.getUser_id());
				user_context.put("svUserName", userdtoDF.getUser_name());
				user_context.put("svAgencyCode", agencyCode);
				user_context.put("svAgencyName", agencyName);
				user_context.put("svDivision", "");
				user_context.put("svBelongOrg", userdtoDF.getBelong_org());
				user_context.put("svUserType", userdtoDF.getBelong_type());
				publicParam = new PublicParam(user_context);
				user_context.put("user_id", userdtoDF.getUser_id());
				user_context.put("user_name", userdtoDF.getUser_name());
				user_context.put("user_code", userdtoDF.getUser_code());
				user_context.put("rg_code", userdtoDF.getRg_code());
				user_context.put("sys_id", "df");
				user_context.put("set_year", String.valueOf(userdtoDF.getSet_year()));
				// Same menu_type override as in the other branch, applied here after the context
				// has been filled.
				if("1".equals((String)SessionUtil.getParaMap().get("menu_type"))){
					map.put("dashboardUrl", "/df/portal/admin/index/dashboardYWPZ2.html?tokenid="+tokenId);
				}
				
			}
		}catch(Exception e){
			// Reported to the page as an expired token whatever the actual cause.
			e.printStackTrace();
			map.put("msg", "tokenid_passed");
			return map;
		}
		
		// 切入公共参数
		SessionUtil.getUserInfoContext().setContext(user_context);
		// Reached for both modes and also when starttype matched neither; in that case an empty
		// context has just been installed and publicParam is null.
		map.put("tokenid", tokenId);
		map.put("publicParam", publicParam);
		return map;
	}
	
	
	/**
	 * Resolves the current role much as initIndex does and returns its menu tree under "mapMenu";
	 * any failure is printed and leaves "mapMenu" null.
	 */
	public Map<String, Object> getMenuByRole(HttpServletRequest req, HttpServletResponse resp) {
		HttpServletRequestWrapper2 req2 = new HttpServletRequestWrapper2(req);
		String tokenId = req.getParameter("tokenid");
		String caroleGuid = req2.getParameter("caroleguid");
		Map<String, Object> map = new HashMap<String, Object>();
		List menulist = null;
		SysUserRoleRule roleDto = null;
		String roleGuid = "";
		starttype = getStarttype();
		if("fasp2.0".equals(starttype)){
			gov.mof.fasp2.ca.user.dto.UserDTO userdto = null;
			 try {
				iUserSyncManager = (IUserSyncManager)ServiceFactory.getBean("fasp.ca.UserSyncManager");  		
				UserInfo uinfo = iUserSyncManager.getUser(tokenId);
				userdto = uinfo.getUser();
				List<SysUserRoleRule> roleList = roleDfService.queryRolesByUserId(userdto.getGuid());
				// "select" is the value of the placeholder option that switchRole emits, so
				// choosing it is treated like sending no role and the first role is used.
				if(!"".equals(caroleGuid) && null != caroleGuid  && !"select".equals(caroleGuid)){
					roleGuid = caroleGuid ;
				}else{
					if(roleList != null && roleList.size()>0){
						roleDto = roleList.get(0);
						roleGuid = roleDto.getROLE_ID();
					}
				}
				
				// The where-fragment picks menu guids from FASP_T_CAROLEMENU for the role, joined
				// with FASP_T_CAUSERROLE rows for the same role and the user; roleGuid is bound
				// twice and the user guid once, in that order.
				StringBuilder getMenuSql = new StringBuilder("");
				getMenuSql.append(" guid in ");
				getMenuSql.append(" (select rm.menuguid from FASP_T_CAUSERROLE um ");
				getMenuSql.append(" left join FASP_T_CAROLEMENU rm "); 
				getMenuSql.append(" on um.roleguid= ? ");
				getMenuSql.append(" where rm.roleguid= ? ");
				getMenuSql.append(" and um.userguid=?) ");
				getMenuSql.append(" order by menuorder");
				menulist = iMenuService.getMenusTreeByWhereSql(getMenuSql.toString(), new Object[]{roleGuid, roleGuid, userdto.getGuid()});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if("df".equals(starttype)) {
			try {
				UserDTO userdtoDF = (UserDTO) iUserSync.getUser(tokenId);
				List<SysUserRoleRule> roleList = roleDfService.queryRolesByUserId(userdtoDF.getUser_id());
				if(!"".equals(caroleGuid) && null != caroleGuid && !"select".equals(caroleGuid)){
					// In "df" mode a caroleguid is accepted only if it is one of the user's roles;
					// otherwise roleGuid stays "" and getMenus is asked for that. The "fasp2.0"
					// branch takes caroleguid without this check.
					for (SysUserRoleRule r : roleList) {
						if (caroleGuid.equals(r.getROLE_ID())) {
							roleGuid = caroleGuid ;
						}
					}
				}else{
					if(roleList != null && roleList.size()>0){
						roleDto = roleList.get(0);
						roleGuid = roleDto.getROLE_ID();
					}
				}
				menulist = RoleService.getMenus(roleGuid);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		map.put("mapMenu", menulist);
		return map;
	}
	
	/**
	 * 超链接角色工具 菜单
	 * @param req
	 * @param resp
	 * @return
	 */
	public Map<String, Object> getPortalSettingMenu(HttpServletRequest req, HttpServletResponse resp){
		
		Map<String, Object> map = new HashMap<String, Object>();
		// Lists the hyperlink entries configured for one role and one page portlet, in link_order;
		// through the joins the portlet must also sit on a page linked to that role.
		String roleId = req.getParameter("roleId");
		String pgPletId = req.getParameter("pgPletId");
		StringBuilder sql = new StringBuilder();
		sql.append(" select alp.menu_id as menu_id,alp.link_title as link_name,alp.link_url as link_url,alp.link_type as link_type ");
		sql.append(" from ap_link_portlet alp ");
		sql.append(" left join ap_role_page arp on alp.role_id = arp.role_id ");
		sql.append(" left join ap_page_portlet app on arp.page_id = app.page_id ");
		sql.append(" where alp.role_id=? ");
		sql.append(" and alp.pg_plet_id = app.id ");
		sql.append(" and app.id=? ");
		sql.append(" order by alp.link_order ");
		List<Map<String, Object>> list = generalDAO.findBySql(sql.toString(), new String[]{roleId, pgPletId});
		map.put("settingMenu", list);
		return map;
	}
	
	/**
	 * 修改密码
	 * @param req
	 * @param resp
	 * @return
	 */
	public Map<String, Object> registerPwd(HttpServletRequest req, HttpServletResponse resp){
		// Changes the password only when the stored password equals oldpasswd and passwd equals
		// passwd2; a mismatch in either, a failed change, a missing parameter or any exception all
		// yield the same "original password wrong" message.
		HttpServletRequestWrapper2 req2 = new HttpServletRequestWrapper2(req);
		Map<String,Object> map = new HashMap<String,Object>();
		String tokenId = req.getParameter("tokenid");
		String oldpasswd = req.getParameter("oldpasswd");
		String passwd = req.getParameter("passwd");
		String passwd2 = req.getParameter("passwd2");
		String setYear = req2.getParameter("setYear");
		boolean changePasswordById = false;
		try{
			starttype = getStarttype();
			if("fasp2.0".equals(starttype)){
				iUserSyncManager = (IUserSyncManager)ServiceFactory.getBean("fasp.ca.UserSyncManager");  		
				UserInfo uinfo = iUserSyncManager.getUser(tokenId);
				gov.mof.fasp2.ca.user.dto.UserDTO userdto = uinfo.getUser();
				// The stored password is compared as text with String.equals; the new value goes
				// to changePasswordById with the request's setYear, through iUserSync in both
				// modes.
				if(userdto.getPassword().equals(oldpasswd) && passwd.equals(passwd2)){
					changePasswordById = iUserSync.changePasswordById(userdto.getGuid(), passwd, setYear);
				}
			}else if("df".equals(starttype)){
				UserDTO userdtoDF = (UserDTO) iUserSync.getUser(tokenId);
				if(userdtoDF.getPassword().equals(oldpasswd) && passwd.equals(passwd2)){
					changePasswordById = iUserSync.changePasswordById(userdtoDF.getUser_id(), passwd, setYear);
				}
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		if(changePasswordById){
			map.put("msg", "密码修改成功，请重新登录");
		}else {
			map.put("msg", "原始密码输入错误");
		}
		
		
		return map;
	}
	
	/**
	 * Returns null for every request.
	 */
	public Map<String, Object> registerPwdWrongRecord(HttpServletRequest req, HttpServletResponse resp){
		
		Map<String,Object> map = new HashMap<String,Object>();
		String tokenId = req.getParameter("tokenid");
		return null;
	}
	
	/**
	 * 切换角色
	 * @param req
	 * @param resp
	 * @return
	 */
	public Map<String, Object> switchRole(HttpServletRequest req, HttpServletResponse resp){
		// Lists the token user's roles: with index "2" as HTML option tags under "html", led by a
		// "select" placeholder, otherwise as a plain list under "rlist". Exceptions, including a
		// starttype that matches neither mode and so leaves roleList null, are printed and give an
		// empty map.
		Map<String,Object> map = new HashMap<String,Object>();
		String tokenId = req.getParameter("tokenid");
		String indexNum = req.getParameter("index");
		StringBuilder html = new StringBuilder("");
		List<SysUserRoleRule> roleList = null;
		
		try{
			starttype = getStarttype();
			if("fasp2.0".equals(starttype)){
				iUserSyncManager = (IUserSyncManager)ServiceFactory.getBean("fasp.ca.UserSyncManager");  		
				UserInfo uinfo = iUserSyncManager.getUser(tokenId);
				gov.mof.fasp2.ca.user.dto.UserDTO userdto = uinfo.getUser();
				String guid = userdto.getGuid();
				roleList = roleDfService.queryRolesByUserId(guid);
			}else if("df".equals(starttype)) {
				UserDTO userdtoDF = (UserDTO) iUserSync.getUser(tokenId);
				String guid = userdtoDF.getUser_id();
				roleList = roleDfService.queryRolesByUserId(guid);
				
			}
			if(null != indexNum && indexNum.equals("2")){
				html.append("<option value='select' selected='selected'>请选择要切换的角色</option>");
				for(Object obj:roleList){
					SysUserRoleRule sysUserRoleRule = (SysUserRoleRule)obj;
					html.append("<option value='"+sysUserRoleRule.getROLE_ID()+"'>"+sysUserRoleRule.getROLE_NAME()+"</option>");
				}
				map.put("html", html.toString());
			}else{
				List<SysUserRoleRule> rlist = new ArrayList<SysUserRoleRule>();
				for(Object obj:roleList){
					SysUserRoleRule sysUserRoleRule = (SysUserRoleRule)obj;
					rlist.add(sysUserRoleRule);
				}
				map.put("rlist", rlist);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return map;
	}
	
	/**
	 *  切换角色-选定当前用户
	 */
	public Map<String, Object> switchRoleConfirm(HttpServletRequest req, HttpServletResponse resp){
		// Replaces the token's session with a new one and returns the new token under "tokenid".
		// In "fasp2.0" mode the user logs in again with the code and password held in the old
		// session, the old session is destroyed and doLogin issues the token; in "df" mode the
		// session user is read, the session destroyed and createSession issues the token.
		Map<String,Object> map = new HashMap<String,Object>();
		String tokenId = req.getParameter("tokenid");
		String roleId = req.getParameter("roleid");
		try {
			starttype = getStarttype();
			
			if("fasp2.0".equals(starttype)){
				gov.mof.fasp2.ca.user.dto.UserDTO userdto = null;
					iUserSyncManager = (IUserSyncManager)ServiceFactory.getBean("fasp.ca.UserSyncManager");  		
					UserInfo uinfo = iUserSyncManager.getUser(tokenId);
					gov.mof.fasp2.ca.user.dto.UserDTO userdtoFromSession = uinfo.getUser();
					userservice = (IUserService) ServiceFactory.getBean("fasp2.ca.user.service");
					// The user details are fetched before the old session is destroyed, so the new
					// login still has them.
					userdto = userservice.login(userdtoFromSession.getCode(), userdtoFromSession.getPassword(), 0, null);
					String province = userdto.getProvince();
					int year = userdto.getYear();
					SessionManage.destroyedFaspSession(tokenId);
					tokenId = iUserSyncManager.doLogin(userdto, year, province);
					SessionManage.createFaspSession(req, resp, starttype, tokenId, tokenId);
			}else if("df".equals(starttype)){
				UserDTO userdtoDFFromSession = (UserDTO) SessionManage.getUser(tokenId);
				SessionManage.destroyedSession(req, resp);
				userdtoDFFromSession.getRg_code();
				userdtoDFFromSession.getSet_year();
				tokenId = SessionManage.createSession(req,resp,starttype,userdtoDFFromSession);
			}
		} catch (AppException e) {
			// Only AppException is caught; other exceptions propagate. When it is caught, the map
			// carries whichever token was last assigned, the old one if the failure came before
			// the new login.
			e.printStackTrace();
		}

		map.put("tokenid", tokenId);
		return map;
	}
	
	/**
	 * Returns an empty map in every mode; both startup branches do nothing.
	 */
	public Map<String, Object> switchAgencyConfirm(HttpServletRequest req, HttpServletResponse resp){
		Map<String,Object> map = new HashMap<String,Object>();
		
		try {
			starttype = getStarttype();
			if("fasp2.0".equals(starttype)){
				
			}else if("df".equals(starttype)){
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		return map;
	}
	
	/**
	 * Returns AP_LINK rows tied through AP_LINK_PORTLET where each of emp_code, role_id and
	 * co_code is either "*" or the given value, ordered by ord_index. coCode is always "" here, so
	 * userid and roleid are the only request-driven filters.
	 */
	public Map<String, Object> getCommonOperation(HttpServletRequest req, HttpServletResponse resp){
		
		HttpServletRequestWrapper2 req2 = new HttpServletRequestWrapper2(req);
		Map<String,Object> map = new HashMap<String,Object>();
		String userId = req2.getParameter("userid");
		String roleId = req2.getParameter("roleid");
		String coCode = "";
		
		StringBuilder sql = new StringBuilder();
		sql.append("select * from AP_LINK al where al.guid in ");
		sql.append("(select alp.link_guid from AP_LINK_PORTLET alp ");
		sql.append("where (alp.emp_code = '*' OR alp.emp_code = ?) "); 
		sql.append("and (alp.role_id = '*' OR alp.role_id = ?) ");
		sql.append("and (alp.co_code = '*' OR alp.co_code = ?)) ");
		sql.append("ORDER BY al.ord_index ");
		List<Map<String,Object>> ApLinkBeanList = generalDAO.findBySql(sql.toString(), new String[]{userId,roleId,coCode});
		map.put("commonOperation", ApLinkBeanList);
		return map;
	}
	
	public Map<String, Object> getAllCommonOperation(HttpServletRequest req, HttpServletResponse resp){
		
		HttpServletRequestWrapper2 req2 = new HttpServletRequestWrapper2(req);
		Map<String,Object> map = new HashMap<String,Object>();
		String userId = req2.getParameter("userid");
		String roleId = req2.getParameter("roleid");
		
		StringBuilder sqlFindAllCommonOperation = new StringBuilder();
		sqlFindAllCommonOperation.append("");

		List<Map<String,Object>> allCommonOperation = generalDAO.findBySql(sqlFindAllCommonOperation.toString());
		map.put("commonOperation", allCommonOperation);
		return map;
	}
	
	/**
	 * Adds a common link in two steps: insert the AP_LINK row, find the new row's guid through a
	 * timestamp marker stored in its URL, then insert the AP_LINK_PORTLET row that ties it to the
	 * user and role. The result holds "executeBySql" (rows from the first insert) and, on success,
	 * "guidFromApLink".
	 */
	public Map<String, Object> addToCommonOperation(HttpServletRequest req, HttpServletResponse resp){
		
		HttpServletRequestWrapper2 req2 = new HttpServletRequestWrapper2(req);
		Map<String,Object> map = new HashMap<String,Object>();
		String link_title = req.getParameter("link_title");
		String link_url = req2.getParameter("link_url");
		String menu_guid = req2.getParameter("menu_guid");
		String link_img = req2.getParameter("link_img");
		String user_guid = req2.getParameter("user_guid");
		String role_guid = req2.getParameter("role_guid");
		
		StringBuilder sqlInsertApLink = new StringBuilder();
		sqlInsertApLink.append("insert into AP_LINK ");
		sqlInsertApLink.append("(LINK_TITLE,LINK_URL,MENU_ID,LINK_IMG,ORD_INDEX,LINK_TYPE,CREATE_USER,CREATE_TIME) ");			
		// Seven placeholders for the first seven columns; CREATE_TIME comes from sysdate.
		sqlInsertApLink.append("values (?,?,?,?,?,?,?,sysdate) ");

		Object[] sqlInsertApLinkParams = new Object[7];
		sqlInsertApLinkParams[0] = link_title;
		String currentTimeMillis = String.valueOf(System.currentTimeMillis());
		// The marker goes after "?" or "&" depending on whether the URL already has a query:
		// "a.html" → "a.html?oraclesymple=<millis>", "a.html?x=1" →
		// "a.html?x=1&oraclesymple=<millis>". With no link_url the marker is not stored, so the
		// lookup after the insert cannot find the row through it.
		if(!"".equals(link_url) && null != link_url){
			if(link_url.contains("?")){
				sqlInsertApLinkParams[1] = link_url + "&oraclesymple=" + currentTimeMillis;
			}else{
				sqlInsertApLinkParams[1] = link_url + "?oraclesymple=" + currentTimeMillis;
			}
		}else{
			sqlInsertApLinkParams[1] = "";
		}
		sqlInsertApLinkParams[2] = menu_guid;
		sqlInsertApLinkParams[3] = link_img;
		// ORD_INDEX and LINK_TYPE are both set to 0 for every added link.
		sqlInsertApLinkParams[4] = 0;
		sqlInsertApLinkParams[5] = 0;
		sqlInsertApLinkParams[6] = user_guid;

		try {
			int executeBySql = 0;
			executeBySql = generalDAO.executeBySql(sqlInsertApLink.toString(), sqlInsertApLinkParams);
			// 插入成功后，按时间戳标记查回新链接的guid
			if(1 == executeBySql){
				// The lookup and portlet insert run only when exactly one AP_LINK row was
				// inserted.
				StringBuilder sqlFindGuidFromApLink = new StringBuilder();
				// The marker is written into the LIKE pattern while MENU_ID is bound; if two rows
				// match, as with two adds for one menu in the same millisecond, the loop keeps the
				// first row returned.
				sqlFindGuidFromApLink.append("select guid from AP_LINK where LINK_URL LIKE '%oraclesymple="+ currentTimeMillis +"%' AND MENU_ID=? ");
				List<Map<String,Object>> sqlFindGuidFromApLinkGuid = generalDAO.findBySql(sqlFindGuidFromApLink.toString(), new String[]{menu_guid});
				String guidFromApLink = "";
				for(Object guid: sqlFindGuidFromApLinkGuid){
					guidFromApLink = (String) ((Map)guid).get("guid");
					break;
				}
				StringBuilder sqlInsertApLinkPortlet = new StringBuilder();
				sqlInsertApLinkPortlet.append("insert into AP_LINK_PORTLET ");
				sqlInsertApLinkPortlet.append("(PG_PLET_ID,LINK_GUID,MENU_ID,EMP_CODE,ROLE_ID,CO_CODE,PUB_USER,PUB_TIME) ");
				sqlInsertApLinkPortlet.append("values (?,?,?,?,?,?,?,sysdate) ");
				Object[] sqlInsertApLinkPortletParams = new Object[7];
				// PG_PLET_ID is fixed to "CZB2.0" and CO_CODE to "*", so getCommonOperation finds
				// the link for this user and role; EMP_CODE and PUB_USER both take user_guid.
				sqlInsertApLinkPortletParams[0] = "CZB2.0";
				sqlInsertApLinkPortletParams[1] = guidFromApLink;
				sqlInsertApLinkPortletParams[2] = menu_guid;
				sqlInsertApLinkPortletParams[3] = user_guid;
				sqlInsertApLinkPortletParams[4] = role_guid;
				sqlInsertApLinkPortletParams[5] = "*";
				sqlInsertApLinkPortletParams[6] = user_guid;
				// The count from this second insert is not kept; "executeBySql" reports only the
				// AP_LINK insert.
				generalDAO.executeBySql(sqlInsertApLinkPortlet.toString(), sqlInsertApLinkPortletParams);
				map.put("guidFromApLink", guidFromApLink);
			}
			map.put("executeBySql", executeBySql);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}
	
	/**
	 * Binds params in order to JDBC's 1-based indexes: {a, b} becomes setObject(1, a) and
	 * setObject(2, b); null or empty leaves the statement untouched.
	 */
	protected void setParams(PreparedStatement ps, Object[] params) throws SQLException {
		if (params == null || params.length == 0)
			return;
		for (int i = 1; i <= params.length; i++) {
			Object value = params[i - 1];
			ps.setObject(i, value);
		}
	}
	
	/**
	 * Deletes the AP_LINK row first and then its AP_LINK_PORTLET rows as two separate calls; an
	 * exception in the first skips the second. The returned map is always empty.
	 */
	public Map<String, Object> removeCommonOperation(HttpServletRequest req, HttpServletResponse resp){
		
		HttpServletRequestWrapper2 req2 = new HttpServletRequestWrapper2(req);
		Map<String,Object> map = new HashMap<String,Object>();
		String guidFromApLink = req2.getParameter("guidFromApLink");

		StringBuilder sqlDeleteApLink = new StringBuilder();
		sqlDeleteApLink.append("delete from AP_LINK where guid=? ");
		StringBuilder sqlDeleteApLinkPortlet = new StringBuilder();
		sqlDeleteApLinkPortlet.append("delete from AP_LINK_PORTLET where link_guid=? ");
		try {
			generalDAO.executeBySql(sqlDeleteApLink.toString(),new String[]{guidFromApLink});
			generalDAO.executeBySql(sqlDeleteApLinkPortlet.toString(),new String[]{guidFromApLink});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return map;
	}

	//待办事宜
	public Map<String, Object> getDealingThing(HttpServletRequest req, HttpServletResponse resp) {
		// Passes userid, roleid, region and year from the request to messageClient.findAllTasks
		// and returns its rows as "dealingThing"; on failure the key is absent.
		HttpServletRequestWrapper2 req2 = new HttpServletRequestWrapper2(req);
		Map<String, Object> map = new HashMap<String, Object>();
		String tokenid = req2.getParameter("tokenid");
		String UserId = req2.getParameter("userid");
		String RoleId = req2.getParameter("roleid");
		String Region = req2.getParameter("region");
		String setYear = req2.getParameter("year");
		try {
			List<Map<String, Object>> list = messageClient.findAllTasks(UserId,RoleId,Region,setYear).toDataList();
			map.put("dealingThing", list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}
	//待办事宜配置菜单
	public Map<String, Object> getDealingConig(HttpServletRequest req, HttpServletResponse resp) {
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			StringBuilder sql = new StringBuilder();
			// Each configured status code maps an original menu to a target menu; the columns are
			// aliased to the names the page reads.
			sql.append("select TARGET_STATUS_CODE as statusCode,ORI_MENU_ID as oriMenuid,TARGET_MENU_ID as targetMenuid from ap_dealing_config where 1=1");
			List<Map<String, Object>> findBySql = generalDAO.findBySql(sql.toString());
			map.put("dealingConfig", findBySql);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}
	//代办事宜跳转菜单
	public Map<String, Object> getDealingConfigMenu(HttpServletRequest req, HttpServletResponse resp) {
		Map<String, Object> map = new HashMap<String, Object>();
		String menuid = req.getParameter("menuid");
		StringBuilder sql = new StringBuilder();
		// Looks up a single menu by guid, aliasing its id, name and url for the to-do jump.
		sql.append("select guid as tarMenuid,name as tarMenuname,url as tarMenuurl from fasp_t_pubmenu where guid=? ");
		List<Map<String, Object>> findBySql = generalDAO.findBySql(sql.toString(),new String[]{menuid});
		map.put("menu", findBySql);
		return map;
	}
	
	/**
	 * The token's user is loaded, but the returned items are the fixed strings below; "html" holds
	 * the StringBuilder itself, not a String.
	 */
	public Map<String, Object> getUserSetyear(HttpServletRequest req, HttpServletResponse resp) {
		String tokenId = req.getParameter("tokenid");
		Map<String,Object> map = new HashMap<String,Object>();
		UserDTO userdto = (UserDTO)iUserSync.getUser(tokenId);
		StringBuilder html = new StringBuilder();
		html.append("<li><a href='javascript:switchRoleConfirm(&quot;setyear guid&quot;,&quot;switchSetyear&quot;);'>2016</a></li>");
		html.append("<li><a href='javascript:switchRoleConfirm(&quot;setyear guid&quot;,&quot;switchSetyear&quot;);'>2017</a></li>");
		map.put("html", html);
		return map;
	}

	/**
	 * Same shape as getUserSetyear, with one fixed list item.
	 */
	public Map<String, Object> getUserRgcode(HttpServletRequest req, HttpServletResponse resp) {
		String tokenId = req.getParameter("tokenid");
		Map<String,Object> map = new HashMap<String,Object>();
		UserDTO userdto = (UserDTO)iUserSync.getUser(tokenId);
		StringBuilder html = new StringBuilder();
		html.append("<li><a href='javascript:switchRoleConfirm(&quot;rgcode guid&quot;,&quot;switchRgcode&quot;);'>山东</a></li>");
		map.put("html", html);
		return map;
	}
	
	/**
	 * Loads the token's user and returns an empty map.
	 */
	public Map<String, Object> switchRgcodeConfirm(HttpServletRequest req, HttpServletResponse resp) {
		String tokenId = req.getParameter("tokenid");
		Map<String,Object> map = new HashMap<String,Object>();
		UserDTO userdto = (UserDTO)iUserSync.getUser(tokenId);
		return map;
	}
	
	/**
	 * 获取付款进度指标
	* @param req
	* @param resp
	* @return
	 */
	public Map<String, Object> getPayProgress(HttpServletRequest req, HttpServletResponse resp) {
		// Returns an empty map; getBudget and getFundmonitor below do the same.
		Map<String,Object> map = new HashMap<String,Object>();
		return map;
	}

	public Map<String, Object> getBudget(HttpServletRequest req, HttpServletResponse resp) {
		Map<String,Object> map = new HashMap<String,Object>();
		return map;
	}
	
	public Map<String, Object> getFundmonitor(HttpServletRequest req, HttpServletResponse resp) {
		Map<String,Object> map = new HashMap<String,Object>();
		return map;
	}
	
	/**
	 * In "fasp2.0" mode the token is resolved to a user before getUserOrg is called with the
	 * userid request parameter; an exception from either returns the map without "componyList".
	 * "df" mode returns an empty "componyList".
	 */
	public Map<String, Object> getAllCompony(HttpServletRequest req, HttpServletResponse resp) {
		Map<String,Object> map = new HashMap<String,Object>();
		HttpServletRequestWrapper2 req2 = new HttpServletRequestWrapper2(req);
		String tokenId = req.getParameter("tokenid");
		String userId = req2.getParameter("userid");
		starttype = getStarttype();
		List<Map<String, Object>> componyList = new ArrayList<Map<String, Object>>();
		try{
			if("fasp2.0".equals(starttype)){
				iUserSyncManager = (IUserSyncManager)ServiceFactory.getBean("fasp.ca.UserSyncManager");  		
				UserInfo uinfo = iUserSyncManager.getUser(tokenId);
				gov.mof.fasp2.ca.user.dto.UserDTO userdto = uinfo.getUser();
				componyList = iUserSync.getUserOrg(userId);
				
			}else if("df".equals(starttype)) {
				/*** DF启动模式 ***/
				
			}
		}catch(Exception e){
			e.printStackTrace();
			return map;
		}
		map.put("componyList", componyList);
		return map;
	}
	
	/**
	 * 
		* @Title: initBudget 
		* @Description: TODO(获取个人信息、所属年度、地区、所属单位、用户拥有角色、当前选中角色地址、公共参数等信息) 
		* @param req
		* @param resp
		* @return
		* @throws Exception 
		* @return Map<String,Object>
	 * @throws Exception 
	 */
	public Map<String, Object> initBudget(HttpServletRequest req, HttpServletResponse resp) throws Exception {
		// Like initIndex but for the budget portal: the token is checked for timeout first, and in
		// "fasp2.0" mode the dashboard comes from the role's group_type in SYS_LOGIN_CONFIG, while
		// the "df" branch sets no dashboardUrl. Unlike initIndex the result carries no "tokenid"
		// key.
		HttpServletRequestWrapper2 req2 = new HttpServletRequestWrapper2(req);
		Map<String,Object> map = new HashMap<String,Object>();
		String tokenId = req.getParameter("tokenid");
		// A timed-out token ends the call before any lookup, with the same "tokenid_passed"
		// message the catch uses.
		if (SessionManage.sessionTimeOut(tokenId)) {
			map.put("msg", "tokenid_passed");
			return map;
		}
		String caroleGuid = req2.getParameter("caroleguid");
		SysUserRoleRule roleDto = null;
		PublicParam publicParam = null;
		String roleGuid = "";
		HashMap user_context = new HashMap();
		List<SysUserRoleRule> _roleList = new ArrayList<SysUserRoleRule>();
		
		starttype = getStarttype();
		
		try{
			/*** FASP2.0启动模式 V2.0***/
			if("fasp2.0".equals(starttype)){
				iUserSyncManager = (IUserSyncManager)ServiceFactory.getBean("fasp.ca.UserSyncManager");
				UserInfo uinfo = iUserSyncManager.getUser(tokenId);
				gov.mof.fasp2.ca.user.dto.UserDTO userdto = uinfo.getUser();
				List<SysUserRoleRule> roleList = roleDfService.queryRolesByUserId(userdto.getGuid());
				// As in initIndex, roleDto is the last role after this loop unless caroleguid
				// matches one; its ROLE_NAME fills svRoleName.
				for(Object r: roleList){
					roleDto = (SysUserRoleRule) r;
					_roleList.add(roleDto);
				}
				map.put("roleList", _roleList);
				if(!"".equals(caroleGuid) && null != caroleGuid){
					roleGuid = caroleGuid ;
					for(SysUserRoleRule _r: _roleList){
						if(roleGuid.equals(_r.getROLE_ID())){
							roleDto = _r;
							break;
						}
					}
				}else{
					if(_roleList != null && _roleList.size()>0){
						roleGuid = _roleList.get(0).getROLE_ID();
					}
				}
				
				/*从SYS_LOGIN_CONFIG表中根据角色获取页面分组类型*/
				StringBuilder sql = new StringBuilder();
				sql.append("select lc.group_type from SYS_LOGIN_CONFIG lc where lc.role_id=? ");
				List<Map<String, Object>> loginPage = generalDAO.findBySql(sql.toString(), new String[]{roleGuid});
				// With no SYS_LOGIN_CONFIG row for the role the call returns "norole" at once,
				// before user_context is built or installed.
				if(null == loginPage || loginPage.size() == 0){
					map.put("norole", "当前角色无对应页面，请联系管理员");
					return map;
				}else{
					JSONArray jsonArray = JSONArray.fromObject(loginPage);
					String roletype = jsonArray.getJSONObject(0).getString("group_type");
					
					// The URL is assembled from prefix, group_type and suffix: group_type "JB"
					// with token T gives "/df/portal/admin/index/dashboardJB.html?tokenid=T". Only
					// the first row's group_type is used.
					String[] dashboardUrls = {"/df/portal/admin/index/dashboard", ".html"};
					
					map.put("dashboardUrl", dashboardUrls[0] + roletype + dashboardUrls[1]+"?tokenid="+tokenId);
				}
				String agencyName = "";
				String agencyCode = "";
				// Only the agency id is used here, always against the AGENCY element; a blank id
				// leaves both agency values "".
				if(StringUtils.isNotBlank(userdto.getAgency())){
					StringBuilder agencySql = new StringBuilder("and chr_id ='"+userdto.getAgency()+"' ");
					List<Map> agencyList =  iDictionary.findEleValues("AGENCY", null, null, true, null, null, agencySql.toString());
					agencyName = agencyList.size() > 0 ? agencyList.get(0).get("chr_name").toString() : "";
					agencyCode = agencyList.size() > 0 ? agencyList.get(0).get("chr_code").toString() : "";
				}
				// 设置前台引用的公共参数
				user_context.put("svFiscalPeriod", "");
				user_context.put("svMenuId", "");
				user_context.put("svRgCode", userdto.getProvince());
				user_context.put("svRgName", "");
				user_context.put("svRoleCode", "");
				user_context.put("svRoleId", roleGuid);
				user_context.put("svRoleName", roleDto.getROLE_NAME());
				user_context.put("svSetYear", String.valueOf(userdto.getYear()));
				user_context.put("svTransDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
				user_context.put("svUserCode", userdto.getCode());
				user_context.put("svUserId", userdto.getGuid());
				user_context.put("svUserName", userdto.getName());
				user_context.put("svAgencyCode", agencyCode);
				user_context.put("svAgencyName", agencyName);
				user_context.put("svAgencyId", userdto.getAgency()); // 单位id
				publicParam = new PublicParam(user_context);
				user_context.put("user_id", userdto.getGuid());
				user_context.put("user_name", userdto.getName());
				user_context.put("user_code", userdto.getCode());
				user_context.put("rg_code", userdto.getProvince());
				user_context.put("sys_id", "df");
				user_context.put("set_year", String.valueOf(userdto.getYear()));
				
			}else if("df".equals(starttype)) {
				/*** DF启动模式 ***/
				UserDTO userdto = (UserDTO) iUserSync.getUser(tokenId);
				List<SysUserRoleRule> roleList = roleDfService.queryRolesByUserId(userdto.getUser_id());
				// A caroleguid of "select" counts as no choice. Otherwise roleDto is reset to null
				// after each non-matching role, so it ends as the matching role or null; svRoleId
				// and svRoleName read roleDto, so an unknown caroleguid gives "" for both.
				if(!"".equals(caroleGuid) && null != caroleGuid && !"select".equals(caroleGuid)){
					roleGuid = caroleGuid ;
					for (Object r : roleList) {
						roleDto = (SysUserRoleRule) r;
						if(roleGuid.equals(roleDto.getROLE_ID())){
							break;
						}
						roleDto = null;
					}
				}else{
					if(roleList != null && roleList.size()>0){
						roleDto = roleList.get(0);
						roleGuid = roleDto.getROLE_ID();
					}
				}
				// "df" mode returns the full role list and sets only the user, role, region and
				// year public parameters; no agency values are added.
				map.put("roleList", roleList);
				// 设置前台引用的公共参数
				user_context.put("svFiscalPeriod", "");
				user_context.put("svMenuId", "");
				user_context.put("svRgCode", userdto.getRg_code());
				user_context.put("svRgName", "");
				user_context.put("svRoleCode", "");
				user_context.put("svRoleId", (roleDto == null ? "" : roleDto.getROLE_ID()));
				user_context.put("svRoleName", (roleDto == null ? "" : roleDto.getROLE_NAME()));
				user_context.put("svSetYear", String.valueOf(userdto.getSet_year()));
				user_context.put("svTransDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
				user_context.put("svUserId", userdto.getUser_id());
				user_context.put("svUserCode", userdto.getUser_code());
				user_context.put("svUserName", userdto.getUser_name());
				publicParam = new PublicParam(user_context);
				user_context.put("user_id", userdto.getUser_id());
				user_context.put("user_code", userdto.getUser_code());
				user_context.put("user_name", userdto.getUser_name());
				user_context.put("rg_code", userdto.getRg_code());
				user_context.put("sys_id", "df");
				user_context.put("set_year", String.valueOf(userdto.getSet_year()));
			}
		}catch(Exception e){
			e.printStackTrace();
			map.put("msg", "tokenid_passed");
			return map;
		}
		// 切入公共参数
		SessionUtil.getUserInfoContext().setContext(user_context);
		// The context was installed just above only because the try block completed; the "norole"
		// and timeout exits leave the session context unchanged.
		map.put("publicParam", publicParam);
		return map;
	}

	/**
	 * 
		* @Title: newOrEditLink 
		* @param req
		* @param resp
		* @return
		* @return boolean
	 */
	@Override
	public boolean newOrEditLink(HttpServletRequest req, HttpServletResponse resp) {
		// "insert" and "update" each pass the same parameter map to baseDao.update under their
		// rule id; any other action, zero affected rows or an SQLException returns false.
		boolean isSuccess = false;
		String guid = req.getParameter("guid"); 
		String action = req.getParameter("action");
		String linkTitle = req.getParameter("linkTitle");
		String linkUrl = req.getParameter("linkUrl");
		String linkImg = req.getParameter("linkImg");
		String linkOrder = req.getParameter("linkOrder");
		String linkType = req.getParameter("linkType");
		Map<String,String> paramMap = new HashMap<String,String>();
		paramMap.put("guid", guid);
			paramMap.put("linkTitle", linkTitle);
			paramMap.put("linkUrl", linkUrl);
			paramMap.put("linkImg", linkImg);
			paramMap.put("linkOrder", linkOrder);
			paramMap.put("linkType", linkType);
			if("insert".equals(action)){
				//插入links表
				String ruleId = "portal-df-link.insertLink";
				try {
					int i = baseDao.update(ruleId, paramMap);
					if(i>0){
						isSuccess = true;
					}
					
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}else if("update".equals(action)){
				String ruleId = "portal-df-link.updateLink";
				try {
					int i = baseDao.update(ruleId, paramMap);
					if(i>0){
						isSuccess = true;
					}
					
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		return isSuccess;
	}

	
	/**
	 * 
		* @Title: deleteLink 
		* @param req
		* @param resp
		* @return
		* @return boolean
	 */
	@Override
	public boolean deleteLink(HttpServletRequest req, HttpServletResponse resp) {
		boolean isSuccess = false;
		String ruleId = "portal-df-link.deleteLink";
		String linkIdList = req.getParameter("list");
		ArrayList<String> paramList = new ArrayList<String>();
		// Splits the "list" parameter on commas and hands all ids to one delete call: "L1,L2" →
		// [L1, L2]. Only SQLException is caught, so a missing parameter throws out of the method.
		String[] linkList = linkIdList.split(",");
		for (int i = 0; i < linkList.length; i++) {
			paramList.add(linkList[i]);
		}
		try {
			int i = baseDao.delete(ruleId, paramList);
				if(i>0){
					isSuccess = true;
				}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return isSuccess;
	}

	
	/**
	 * 
		* @Title: deleteLinkPortlet 
		* @param req
		* @param resp
		* @return
		* @return boolean
	 */
	@Override
	public boolean deleteLinkPortlet(HttpServletRequest req, HttpServletResponse resp) {
		boolean isSuccess = false;
		//被删除的行 对应 ap_link 中的link id 和ap_page_portlet 中的pgPlet_id
		String ruleId = "portal-df-link.deleteLinkPortlet";
		// Link ids and page portlet ids are paired by position: "L1,L2" with "P1,P2" gives (L1,P1)
		// and (L2,P2). The portlet list needs at least as many entries as the link list, or the
		// pairing throws ArrayIndexOutOfBoundsException.
		String linkId = req.getParameter("linkIdList");
		String[] linkIdList = linkId.split(",");
		String pgPletId = req.getParameter("pgPletIdList");
		String[] pgPletIdList = pgPletId.split(",");
		List<ApLinkEntity> paramList = new ArrayList<ApLinkEntity>();
		for (int i = 0; i < linkIdList.length; i++) {
			ApLinkEntity apLink = new ApLinkEntity();
			apLink.setLinkId(linkIdList[i]);
			apLink.setPgPletId(pgPletIdList[i]);
			paramList.add(apLink);
		}
		try {
			int i = baseDao.delete(ruleId, paramList);
			if(i>0){
				isSuccess = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return isSuccess;
	}


	
	/**
	 * 
		* @Title: publishLink 给当前用户发布超链接
		* 代码思路：先删除ap-link-portlet中已有的相同链接，再重新插入
		* @param req
		* @param resp
		* @return boolean
	 */
	@Override
	public boolean publishLink(HttpServletRequest req, HttpServletResponse resp) {
		// Publishes each link separately: delete the rows for that link and portlet, then insert
		// one row with portlet id "link" and the user as emp_code. Each iteration has its own try,
		// so one failing link does not stop the rest, and true is returned if any link got through
		// both steps.
		boolean isSuccess = false;
		String vUserId=req.getParameter("svUserId");
		 String ruleId = "portal-df-link.insertLinkPortlet";
		String linkId = req.getParameter("linkIdList");
		String[] linkIdList = linkId.split(",");
		String pgPletId = req.getParameter("pgPletId");
		String deleteRuleId = "portal-df-link.deleteLinkPortlet";
		for (int i = 0; i < linkIdList.length; i++) {
		List<ApLinkEntity> paramList = new ArrayList<ApLinkEntity>();
		List<ApLinkEntity> paramPublishList = new ArrayList<ApLinkEntity>();
				ApLinkEntity apLink = new ApLinkEntity();
				apLink.setLinkId(linkIdList[i]);
				apLink.setPgPletId(pgPletId);
				paramList.add(apLink);
			try {
				int delete = baseDao.delete(deleteRuleId, paramList);
				ApLinkEntity apLinkPortlet = new ApLinkEntity();
				apLinkPortlet.setLinkId(linkIdList[i]);
				apLinkPortlet.setPgPletId(pgPletId);
				apLinkPortlet.setPortletId("link");
				apLinkPortlet.setEmpCode(vUserId);
				paramPublishList.add(apLinkPortlet);
				int insert = (Integer) baseDao.insert(ruleId, paramPublishList);
				isSuccess =true;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}	
		return isSuccess;
	}
	

	
	/**
	 * 
		* @Title: publishShortCutLink 在快捷桌面上发布快捷方式
		* @param req
		* @param resp
		* @return
		* @return boolean
	 */
	@Override
	public boolean publishShortCutLink(HttpServletRequest req, HttpServletResponse resp) {
		// Works like publishLink but with portlet id "shortCutlink" and the shortcut delete rule,
		// also storing title, URL, page and role. The id, name and URL lists are split on commas
		// and paired by position, so values must not contain commas and the name and URL lists
		// need at least as many entries as the id list.
		boolean isSuccess = false;
		String vUserId=req.getParameter("svUserId");
		 String ruleId = "portal-df-link.insertLinkPortlet";
		String linkId = req.getParameter("linkIdList");
		String[] linkIdList = linkId.split(",");
		String linkNm = req.getParameter("linkNmList");
		String linkNmListText = linkNm;
		String[] linkNmList = linkNmListText.split(",");
		String linkUrl = req.getParameter("linkUrlList");
		String[] linkUrlList = linkUrl.split(",");
		String pgPletId = req.getParameter("pgPletId");
		String pageId = req.getParameter("pageId");
		String roleId = req.getParameter("svRoleId");
		String deleteRuleId = "portal-df-link.deleteShortCutLinkPortlet";
		for (int i = 0; i < linkIdList.length; i++) {
		List<ApLinkEntity> paramList = new ArrayList<ApLinkEntity>();
		List<ApLinkEntity> paramPublishList = new ArrayList<ApLinkEntity>();
				ApLinkEntity apLink = new ApLinkEntity();
				apLink.setLinkId(linkIdList[i]);
				apLink.setPgPletId(pgPletId);
				paramList.add(apLink);
			try {
				//先删除已发布的相同快捷方式，后添加
				int delete = baseDao.delete(deleteRuleId, paramList);
				ApLinkEntity apLinkPortlet = new ApLinkEntity();
				apLinkPortlet.setLinkId(linkIdList[i]);
				apLinkPortlet.setPgPletId(pgPletId);
				apLinkPortlet.setPortletId("shortCutlink");
				apLinkPortlet.setEmpCode(vUserId);
				apLinkPortlet.setLinkUrl(linkUrlList[i]);
				apLinkPortlet.setLinkTitle(linkNmList[i]);
				apLinkPortlet.setPageId(pageId);
				apLinkPortlet.setRoleId(roleId);
				paramPublishList.add(apLinkPortlet);
				int insert = (Integer) baseDao.insert(ruleId, paramPublishList);
				isSuccess =true;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}	
		return isSuccess;
	}

	/**
	 * 
		* @Title: deleteshortCutLinkPortlet 删除快捷页面中用户选中的快捷方式
		* @param req
		* @param resp
		* @return
		* @return boolean
	 */
	@Override
	public boolean deleteshortCutLinkPortlet(HttpServletRequest req, HttpServletResponse resp) {
		// Same position pairing as deleteLinkPortlet, but removes the shortcut entries through the
		// shortcut delete rule.
		boolean isSuccess = false;
		//被删除的行 对应 ap_link 中的link id 和ap_page_portlet 中的pgPlet_id
		String ruleId = "portal-df-link.deleteShortCutLinkPortlet";
		String linkId = req.getParameter("linkIdList");
		String[] linkIdList = linkId.split(",");
		String pgPletId = req.getParameter("pgPletIdList");
		String[] pgPletIdList = pgPletId.split(",");
		List<ApLinkEntity> paramList = new ArrayList<ApLinkEntity>();
		for (int i = 0; i < linkIdList.length; i++) {
			ApLinkEntity apLink = new ApLinkEntity();
			apLink.setLinkId(linkIdList[i]);
			apLink.setPgPletId(pgPletIdList[i]);
			paramList.add(apLink);
		}
		try {
			//删除 快捷方式 从对应的ap-link-portlet 中
			int i = baseDao.delete(ruleId, paramList);
			if(i>0){
				isSuccess = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return isSuccess;
	}

	/**
	 * 获得自查的代办数据
	 */
	@Override
	public List getZCTask(HttpServletRequest req, HttpServletResponse resp) {
		Map<String,Object> map = new HashMap<String,Object>();
		String tokenid = req.getParameter("tokenid"); 
		String uId = req.getParameter("userid"); 

		Object[] objects=null;
		String method = "todo";//获取任务的方法名，作为参数传入到webservice接口 
		String endpoint="";
		endpoint = req.getParameter("url");
		// 创建动态客户端
		JaxWsDynamicClientFactory dcf = JaxWsDynamicClientFactory.newInstance();
		// The client is created outside the try block, so a failure building it from the endpoint
		// propagates to the caller instead of returning an empty list.
		Client client = dcf.createClient(endpoint);
		List  resultList = new ArrayList();
		try{
			objects = client.invoke(method, new Object[] { uId, tokenid });
			Document doc = null;  
			// 解析返回的XML，禁止加载外部实体
			SAXReader reader = new SAXReader();
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// Only objects[0] is parsed; a failed setFeature or parse is caught below and returns
			// the maps collected up to that point.
			doc = reader.read(new StringReader(objects[0].toString()));  
			Element rootElt = doc.getRootElement(); 
			Iterator iterss = rootElt.elementIterator("FUNCTION"); 
			//接下来是待办数据循环
			while (iterss.hasNext()) {  
				Map todoMap = new HashMap();
				Element recordEless = (Element) iterss.next();  
				Iterator itersElIterator =  recordEless.elementIterator("MENU"); 
				while(itersElIterator.hasNext()){
					Element itemEle = (Element) itersElIterator.next();
					String url = itemEle.elementTextTrim("URL");   
					String name = itemEle.elementTextTrim("NAME");
					String number = itemEle.elementTextTrim("NUMBER");
					String date = itemEle.elementTextTrim("DATE");
					todoMap.put("url", url);
					todoMap.put("name", name);
					todoMap.put("number", number);
					todoMap.put("date", date);

				}
				resultList.add(todoMap);
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		System.out.println(resultList);
		return resultList;
	
	}
	
	@Override
	public boolean getCAConfig(HttpServletRequest req, HttpServletResponse resp) {
		// Returns true only when portalConfig.properties on the classpath has CAUseable equal to
		// "1"; another value, a missing key or an IOException while loading gives false.
		Properties pps = new Properties();	  
		try {
			pps.load(this.getClass().getResourceAsStream("/portalConfig.properties"));
			Enumeration enum1 = pps.propertyNames();//得到配置项的名字
			// The scan stops at CAUseable, so the result is the same as reading that one key
			// directly.
			while(enum1.hasMoreElements()) {
				String strKey= (String)enum1.nextElement();
				String strValue = pps.getProperty(strKey);
				if("CAUseable".equals(strKey)){
					if("1".equals(strValue)){
						return true;
						//不启用
					}else{
						return false;
					}
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return false; 
	}
	
}
