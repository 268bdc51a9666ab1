/*
 * Handles portal administration requests. Most methods read their inputs from HttpServletRequest
 * parameters, build SQL against the sys_menu, sys_role, ap_role_page, ap_group_page,
 * ap_page_portlet and ap_link_portlet tables, and run it through generalDAO. Reads return rows as
 * a list or inside a map, and writes return a Chinese success or failure message. A role is tied
 * to a page group in ap_role_page, and links in ap_link_portlet are tied to a role and a page
 * portlet, so the link queries join back through ap_role_page. The user who owns a new link is
 * looked up through iUserSync using the tokenid parameter.
 */
package gov.df.fap.service.portal;

import gov.df.fap.api.fapcommon.IMenuDfService;
import gov.df.fap.api.fapcommon.IRoleDfCommonService;
import gov.df.fap.api.fapcommon.IUserSync;
import gov.df.fap.api.portal.IPortalSettingService;
import gov.df.fap.bean.user.UserDTO;
import gov.df.fap.service.portal.dao.BaseDao;
import gov.df.fap.service.portal.filter.HttpServletRequestWrapper2;
import gov.df.fap.service.util.dao.GeneralDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class PortalSettingService implements IPortalSettingService {

	@Autowired
	private IUserSync iUserSync;
	@Autowired
	private IMenuDfService menuService;
	@Autowired
	@Qualifier("RoleService")
	private IRoleDfCommonService RoleService;
	@Resource
	private BaseDao baseDao;
	@Autowired
	@Qualifier("generalDAO")
	private GeneralDAO generalDAO;

	@Override
	public String getStarttype() {
		return "";
	}
	
	/**
	 * 根据角色获取菜单树
	 * 
	 * @param req
	 * @param resp
	 * @return
	 */
	@Override
	public Map<String, Object> getPublishMenuByRole(HttpServletRequest req, HttpServletResponse resp) {
		String tokenid = req.getParameter("tokenid");
		String caroleGuid = req.getParameter("caroleguid");
		Map<String, Object> map = new HashMap<String, Object>();
		List menulist = null;
		StringBuffer sql = new StringBuffer();
		// The empty parameter array goes with the SQL that has no role placeholder; the SQL and
		// the array must change together.
		String[] params = new String[0];
		sql.append(" select t.menu_id guid, t.menu_code code,t.menu_name, t.level_num levelno, t.is_leaf isleaf, t.parent_id parentid,t.url ,t.disp_order menuorder ");
		sql.append(" from sys_menu t where exists (select 1 from sys_role_menu a where a.menu_id = t.menu_id ");
		// With a role, only menus bound to that role are returned. Without one, the EXISTS keeps
		// every menu bound to at least one role.
		if (!StringUtils.isBlank(caroleGuid)) {
			sql.append(" and a.role_id = ? ");
			params = new String[]{caroleGuid};
		}
		sql.append(") order by t.menu_code ");
		
		// The rows, ordered by menu_code, are returned under the key mapMenu.
		menulist = this.generalDAO.findBySql(sql.toString(), params);
		map.put("mapMenu", menulist);
		return map;
	}
	
	@Override
	public Map<String, Object> getAllRoles(HttpServletRequest req) {
		Map<String, Object> map = new HashMap<String, Object>();
		List findBeanBySql = RoleService.queryRolesBySql("");
		map.put("roleList", findBeanBySql);
		
		return map;
	}
	
	@Override
	public List getRolePage(HttpServletRequest req, HttpServletResponse resp) {
		StringBuilder sql = new StringBuilder();
		// Inner joins mean a binding appears only when its page group and its role both exist; the
		// aliases set the key names of each row.
		sql.append("select arp.rg_code as rgCode, arp.set_year as setYear,agp.page_id as pageId,agp.page_title as pageTitle,sr.role_name as roleName ,sr.role_id as roleId from ap_role_page arp,ap_group_page agp,sys_role sr where arp.page_id=agp.page_id and arp.role_id=sr.role_id");
		List rolePageList = generalDAO.findBySql(sql.toString(), new String[]{});
		return rolePageList;
	}
	
	@Override
	public String addRolePage(HttpServletRequest req, HttpServletResponse resp) {
		String roleId = req.getParameter("roleId");
		String roleName= req.getParameter("roleName");
		String groupId = req.getParameter("groupId");
		String setYear = req.getParameter("setYear");
		// A blank setYear is stored as null. A non-numeric value throws NumberFormatException
		// before any insert runs.
		Long _setYear = StringUtils.isBlank(setYear) ? null : Long.parseLong(setYear);
		String rgCode = req.getParameter("rgCode");
		String id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		//插入数据到ap_role_page
		StringBuilder sql = new StringBuilder();
		sql.append(" insert into ap_role_page(role_id,page_id,rg_code,set_year) values(?,?,?,?) ");
		// The values bind in column order role_id, page_id, rg_code, set_year, so groupId is
		// stored as page_id.
		int executeBySql = generalDAO.executeBySql(sql.toString(), new Object[]{roleId,groupId,rgCode,_setYear});
		// Success is reported only when exactly one row was inserted.
		return (executeBySql == 1)?"插入成功":"插入失敗";
	}
	
	@Override
	public String editRolePage(HttpServletRequest req, HttpServletResponse resp) {
		String id = req.getParameter("id");
		String roleId = req.getParameter("roleId");
		String roleName= req.getParameter("roleName");
		String groupId = req.getParameter("groupId");
		String setYear = req.getParameter("setYear");
		String rgCode = req.getParameter("rgCode");
		//更新数据
		StringBuilder sql = new StringBuilder();
		// Rows are matched on role_id equal to the id parameter, so id must carry the binding's
		// current role id. Every binding of that role is rewritten, and setYear is bound as a
		// string.
		sql.append("update ap_role_page set role_id=?,page_id=?,set_year=?,rg_code=? where role_id=?");
		int executeBySql = generalDAO.executeBySql(sql.toString(),new String[]{roleId,groupId,setYear,rgCode,id});
		// If the role had two bindings, the count is 2 and the failure message is returned even
		// though rows changed.
		return (executeBySql == 1)?"修改成功":"修改失敗";
	}
	
	@Override
	public String deleteRolePage(HttpServletRequest req, HttpServletResponse resp) {
		String _ids = req.getParameter("ids");
		// ids holds role ids joined by underscores. For example, "R1_R2" runs two deletes, for R1
		// and then R2. A missing ids parameter throws before the try block is reached.
		String ids[] = _ids.split("_");
		//刪除數據
		StringBuilder sql = new StringBuilder();
		sql.append("delete from ap_role_page where role_id=? ");
		// An exception from any delete ends the loop and returns the failure message instead of
		// propagating.
		try {
			for(int i=0;i<ids.length;i++){
				generalDAO.executeBySql(sql.toString(), new String[] { ids[i] });
			}
			return "删除成功";
		} catch (Exception e) {
			e.printStackTrace();
			return "删除失败";
		}
	}
	
	@Override
	public List getUserName(HttpServletRequest req, HttpServletResponse resp) {
		HttpServletRequestWrapper2 req2 = new HttpServletRequestWrapper2(req);
		String token = req2.getParameter("tokenid");
		List list = null;
		return list;
	}
	
	@Override
	public String addLink(HttpServletRequest req, HttpServletResponse resp) {
		String tokenId = req.getParameter("tokenid");
		String linkTitle = req.getParameter("linkTitle");
		String linkUrl = req.getParameter("linkUrl");
		String linkOrder = req.getParameter("linkOrder");
		String linkSetYear = req.getParameter("linkSetYear");
		String linkRgCode = req.getParameter("linkRgCode");
		String pgPletId = req.getParameter("pgPletId");
		String selectRoleId = req.getParameter("selectRoleId");
		// One generated key, a UUID without dashes in upper case, is stored as both link_id and
		// menu_id. link_type is always "2".
		String linkId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		// The user is found from the tokenid, and its user_id is stored as emp_code.
		UserDTO userdtoDF = (UserDTO)iUserSync.getUser(tokenId);

		//向ap_link_portlet 表中插入数据
		StringBuilder sql = new StringBuilder();
		sql.append(" insert into ap_link_portlet(pg_plet_id,link_id,emp_code,role_id,link_order,link_title,link_url,link_type,menu_id) values(?,?,?,?,?,?,?,?,?) ");
		int executeBySql = generalDAO.executeBySql(sql.toString(), new Object[]{pgPletId,linkId,userdtoDF.getUser_id(),selectRoleId,linkOrder,linkTitle,linkUrl,"2",linkId});				
		return (executeBySql == 1)?"插入成功":"插入失敗";
	}

	@Override
	public List getPageSelect(HttpServletRequest req) {
		StringBuilder sql = new StringBuilder();
		// Only page groups bound to at least one role are offered.
		sql.append(" select agp.page_id as pageId,agp.page_title as pageTitle from ap_group_page agp where agp.page_id in(select arp.page_id from ap_role_page arp) ");
		List rolePageList = generalDAO.findBySql(sql.toString(), new String[]{});
		return rolePageList;
	}

	@Override
	public List getAllPublishPage(HttpServletRequest req, HttpServletResponse resp) {
		String tokenid = req.getParameter("tokenid");
		String roleId = req.getParameter("roleId");
		String findByTitle = req.getParameter("findByTitle");
		StringBuilder sql = new StringBuilder();	
		List list = null;
		List<String> params = new ArrayList<String>();
		// The WHERE condition alp.pg_plet_id = app.id drops rows where the left join found no
		// portlet, so only links whose portlet belongs to their role's page are returned.
		sql.append(" select app.id as pg_plet_id,app.title as title,agp.page_title as page_title, alp.link_order as menu_order,  alp.link_id as link_id,alp.menu_id as menu_id,alp.link_title as menu_name,alp.link_url as menu_url,alp.link_type as menu_type from ap_link_portlet alp left join ap_role_page arp on alp.role_id = arp.role_id left join ap_page_portlet app on arp.page_id = app.page_id left join ap_group_page agp on arp.page_id = agp.page_id where alp.pg_plet_id = app.id  ");
		// The title filter matches substrings. For example, findByTitle "news" binds "%news%".
		if(!StringUtils.isBlank(findByTitle)){
			sql.append("  and  app.title like ? ");
			params.add("%"+findByTitle+"%");
		}
		// Parameters are added in placeholder order, title pattern first and then role. Both
		// branches append the same ordering by link_order.
		if(!StringUtils.isBlank(roleId)){
			sql.append("  and  alp.role_id = ? ");
			params.add(roleId);
			sql.append(" order by alp.link_order ");
			list = generalDAO.findBySql(sql.toString(), params.toArray(new String[0]));
		}else{
			sql.append(" order by alp.link_order ");
			list = generalDAO.findBySql(sql.toString(), params.toArray(new String[0]));
		}
		return list;
	}
	
	@Override
	public List publishShortCutLink(HttpServletRequest req, HttpServletResponse resp) {
		String tokenid = req.getParameter("tokenid");
		StringBuilder sql = new StringBuilder();	
		List list = null;
		sql.append("");
		list = generalDAO.findBySql(sql.toString(), new String[]{});
		
		return list;
	}

	@Override
	public String editLink(HttpServletRequest req, HttpServletResponse resp) {
		String tokenId = req.getParameter("tokenid");
		String linkTitle = req.getParameter("linkTitle");
		String linkUrl = req.getParameter("linkUrl");
		String linkOrder1 = req.getParameter("linkOrder");
		// linkOrder must be an integer. A missing or non-numeric value throws
		// NumberFormatException before the update runs.
		int linkOrder = Integer.parseInt(linkOrder1);
		String pgPletId = req.getParameter("editpgPletId");
		String selectRoleId = req.getParameter("selectRoleId");
		String linkId = req.getParameter("linkId");
		
		StringBuilder sql = new StringBuilder();
		// A row is updated only when both the link id and the role id match.
		sql.append("update ap_link_portlet set pg_plet_id=?,link_order=?,link_title=?,link_url=? where link_id=? and role_id=? ");
		int executeBySql = generalDAO.executeBySql(sql.toString(), new Object[]{pgPletId,linkOrder,linkTitle,linkUrl,linkId,selectRoleId});
		return (executeBySql == 1)?"修改成功":"修改失敗";
	}
	
	@Override
	public List getSelectPgPletId(HttpServletRequest req, HttpServletResponse resp) {
		String tokenid = req.getParameter("tokenid");
		String selectRoleId = req.getParameter("selectRoleId");
		
		List list = null;
		StringBuilder sql = new StringBuilder();
		// The = against a subquery needs the role to have at most one page binding. More than one
		// row makes the database reject the query, and none yields an empty list. Only portlets
		// with tab_sign '1' are listed, in ord_index order.
		sql.append("select  app.id as id ,app.title as title from ap_page_portlet app where app.page_id = (select arp.page_id from ap_role_page arp where arp.role_id = ?) and app.tab_sign='1' order by app.ord_index");
		list = generalDAO.findBySql(sql.toString(), new String[]{selectRoleId});
		return list;
	}

}
