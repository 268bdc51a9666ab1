/*
 * Handles view-management requests. It links UI views from SYS_UIMANAGER to menus through
 * SYS_MENU_VIEW, lists what a menu carries (views, buttons, statuses, actions), builds a view tree
 * cached in UtilCache, and returns a view's column details. Some methods scope queries to the
 * session's login year and region code; others use the year and region of the user that
 * iUserSyncManager resolves from the tokenid parameter. Both write paths evict the menu's
 * resources through UtilCache.removeMenusResource after running their statement, and most handlers
 * report the outcome through a flag of 1 or 0.
 */
package gov.df.fap.service.view;

import gov.df.fap.api.dictionary.interfaces.IDictionary;
import gov.df.fap.api.fapcommon.IUserSync;
import gov.df.fap.api.paging.IPagingUtilService;
import gov.df.fap.api.view.IViewService;
import gov.df.fap.bean.user.UserDTO;
import gov.df.fap.service.util.UtilCache;
import gov.df.fap.service.util.dao.GeneralDAO;
import gov.df.fap.service.util.datasource.SQLUtil;
import gov.df.fap.service.util.sessionmanager.SessionUtil;
import gov.df.fap.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * @description:视图管理*
 */
@Service
public class ViewService implements IViewService {

	@Autowired
	@Qualifier("generalDAO")
	private GeneralDAO generalDAO;

    /**
     * Used only by test, which hands it the SQL and the request for paging.
     */
    @Autowired
    private IPagingUtilService IPagingUtilService;

    @Autowired
    @Qualifier("sys.dictionaryService")
    private IDictionary iDictionary;

    /**
     * Resolves the tokenid parameter to a UserDTO whose set_year and rg_code scope the tree, link,
     * detail and menu-view queries.
     */
    @Autowired
    private IUserSync iUserSyncManager;
	/**
	 * 根据guid获取视图
	 */
	public Map<String, Object> getViewByGuid(HttpServletRequest request,
			HttpServletResponse response) {
		// guid identifies a menu and is matched against menu_guid or menu_id in all four queries.
		String guid = request.getParameter("guid");
		Map<String, Object> map = new HashMap<String, Object>();
		List list = new ArrayList();
		List btnlist = new ArrayList();
		// viewList and btnList are put after the try, so they are always present, left empty if
		// their query did not complete; statusgrid and btngrid appear only if their queries ran.
		try {
			String year = SessionUtil.getLoginYear();
			String rg_code = SessionUtil.getRgCode();
			String sql = "select a.ui_code viewcode , a.ui_name viewname, a.ui_type viewtype, t.disp_order orders,t.remark keyword , t.MENUVIEW_ID guid  from sys_uimanager a ,SYS_MENU_VIEW t where t.ui_id = a.ui_id and t.menu_guid = ? and t.rg_code = ? and t.set_year = ? order by t.disp_order";
			list = generalDAO.findBySql(sql, new Object[] { guid, rg_code,
					year });
			// Buttons are matched on menu_id alone, without the year and region filter the other
			// three queries use.
			String btnSql = "select t.btn_id , t.btn_name buttonname , t.btn_code actioncode, t.remark actionname  from SYS_MENU_BUTTON t where t.menu_id = ? ";
			btnlist = generalDAO.findBySql(btnSql,
					new Object[] { guid });
			
			String sql2 = "select c.status_name,c.status_code,t.belone_menu_name menu_name ,t.menu_id , t.status_id , t.belone_menu ,t.guid ,t.show_order,t.show_name from sys_status c,  sys_menu_status t where  t.status_id = c.status_id and t.rg_code = ? and t.set_year = ?  and t.menu_id = ? order by t.show_order , c.status_code";
			List list2 = this.generalDAO.findBySql(sql2, new Object[]{rg_code,year,guid});
			map.put("statusgrid", list2);
			
			String sql3 = "select t.chr_id , a.action_code,a.action_id ,a.action_name,a.func_name,a.param ,t.show_order,t.show_name,t.remark from sys_action a , SYS_MENU_ACTION t where a.action_id = t.action_id and t.menu_id = ? and t.rg_code = ? and t.set_year = ? order by t.show_order , a.action_code";
			List list3 = this.generalDAO.findBySql(sql3, new Object[]{guid,rg_code,year});
			map.put("btngrid",list3);
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		map.put("viewList", list);
		map.put("btnList", btnlist);
		return map;
	}
	

	/**
	 * 根据年度和区划获取视图树，结果缓存于UtilCache
	 */
	public Map<String, Object> getViewTree(HttpServletRequest request,
			HttpServletResponse response) {
		String tokenId = request.getParameter("tokenid");
		Map<String, Object> map = new HashMap<String, Object>();
		List<Map> list = new ArrayList();
		try {
			// On a cache hit the stored list is returned without querying, so the token's year and
			// region are used only when the entry is first built.
			if(!UtilCache.uiMap.containsKey(UtilCache.getTempKey("uiviewtree"))){
	            UserDTO userdto = (UserDTO) iUserSyncManager.getUser(tokenId);
	            String year = userdto.getSet_year();
	            String rg_code = userdto.getRg_code();
				String sql = "select t.ui_id , t.ui_code ,t.ui_name ,t.ui_type , "+ SQLUtil.replaceLinkChar("t.ui_code||' '||t.ui_name") +" as uiName ,t.ui_source,t.remark,t.columns,t.id,t.title,t.query_relation_sign,t.sys_id from SYS_UIMANAGER t where t.rg_code = ? and t.set_year = ?  order by t.ui_code";
				list = generalDAO.findBySql(sql, new Object[] { rg_code, year });	
				// 父节点编码为去掉末三位的编码
				for (Map viewMap : list) {
					// Each node defaults to parent 0, a root, and is overwritten only if a row
					// with the parent code is found.
					viewMap.put("parentid", "0");
					String prtCode=(String) viewMap.get("ui_code");
					// E.g. ui_code 001002003 looks for parent code 001002. A code shorter than
					// three characters throws, which the catch prints; nodes after it get no
					// parentid, and the list is returned but not cached.
					prtCode=prtCode.substring(0, prtCode.length()-3);
					// The whole list is scanned for each node; if several rows share the parent
					// code, the last one wins.
					for (Map viewPrtMap : list) {
						if (viewPrtMap.get("ui_code").toString()
								.equals(prtCode)) {
							viewMap.put("parentid", viewPrtMap.get("ui_id"));
						}
					}
				}
				// The list is cached only after every node has its parentid, so a failed build is
				// never stored.
				UtilCache.uiMap.put(UtilCache.getTempKey("uiviewtree"),list);
			}else {
				list=(List<Map>) UtilCache.uiMap.get(UtilCache.getTempKey("uiviewtree"));
			}		
		} catch (Exception e) {
			e.printStackTrace();
		}
		map.put("viewlist", list);
		return map;
	}
	
	/**
	 * 更新菜单对视图的资源
	 * @param request
	 * @param response
	 * @return
	 */
	public Map<String, Object> updateMenuView(HttpServletRequest request,
			HttpServletResponse response) {
		// menuGuid, ui_guid, key and orderNum fill MENU_GUID, UI_ID, REMARK and DISP_ORDER of the
		// new link row.
		String tokenId = request.getParameter("tokenid");
		String menuGuid = request.getParameter("menuGuid");
		String ui_guid = request.getParameter("ui_guid");
		String key = request.getParameter("key");
		String orderNum = request.getParameter("orderNum");
		Map<String, Object> map = new HashMap<String, Object>();
		List list = new ArrayList();
		try {
            UserDTO userdto = (UserDTO) iUserSyncManager.getUser(tokenId);
            String year = userdto.getSet_year();
            String rg_code = userdto.getRg_code();
            //检查该视图是否在该菜单中存在
			if(checkExist(menuGuid, ui_guid, year, rg_code)){
				map.put("flag", 0);
				map.put("msg", "视图在菜单中已存在!");
				return map;
			}
			// The link row's primary key is a random UUID rather than a value from the request.
			UUID uuid = UUID.randomUUID();
			
			String sql = "insert into SYS_MENU_VIEW (MENUVIEW_ID,MENU_GUID,UI_ID,DISP_ORDER,REMARK,RG_CODE,SET_YEAR) values(?,?,?,?,?,?,?)";
			generalDAO.executeBySql(sql, new Object[]{uuid.toString(), menuGuid, ui_guid, orderNum, key, rg_code,year});
			map.put("flag", 1);
		} catch (Exception e) {
			e.printStackTrace();
			map.put("flag", 0);
		}
		// Runs after success and after a caught failure, dropping the cached resources for
		// menuGuid.
		UtilCache.removeMenusResource(menuGuid);
		return map;
	}
	
	/**
	 * True when at least one link row exists for this menu, view, year and region.
	 */
	private boolean checkExist(String menuGuid,String ui_guid,String year,String rg_code) {
		String sql = "select 1 from SYS_MENU_VIEW where MENU_GUID=? and UI_ID=? and SET_YEAR=? and RG_CODE=?";
		List list = generalDAO.findBySql(sql,new Object[]{menuGuid, ui_guid, year, rg_code});
		if(list.isEmpty()) return false;
		return true;
	}

	/**
	 * 删除菜单对视图关联关系
	 */
	public Map<String, Object> delMenuView(HttpServletRequest request,
			HttpServletResponse response) {
		String selguid = request.getParameter("selguid");
		String menu_id = request.getParameter("menuid");
		// selguid is a comma-separated list of MENUVIEW_ID values, which Tools.arrToSqlString
		// turns into the text of the IN list. It is split outside the try, so a missing selguid is
		// not caught here.
		String[] selAllGuid = selguid.split(",");
		String guidS=Tools.arrToSqlString(selAllGuid);
		Map<String, Object> map = new HashMap<String, Object>();
		String sql = "delete from SYS_MENU_VIEW where MENUVIEW_ID in ("+ guidS + ")";
		try {
            // num is the count of deleted link rows; 0 still yields flag 1.
            int k = generalDAO.executeBySql(sql);
            map.put("num", k);
            map.put("flag", 1);
        } catch (Exception e) {
            e.printStackTrace();
            map.put("flag", 0);
        }
		// Eviction uses the separate menuid parameter, not the deleted rows, and runs whether or
		// not the delete succeeded.
		UtilCache.removeMenusResource(menu_id);
		return map;
	}

	/**
	 * 根据视图id获取视图明细
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
    public Map<String, Object> getViewDetail(HttpServletRequest request,
			HttpServletResponse response) {
		String tokenId = request.getParameter("tokenid");
		String guid = request.getParameter("viewid");
		Map<String, Object> map = new HashMap<String, Object>();
		try {
            UserDTO userdto = (UserDTO) iUserSyncManager.getUser(tokenId);
            String year = userdto.getSet_year();
            String rg_code = userdto.getRg_code();
			// Columns come back ordered by field_index; a null HEADER_LEVEL or SUM_FLAG is
			// replaced by the literal in the SQL through the function name that SQLUtil.replaceNvl
			// supplies.
			String sql = "select t.ui_detail_id , t.ui_id viewid , t.disp_mode , t.is_nessary , t.is_enabled , t.field_index , t.id , t.title name , t.visible , t.width ,t.parent_id, "+ SQLUtil.replaceNvl("nvl") +"(t.HEADER_LEVEL,'1') headerlevel , " + SQLUtil.replaceNvl("nvl") + "(t.SUM_FLAG,'fasle') sumflag,t.ref_model,t.source,t.query_relation_sign  from sys_uidetail t where t.ui_id =? and t.set_year = ? and  t.rg_code=?  order by t.field_index ";
			List list = generalDAO.findBySql(sql, new Object[] { guid,year,rg_code });

			// The view-code lookup matches ui_id alone, and viewCode is left out of the map when
			// no view row exists.
			String codesql = "select t.ui_code from sys_uimanager t where t.ui_id = ?";
			List list2 = generalDAO.findBySql(codesql, new Object[]{guid});
			if(list2.size()>0){
                Map codemap = (Map) list2.get(0);
                map.put("viewCode", codemap.get("ui_code"));
            }
			// flag 1 means both queries ran; viewid echoes the request value.
			map.put("flag", 1);
			map.put("viewDetail", list);
			map.put("viewid", guid);
		} catch (Exception e) {
            e.printStackTrace();
            map.put("flag", 0);
        }
		return map;
	}
	
	/**
	 * 根据菜单ID获取菜单下所有视图
	 * @param request
	 * @param response
	 * @return
	 */
	public Map<String, Object> getAllMenuView(HttpServletRequest request, HttpServletResponse response) {
		String tokenId = request.getParameter("tokenid");
		String guid = request.getParameter("menuid");
		Map<String, Object> map = new HashMap<String, Object>();
		try {
            UserDTO userdto = (UserDTO) iUserSyncManager.getUser(tokenId);
            String year = userdto.getSet_year();
            String rg_code = userdto.getRg_code();
			// Returns every column of the menu's link rows, ordered by display order.
			String sql = "select * from SYS_MENU_VIEW t where t.menu_guid = ? and t.rg_code = ? and t.set_year = ? order by t.disp_order";
			List list = generalDAO.findBySql(sql, new Object[] { guid, rg_code, year });			
			map.put("flag", 1);
			map.put("viewlist", list);
		} catch (Exception e) {
			e.printStackTrace();
			map.put("flag", 0);
		}
		return map;
	}
	
	/**
	 * 根据视图id获得所有菜单
	 */
	@Override
	public List getSysMenuViewByViewId(String viewId) {
		// Unlike the token-based handlers, this reverse lookup from a view to its menus takes the
		// year and region from the session.
		String sql = "select * from SYS_MENU_VIEW t where t.ui_id = ? and t.rg_code = ? and t.set_year = ? order by t.disp_order";
		List list = generalDAO.findBySql(sql, new Object[] { viewId, SessionUtil.getRgCode(),SessionUtil.getLoginYear() });
		return list;
	}

	
	/**
	 * 分页测试
	 */
	public Map<String, Object> test(HttpServletRequest request, HttpServletResponse response) 
	{
		Map<String, Object> map = new HashMap<String, Object>();
		String pageInfo = request.getParameter("pageInfo");
		try {
			// The query reads all of SYS_UIDETAIL, with no year, region or view filter.
			String sql = "select t.ui_id chr_id , t.field_index chr_code ,t.title chr_name ,t.parent_id ,t.enabled ,t.disp_mode type_id  from SYS_UIDETAIL t ";
	        // PagingCommon's result replaces the map built above, so flag is added to whatever it
	        // returns; on an exception the original empty map carries flag 0.
	        map = IPagingUtilService.PagingCommon(sql,new Object[]{},request);			
			map.put("flag", 1);
		}catch (Exception e) {
			e.printStackTrace();
			map.put("flag", 0);
		}
		return map;
	}
	
}
