/*
 * Serves a portal settings screen: it reads and writes which portal page each role opens
 * (ap_role_page), which second-level menus each role has published as shortcut links on page
 * portlets (ap_link_portlet), and which portlets a page has. Every public method builds SQL, runs
 * it through the shared inner Setting helper backed by the injected GeneralDAO, and returns a
 * HashMap for the front end. Write outcomes come back as message strings under updateFlag or flag.
 * Methods that write link rows first resolve the current user from the tokenid request parameter
 * through IUserSync and store that user's id in emp_code. Role lists come from the role service,
 * and query rows are flattened into string maps before they are returned.
 */
package gov.df.fap.service.portal;

import gov.df.fap.api.fapcommon.IMenuDfService;
import gov.df.fap.api.fapcommon.IRoleDfCommonService;
import gov.df.fap.api.fapcommon.IUserSync;
import gov.df.fap.api.portal.IPortalSetting2Service;
import gov.df.fap.bean.user.UserDTO;
import gov.df.fap.service.util.dao.GeneralDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class PortalSetting2Service implements IPortalSetting2Service {
    @Autowired
    private IMenuDfService menuService;

    /**
     * Role service whose queryRolesBySql receives the extra SQL text built in Setting.getAllRoles.
     */
    @Autowired
    @Qualifier("RoleService")
	private IRoleDfCommonService RoleService;
    
    /**
     * DAO behind every query and write that the Setting helper runs; the qualifier selects the
     * bean named generalDAO.
     */
    @Autowired
	@Qualifier("generalDAO")
	private GeneralDAO generalDAO;
    
    /**
     * Turns the tokenid request parameter into the UserDTO whose user id is written to emp_code in
     * menuUpdate and menuToPagePortlet.
     */
    @Autowired
    private IUserSync iUserSync;
    
    /**
     * Inner, non-static helper that wraps the injected DAO and role service, reading those fields
     * from the enclosing instance each time one of its methods is called.
     */
    class Setting {
    	List find2List(String sql, Object... objects) {
    		// A null array takes the one-argument DAO call; a call with no extra arguments passes
    		// an empty, non-null array and so still takes the two-argument path.
    		if(null != objects) {
    			return generalDAO.findBySql(sql, objects);
    		}
    		return generalDAO.findBySql(sql);
    	}
    	Map find2Map(String sql,String mapKey, Object... objects) {
    		// Wraps the query result in a new map under the caller's key, e.g. find2Map(sql,
    		// "rows") returns a map whose only entry is rows mapped to the result list.
    		Map<String,Object> map = new HashMap<String, Object>();
    		map.put(mapKey, find2List(sql, objects));
    		return map;
    	}
    	
    	Integer update(String sql, Object... objects) {
    		// Returns the DAO's result for a write, which callers treat as an affected row count
    		// and test with > 0 or add up.
    		return generalDAO.executeBySql(sql, objects);
    	}

    	List getAllRoles(String sql) {
    		// A null or blank clause becomes an empty string, so getAllRole's null and
    		// rolePageSetting's "" both reach the role service as "".
    		sql = StringUtils.isBlank(sql)? "" : sql;
			return RoleService.queryRolesBySql(sql);
		}
    	
    	List getAllMenu(String roleId) {
    		// Selects second-level menus (level_num '2') that appear in sys_role_menu, ordered by
    		// disp_order; with a roleId the EXISTS subquery is limited to that role, otherwise any
    		// role granting the menu qualifies.
    		StringBuilder sql = new StringBuilder();
        	sql.append(" select t.menu_id menu_id, t.menu_code menu_code, t.menu_name menu_name, t.level_num menu_level,t.url menu_url ")
        	.append(" from sys_menu t where exists (select 1 from sys_role_menu a where a.menu_id = t.menu_id ")
        	.append(StringUtils.isBlank(roleId) ? "" :  " and a.role_id =? ")
        	.append(" ) and t.level_num='2' order by t.disp_order ");
        	// Without a role the SQL has no placeholder, so params is null and find2List takes the
        	// one-argument DAO call; with a role, the single ? is bound to roleId.
        	Object[] params = StringUtils.isBlank(roleId) ? null : new Object[]{roleId};
        	return find2List(sql.toString(), params);
    	}
    }
    
	/**
	 * Created during field initialisation, before Spring injects the fields; this works because
	 * Setting only reads them when one of its methods is called.
	 */
	PortalSetting2Service.Setting setting = new Setting();
	
	/**
	 * 初始化角色列表信息
	 */
	public Map<String,Object> getAllRole() {
		Map<String, Object> map = new HashMap<String, Object>();
		// Passing null yields an empty extra clause, so the unfiltered role list from the role
		// service is returned under allRole.
		map.put("allRole", setting.getAllRoles(null));
		return map;
	}
	
	/**
	 * 门户设置管理中
	 * 第一个tab中设置信息初始化的查询
	 */
	public Map<String,Object> rolePageSetting(){
		Map<String,Object> map = new HashMap<String, Object>();
		// The left joins keep every role even without an assigned page, so such roles come back
		// with null page_id, page_title, set_year and rg_code.
		StringBuilder sql = new StringBuilder();
		//查询角色与设置年份和页面查询设置信息
		sql.append(" select sr.role_name as role_name,sr.role_id as role_id,agp.page_title as page_title,arp.page_id as page_id,arp.set_year as set_year,arp.rg_code as rg_code ")
		.append(" from sys_role sr ")
		.append(" left join ap_role_page arp on sr.role_id=arp.role_id ")
		.append(" left join ap_group_page agp on arp.page_id=agp.page_id ")
		.append(" order by sr.role_code ");
		map.put("rolePage", setting.find2List(sql.toString()));
		map.put("allRoles", setting.getAllRoles(""));
		//查询所有门户页面，用于设置时可以下拉选择
		StringBuilder sql2 = new StringBuilder();
		// Only pages with page_type '4' are offered in the selection list, ordered by page_order.
		sql2.append(" select agp.page_id as page_id,agp.page_title as page_title,agp.page_desc as page_desc FROM ap_group_page agp where page_type='4' order by agp.page_order ");
		map.put("allPages",setting.find2List(sql2.toString()));
		return map;
	}
	
	/**
	 * 角色与页面配置中
	 * 设置保存与更新的操作
	 * 请求参数type="save"时 保存操作  type="update"时 更新操作 type="delete"时 删除操作
	 * updateFlag 返回操作执行结果信息
	 */
	public Map<String,Object> pageUpdate(HttpServletRequest req){
		Map<String,Object> map = new HashMap<String, Object>();
		String type = req.getParameter("type");
		StringBuilder sql = new StringBuilder();
		Object[] objects = null;
		Integer num = 0;
		//保存时操作的传参
		String roleId = req.getParameter("roleId");
		// The role is looked up once before branching: a non-empty result means the role already
		// has a page row, which is updated; otherwise a row is inserted. type must be present,
		// since equals is called on it below.
		List list = setting.find2List("select role_id from ap_role_page where role_id=? ", roleId);
		// save and update both insert or update; they differ only in that update binds set_year as
		// an int parsed from setYear, so a missing or non-numeric value there throws
		// NumberFormatException before any write, while save binds the raw string.
		if(type.equals("save")) {
			if(list.size()>0) {
				sql.append(" update ap_role_page set page_id=?, set_year=?, rg_code=? where role_id=? ");
				// The pageTitle parameter is bound to page_id. The order must match the
				// placeholders (page, year, region code, then role in the WHERE clause), and the
				// insert below uses a different column order.
				objects = new Object[]{req.getParameter("pageTitle"),req.getParameter("setYear"),req.getParameter("rgCode"),roleId};
			}else {
				sql.append(" insert into ap_role_page (role_id, page_id, rg_code, set_year) values(?, ?, ?, ?) ");
				objects = new Object[]{roleId,req.getParameter("pageTitle"),req.getParameter("rgCode"),req.getParameter("setYear")};
			}
			num = setting.update(sql.toString(), objects);
			map.put("updateFlag", num > 0 ? "操作成功":"操作失败");
		}else if(type.equals("update")) {
			//更新操作的传参
			if(list.size()>0) {
				sql.append(" update ap_role_page set page_id=?, set_year=?, rg_code=? where role_id=? ");
				//              修改的页面id                                          修改后的设置年份                修改后的组织机构        修改的角色id
				objects = new Object[]{req.getParameter("pageTitle"),Integer.parseInt(req.getParameter("setYear")),req.getParameter("rgCode"),roleId};
			}else {
				sql.append(" insert into ap_role_page (role_id, page_id, rg_code, set_year) values(?, ?, ?, ?) ");
				objects = new Object[]{roleId,req.getParameter("pageTitle"),req.getParameter("rgCode"),req.getParameter("setYear")};
			}
			num = setting.update(sql.toString(), objects);
			map.put("updateFlag", num > 0 ? "操作成功":"操作失败");
		}else if(type.equals("delete")) {
			sql.append(" delete from ap_role_page where role_id=? ");
			String roleIds = req.getParameter("roleIds");
			// roleIds is a comma-separated list, e.g. "r1,r2" runs two deletes; each iteration
			// overwrites num, and the message reports success whatever the row counts.
			String[] _roleIds = roleIds.split(",");
			for(int i=0;i<_roleIds.length;i++) {
				objects = new Object[]{_roleIds[i]};
				num = setting.update(sql.toString(), objects);
			}
			map.put("updateFlag", "操作成功");
		}
		// An unrecognised type returns an empty map with no updateFlag.
		return map;
	}
	
	/**
	 * 菜单定制操作
	 * 默认为查询所有角色对应的二级目录中,拥有的公共菜单
	 * 根据角色拥有的菜单权限作为数据来源
	 * 根据菜单来查询已定制的信息,放进map并传回前台
	 */
	public Map<String,Object> roleMenuInit(HttpServletRequest req, HttpServletResponse resq){
		Map<String,Object> map = new HashMap<String, Object>();
		//初始化进入菜单定制界面是需要的角色id
        String _roleId = req.getParameter("roleId");
		StringBuilder sql = new StringBuilder();
		Object[] params = null;
		sql.append(" select sr.role_id role_id, sr.role_code role_code, sr.role_name role_name, agp.page_title page_title, agp.page_id page_id, ")
		.append(" sm.menu_id menu_id, sm.menu_code menu_code, sm.menu_name menu_name, sm.level_num menu_level,sm.url menu_url, ")
		.append(" alp.link_id link_id, alp.link_title link_title, alp.link_url link_url, alp.link_order link_order, alp.link_type link_type, app.title pg_title, app.id pg_id ")
		.append(" from sys_role sr ")
		.append(" left join sys_role_menu srm on sr.role_id=srm.role_id ")
		.append(" left join sys_menu sm on srm.menu_id=sm.menu_id ")
		.append(" left join ap_link_portlet alp on alp.menu_id=sm.menu_id and alp.role_id=sr.role_id ")
		.append(" left join ap_role_page arp on arp.role_id=sr.role_id ")
		.append(" left join ap_group_page agp on arp.page_id=agp.page_id ")
		.append(" left join ap_page_portlet app on app.id=alp.pg_plet_id ")
		.append(" where sm.level_num='2' ");
		// With a role, both sr.role_id and alp.role_id are bound to it. The condition on alp turns
		// that left join into a filter, so only menus that already have a link row for the role
		// are returned. Without a role, the query covers all roles and a role picker list is added
		// instead.
		if(!StringUtils.isBlank(_roleId)) {
			sql.append(" and sr.role_id=? ");
			sql.append(" and alp.role_id=? ");
			params = new Object[]{_roleId, _roleId};
		}else {
			// The role service appends this clause to its own query, so it must use the alias a
			// from that query; rows are serialised to JSON so their guid and name properties can
			// be read by key.
			List allRoleList = setting.getAllRoles(" order by a.role_code ");
			JSONArray roleListJsonArray = JSONArray.fromObject(allRoleList);
			JSONObject jo1 = null;
			List roleList = new ArrayList();
	    	for(int i=0;i<roleListJsonArray.size();i++) {
	    		jo1 = roleListJsonArray.getJSONObject(i);
	    		String roleId = jo1.getString("guid");
	    		String roleName = jo1.getString("name");
	    		// Renamed to role_id and role_name so the picker uses the same keys as the menu
	    		// rows.
	    		Map<String,String> roleMap = new HashMap<String, String>();
	    		roleMap.put("role_id", roleId);
	    		roleMap.put("role_name", roleName);
	    		roleList.add(roleMap);
	    	}
			map.put("roleList", roleList);
		}
		sql.append(" order by sr.role_code ");
		// params stays null when no role was given, so the query runs with no bind values.
		List rolePageMenu = setting.find2List(sql.toString(), params);
		JSONArray menuListJsonArray = JSONArray.fromObject(rolePageMenu);
		JSONObject jo = null;
		List menuList = new ArrayList();
    	for(int j=0;j<menuListJsonArray.size();j++) {
    		jo = menuListJsonArray.getJSONObject(j);
    		
    		String menuId = jo.getString("menu_id");					//基础菜单表id
    		String menuCode = jo.getString("menu_code");				//基础菜单表code
    		String menuUrl = jo.getString("menu_url");					//基础菜单表url
    		String menuName = jo.getString("menu_name");				//基础菜单表name
    		String menuLevel = jo.getString("menu_level");				//基础菜单表菜单级别
    		
    		// Link columns are null for menus without a link row; blank link values are normalised
    		// to empty strings.
    		String linkId = StringUtils.isBlank(jo.getString("link_id"))? "" : jo.getString("link_id");//外联表id
    		String linkUrl = StringUtils.isBlank(jo.getString("link_url"))? "" : jo.getString("link_url");//外联表url
    		String linkOrder = StringUtils.isBlank(jo.getString("link_order"))? "" : jo.getString("link_order");//外联表order
    		String linkTitle = StringUtils.isBlank(jo.getString("link_title"))? "" : jo.getString("link_title");//外联表title
    		String linkType = StringUtils.isBlank(jo.getString("link_type"))? "" : jo.getString("link_type");//外联表linkType
    		
    		String pageId = jo.getString("page_id");						//菜单页面id
    		String pageTitle = jo.getString("page_title");				//菜单页面title
    		
    		String roleId = jo.getString("role_id");					//角色表id
    		String roleCode = jo.getString("role_code");				//角色表code
    		String roleName = jo.getString("role_name");				//角色表name
    		
    		String pgId = jo.getString("pg_id");				//portlet_id
    		String pgTitle = jo.getString("pg_title");				//portlet_title
    		// Each query row becomes a flat string map with fixed keys; roleMenuPubInit builds the
    		// same seventeen keys, so the front end can handle both results alike.
    		Map<String,String> menuMap = new HashMap<String, String>();
    		menuMap.put("menu_id", menuId);
    		menuMap.put("menu_code", menuCode);
    		menuMap.put("menu_url", menuUrl);
    		menuMap.put("menu_name", menuName);
    		menuMap.put("menu_level", menuLevel);
    		menuMap.put("link_id", linkId);
    		menuMap.put("link_url", linkUrl);
    		menuMap.put("link_order", linkOrder);
    		menuMap.put("link_title", linkTitle);
    		menuMap.put("link_type", linkType);
    		menuMap.put("page_id", pageId);
    		menuMap.put("page_title", pageTitle);
    		menuMap.put("role_id", roleId);
    		menuMap.put("role_code", roleCode);
    		menuMap.put("role_name", roleName);
    		menuMap.put("pg_id", pgId);
    		menuMap.put("pg_title", pgTitle);
    		menuList.add(menuMap);
    	}
		map.put("menuList", menuList);
		return map;
	}
	
	
	/**
	 * 菜单定制操作
	 * 默认为查询所有角色对应的二级目录中,拥有的公共菜单
	 * 根据角色拥有的菜单权限作为数据来源
	 * 定制信息置空,放进map并传回前台
	 */
	public Map<String,Object> roleMenuPubInit(HttpServletRequest req, HttpServletResponse resq){
		Map<String,Object> map = new HashMap<String, Object>();
		//初始化进入菜单定制界面是需要的角色id
        String _roleId = req.getParameter("roleId");
		// Same shape as roleMenuInit but without the link, page and portlet joins, so every
		// second-level menu granted to a role is listed whether or not it has been published.
		StringBuilder sql = new StringBuilder();
		Object[] params = null;
		sql.append(" select sr.ROLE_ID role_id, sr.ROLE_CODE role_code, sr.ROLE_NAME role_name,")
		.append(" sm.menu_id menu_id, sm.menu_code menu_code, sm.menu_name menu_name, sm.level_num menu_level,sm.url menu_url ")
		.append(" from sys_role sr ")
		.append(" left join sys_role_menu srm on sr.role_id=srm.role_id ")
		.append(" left join sys_menu sm on srm.menu_id=sm.menu_id ")
		.append(" where sm.level_num='2' ");
		// Only sr.role_id is filtered here, leaving one bind value.
		if(!StringUtils.isBlank(_roleId)) {
			sql.append(" and sr.role_id=? ");
			params = new Object[]{_roleId};
		}else {
			List allRoleList = setting.getAllRoles(" order by a.role_code ");
			JSONArray roleListJsonArray = JSONArray.fromObject(allRoleList);
			JSONObject jo1 = null;
			List roleList = new ArrayList();
	    	for(int i=0;i<roleListJsonArray.size();i++) {
	    		jo1 = roleListJsonArray.getJSONObject(i);
	    		String roleId = jo1.getString("guid");
	    		String roleName = jo1.getString("name");
	    		Map<String,String> roleMap = new HashMap<String, String>();
	    		roleMap.put("role_id", roleId);
	    		roleMap.put("role_name", roleName);
	    		roleList.add(roleMap);
	    	}
			map.put("roleList", roleList);
		}
		sql.append(" order by sr.role_code ");
		List rolePageMenu = setting.find2List(sql.toString(), params);
		JSONArray menuListJsonArray = JSONArray.fromObject(rolePageMenu);
		JSONObject jo = null;
		List menuList = new ArrayList();
    	for(int j=0;j<menuListJsonArray.size();j++) {
    		jo = menuListJsonArray.getJSONObject(j);
    		String menuId = jo.getString("menu_id");					//基础菜单表id
    		String menuCode = jo.getString("menu_code");				//基础菜单表code
    		String menuUrl = jo.getString("menu_url");					//基础菜单表url
    		String menuName = jo.getString("menu_name");				//基础菜单表name
    		String menuLevel = jo.getString("menu_level");				//基础菜单表菜单级别
    		
    		// The customisation fields are empty strings, so the rows start uncustomised but keep
    		// the keys that roleMenuInit returns.
    		String linkId = "";//外联表id
    		String linkUrl = "";//外联表url
    		String linkOrder = "";//外联表order
    		String linkTitle = "";//外联表title
    		String linkType = "";//外联表linkType
    		
    		String pageId = "";						//菜单页面id
    		String pageTitle = "";				//菜单页面title
    		
    		String roleId = jo.getString("role_id");					//角色表id
    		String roleCode = jo.getString("role_code");				//角色表code
    		String roleName = jo.getString("role_name");				//角色表name
    		
    		String pgId = "";				//portlet_id
    		String pgTitle = "";				//portlet_title
    		Map<String,String> menuMap = new HashMap<String, String>();
    		menuMap.put("menu_id", menuId);
    		menuMap.put("menu_code", menuCode);
    		menuMap.put("menu_url", menuUrl);
    		menuMap.put("menu_name", menuName);
    		menuMap.put("menu_level", menuLevel);
    		menuMap.put("link_id", linkId);
    		menuMap.put("link_url", linkUrl);
    		menuMap.put("link_order", linkOrder);
    		menuMap.put("link_title", linkTitle);
    		menuMap.put("link_type", linkType);
    		menuMap.put("page_id", pageId);
    		menuMap.put("page_title", pageTitle);
    		menuMap.put("role_id", roleId);
    		menuMap.put("role_code", roleCode);
    		menuMap.put("role_name", roleName);
    		menuMap.put("pg_id", pgId);
    		menuMap.put("pg_title", pgTitle);
    		menuList.add(menuMap);
    	}
		map.put("menuList", menuList);
		return map;
	}
	
	/**
	 * 菜单修改操作
	 * 根据传参修改,并返回操作结果信息至前台
	 */
	public Map<String,Object> menuUpdate(HttpServletRequest req, HttpServletResponse resp) {
		Map<String,Object> map = new HashMap<String, Object>();
		String type = req.getParameter("type");
		String linkId = req.getParameter("linkId");
		String linkTitle = req.getParameter("linkTitle");
		String linkUrl = req.getParameter("linkUrl");
		// linkOrder is required: a missing or non-numeric value throws NumberFormatException
		// before the user lookup or any SQL runs.
		Integer linkOrder = Integer.parseInt(req.getParameter("linkOrder"));
		
		String tokenId = req.getParameter("tokenid");
		// The token is resolved to the current user, whose id is stored in emp_code when a link is
		// edited.
		UserDTO userdtoDF = (UserDTO) iUserSync.getUser(tokenId);
		String userId = userdtoDF.getUser_id();
		
		StringBuilder sql = new StringBuilder();
		Integer num = 0;
		setting.find2List("select 1 from ap_link_portlet where link_id=? ", linkId);
		// save and update run the same statement, editing the title, URL and order of an existing
		// link by link_id; neither branch inserts a row.
		if(type.equals("save")) {
			sql.append(" update ap_link_portlet set link_title=?, link_url=?, link_order=?, emp_code=? where link_id=? ");
			num = setting.update(sql.toString(), linkTitle, linkUrl, linkOrder, userId, linkId);
		}else if(type.equals("update")) {
			sql.append(" update ap_link_portlet set link_title=?, link_url=?, link_order=?, emp_code=? where link_id=? ");
			num = setting.update(sql.toString(), linkTitle, linkUrl, linkOrder, userId, linkId);
		}else if(type.equals("delete")) {
			sql.append(" delete from ap_link_portlet where link_id=? ");
			num = setting.update(sql.toString(), linkId);
		}
		// num stays 0 for an unknown type or when no row matches linkId, and that is reported as
		// failure.
		map.put("updateFlag", num > 0 ? "操作成功":"操作失败");
		return map;
	}
	
	/**
	 * 根据前台页面查询页面portlet信息
	 * 返回至前台工具panel用于拖拽
	 */
	public Map<String, Object> menuPagePortlet(HttpServletRequest req, HttpServletResponse resp) {
		Map<String, Object> map = new HashMap<String, Object>();
		String pageId = req.getParameter("pageId");
		StringBuilder sql = new StringBuilder();
		// Returns the portlets of one page ordered by id; the id column is the value that
		// ap_link_portlet.pg_plet_id refers to, as the join in roleMenuInit shows.
		sql.append(" select app.id id, app.page_id page_id, app.portlet_id portlet_id, app.title title, app.ord_index ord_index ")
		.append(" from ap_page_portlet app where page_id=? order by app.id ");
		List pagePortletList = setting.find2List(sql.toString(), pageId);
		map.put("pagePortletList", pagePortletList);
		return map;
	}
	
	/**
	 * 设置发布功能操作
	 * 将拖拽明细信息与菜单作为数据保存/修改ap_link_portlet表
	 * 仅新增不删除,如果设置删除操作需重建
	 */
	public Map<String,Object> menuToPagePortlet(HttpServletRequest req, HttpServletResponse resp){
		Map<String, Object> map = new HashMap<String, Object>();
		StringBuilder menuExistSql = new StringBuilder();
		// A menu counts as published for a role when any link row exists for that menu and role
		// pair.
		menuExistSql.append(" select 1 from ap_link_portlet alp where alp.menu_id=? and alp.role_id=? ");
		StringBuilder menuInsertSql = new StringBuilder();
		menuInsertSql.append(" insert into ap_link_portlet (link_id, pg_plet_id, role_id, link_title, link_url, link_order, link_type, portlet_id, menu_id, emp_code) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
		StringBuilder menuUpdateSql = new StringBuilder();
		// Besides the edited fields, an update also resets portlet_id and link_type to the values
		// an insert uses, and it is keyed on role_id and link_id, not on menu_id.
		menuUpdateSql.append(" update ap_link_portlet set link_title=?, link_url=?, link_order=?, pg_plet_id=?, emp_code=?, portlet_id='shortCutlink', link_type='1' where role_id=? and link_id=? ");
		
		//将用户id取出
		String tokenId = req.getParameter("tokenid");
		UserDTO userdtoDF = (UserDTO) iUserSync.getUser(tokenId);
		String userId = userdtoDF.getUser_id();
		
		String _rows = req.getParameter("rows");
		// rows is a JSON array of objects with camelCase keys (menuId, roleId, pgId, linkId and so
		// on), one for each menu dropped onto a portlet.
		JSONArray rowsJSON = JSONArray.fromObject(_rows);
		List rows = (List)JSONArray.toCollection(rowsJSON);
		Integer num = 0;
		try {
			for(int i=0;i<rows.size();i++) {
				JSONObject o = JSONObject.fromObject(rows.get(i));
				String menuId = o.getString("menuId");
				String menuCode = o.getString("menuCode");
				String menuName = o.getString("menuName");
				String menuLevel = o.getString("menuLevel");
				String menuUrl = o.getString("menuUrl");
				String roleId = o.getString("roleId");
				String roleCode = o.getString("roleCode");
				String roleName = o.getString("roleName");
				
				String pgId = o.getString("pgId");
				
				// Each row chooses between update and insert, and num adds up the affected counts.
				// Example: three rows, where two existing links update one record each and one new
				// link inserts one, give num 3 and success.
				List menuExistList = setting.find2List(menuExistSql.toString(), menuId, roleId);
				if(menuExistList.size()>0) {//更新
					String linkId = o.getString("linkId");
					String linkType = o.getString("linkType");
					String linkTitle = o.getString("linkTitle");
					String linkUrl = o.getString("linkUrl");
					// A blank linkOrder is stored as 0.
					Integer linkOrder = StringUtils.isBlank(o.getString("linkOrder")) ? 0 :Integer.parseInt(o.getString("linkOrder"));
					
					String pageId = o.getString("pageId");
					String pageTitle = o.getString("pageTitle");
					String pgTitle = o.getString("pgTitle");
					num += setting.update(menuUpdateSql.toString(), linkTitle, linkUrl, linkOrder, pgId, userId, roleId, linkId);
				}else {//新增
					// A new link gets a fresh id from uuid(), takes its title and URL from the
					// menu name and URL, and starts with link_order 0, link_type "1" and
					// portlet_id "shortCutlink".
					num += setting.update(menuInsertSql.toString(), uuid(), pgId, roleId, menuName, menuUrl, 0, "1", "shortCutlink", menuId, userId);
				}
			}
		} catch (Exception e) {
			// Any exception in the loop, such as a key missing from a row or a failed statement,
			// stops processing and returns only this message, which asks the user to delete the
			// published menu under menu maintenance and publish again.
			map.put("flag", "当前菜单已发布，请在\"菜单修改\"中查找相应角色并将该发布菜单删除后再重新发布");
			return map;
		}
		// Only a positive total counts as success, so an empty rows array reports failure.
		String flag = num > 0 ? "操作成功" : "操作失败";
		map.put("flag", flag);
		return map;
	}
	String uuid(){
	    // The 36-character text of a random UUID minus its four hyphens, uppercased: 32 uppercase
	    // hexadecimal characters, used as link_id.
	    return UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}
	/**
	 * 删除已发布的菜单
	 * 按linkId与roleId逐条删除ap_link_portlet表记录
	 */
	public Map<String,Object> menuDeletePublishMenu(HttpServletRequest req, HttpServletResponse resp){
		Map<String, Object> map = new HashMap<String, Object>();
		StringBuilder sql = new StringBuilder();
		// Each delete matches both link id and role, so a link is removed only for the role it was
		// published for.
		sql.append(" delete from ap_link_portlet where link_id=? and role_id=? ");
		String rows = req.getParameter("rows");
		JSONArray rowsJSON = JSONArray.fromObject(rows);
		JSONObject jo = null;
		Integer updateNum = 0;
		for(int i=0;i<rowsJSON.size();i++) {
			jo = rowsJSON.getJSONObject(i);
			String linkId = jo.getString("linkId");
			String roleId = jo.getString("roleId");
			
			updateNum += setting.update(sql.toString(), linkId, roleId);
		}
		
		// Success requires each row to delete exactly one record. With three rows where one is
		// already gone, updateNum is 2 against 3 and the result is failure; an empty array gives 0
		// against 0 and success.
		String flag = updateNum == rowsJSON.size() ? "删除成功" : "删除失败";
		map.put("flag", flag);
		return map;
	}
	
	public Map<String,Object> articleInit(HttpServletRequest req){
		Map<String, Object> map = new HashMap<String, Object>();
		StringBuilder sql = new StringBuilder();
		// Returns every row of table xx, unfiltered, under articleList; the request is not read.
		sql.append(" select * from xx ");
		List articleList = setting.find2List(sql.toString());
		map.put("articleList", articleList);
		return map;
	}
}
