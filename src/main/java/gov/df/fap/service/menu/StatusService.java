/*
 * Manages which statuses each menu offers and which of those statuses each role is granted, scoped
 * to the login year and region taken from the session. Status definitions come from sys_status,
 * and per-menu status rows live in sys_menu_status. Role grants are held in sys_role_menu_status
 * and sys_role_menu_status_button. All SQL runs through the injected DAO, and after changing rows
 * the methods drop the affected UtilCache entries so later reads rebuild from the tables. Results
 * return as maps whose "flag" is "1" on success or "0" for a duplicate or empty result, with data
 * or a message beside it.
 */
package gov.df.fap.service.menu;

import gov.df.fap.api.menu.IStatusService;
import gov.df.fap.service.util.UtilCache;
import gov.df.fap.service.util.dao.GeneralDAO;
import gov.df.fap.service.util.datasource.SQLUtil;
import gov.df.fap.service.util.datasource.TypeOfDB;
import gov.df.fap.service.util.sessionmanager.SessionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class StatusService implements IStatusService {
    /**
     * Every query and update in this class goes through this DAO, with values bound to the ?
     * markers in the order the arrays list them.
     */
    @Autowired
    @Qualifier("generalDAO")
    private GeneralDAO generalDAO;

    @Override
    public List getAllStatus() {
        // The concatenation text passes through SQLUtil.replaceLinkChar, and the derived column
        // name is the code, a space and the name, so code 001 with name Draft yields "001 Draft".
        String sql="select t.*,"+ SQLUtil.replaceLinkChar("status_code || ' ' || t.status_name ")+" name" +
                " from sys_status t " +
                "order by t.status_code";
        List list=generalDAO.findBySql(sql);
        return list;
    }

    /**
     * Adds a status to a menu for the session's year and region; a matching menu, status, region
     * and year row already present stops it with flag "0" and a message.
     */
    public  Map<String,Object> insertMenuStatues(HttpServletRequest request,HttpServletResponse response){
        Map<String,Object> map=new HashMap<>();
        String set_year= SessionUtil.getLoginYear();
        String rg_code=SessionUtil.getRgCode();
        String menu_id=request.getParameter("menu_id");
        String status=request.getParameter("status");
        String belmenu=request.getParameter("belmenu");
        String belname=request.getParameter("belname");
        String show_name=request.getParameter("show_name");
        String show_order=request.getParameter("show_order");
        //判断状态是否为重复插入项
        String sql2="select * from sys_menu_status t where t.menu_id = ? and t.status_id =? " +
                "and t.rg_code = ? and t.set_year = ?";
        List list=generalDAO.findBySql(sql2,new Object[]{menu_id,status,rg_code,set_year});
        if (list.size()>0){
            map.put("flag","0");
            map.put("message","状态已存在");
            return map;
        }
        // The guid comes from newid on Oracle and otherwise from an upper-cased UUID wrapped in
        // braces. The bind array must follow the column list exactly: menu, status, owning menu,
        // year, region, owning menu name, show name, order.
        String sql="insert into sys_menu_status(guid,menu_id,status_id,belone_menu,set_year,rg_code," +
                "belone_menu_name,show_name,show_order,last_ver)" +
                "values("+ (TypeOfDB.isOracle()?"newid":" CONCAT('{', UPPER(UUID()), '}') ")+",?,?,?,?,?,?,?,?,"+SQLUtil.getSysdateToCharSql()+")";
        generalDAO.executeBySql(sql,new Object[]{menu_id,status,belmenu,set_year,rg_code,belname,show_name,show_order});
        // Only this menu's resources are removed, but the role button cache and businissBill are
        // cleared whole, because any role may hold a grant on this menu.
        UtilCache.removeMenusResource(menu_id);
        UtilCache.roleMenusStatusBtn.clear();
        UtilCache.businissBill.clear();
        map.put("flag","1");
        return map;
    }

    /**
     * Edits the row named by guid; the duplicate check excludes that same guid, so saving a row
     * without changing its menu or status still passes.
     */
    public  Map<String,Object> updateMenuStatues(HttpServletRequest request,HttpServletResponse response){
        Map<String,Object> map=new HashMap<>();
        String set_year= SessionUtil.getLoginYear();
        String rg_code=SessionUtil.getRgCode();
        String menu_id=request.getParameter("menu_id");
        String status=request.getParameter("status");
        String belmenu=request.getParameter("belmenu");
        String belname=request.getParameter("belname");
        String show_name=request.getParameter("show_name");
        String show_order=request.getParameter("show_order");
        String guid=request.getParameter("guid");
        //判断状态是否为重复插入项
        String sql2="select * from sys_menu_status t where t.menu_id = ? and " +
                "t.status_id =? " +
                "and t.rg_code = ? and t.set_year = ? and t.guid <> ?";
        List list=generalDAO.findBySql(sql2,new Object[]{menu_id,status,rg_code,set_year,guid});
        if (list.size()>0){
            map.put("flag","0");
            map.put("message","状态已存在");
            return map;
        }
        // Rows are matched on guid and set_year only, and the bound values follow the SET list and
        // then guid and year.
        String sql="update sys_menu_status t set t.menu_id = ? ," +
                " t.status_id = ? ," +
                "t.belone_menu = ?,t.belone_menu_name = ?," +
                "t.show_name = ? ,t.show_order = ?," +
                "t.last_ver = "+SQLUtil.getSysdateToCharSql()+" where t.guid = ? and t.set_year = ?";
        generalDAO.executeBySql(sql,new Object[]{menu_id, status, belmenu, belname, show_name, show_order,guid,set_year});
        map.put("flag","1");
        UtilCache.removeMenusResource(menu_id);
        UtilCache.roleMenusStatusBtn.clear();
        UtilCache.businissBill.clear();
        return map;
    }
    /**
     * Lists a menu's statuses joined to their definitions, so a row whose status_id has no
     * sys_status entry is left out; the order is show_order and then status code.
     */
    public  Map<String,Object> StatuesGrid(HttpServletRequest request,HttpServletResponse response){
        Map<String,Object> map=new HashMap<>();
        String set_year=SessionUtil.getLoginYear();
        String rg_code=SessionUtil.getRgCode();
        String menu_id=request.getParameter("menu_id");
        String sql="select c.status_name,c.status_code,t.belone_menu_name menu_name" +
                " ,t.menu_id , t.status_id , t.belone_menu , t.guid , t.show_name," +
                "t.show_order from sys_status c,  sys_menu_status t where " +
                " t.status_id = c.status_id and t.rg_code = ? and t.set_year = ?  and t.menu_id = ? order by t.show_order , c.status_code";
        List list=generalDAO.findBySql(sql,new Object[]{rg_code,set_year,menu_id});
        map.put("statusgrid",list);
        return map;
    }
    /**
     * Deletes one menu-status row by guid. Its menu and status are read first because the
     * dependent button and role rows are keyed by menu plus status, not by guid.
     */
    public Map<String,Object> delStatus(HttpServletRequest request,HttpServletResponse response){
		Map<String,Object> map=new HashMap<String,Object>();		
        String set_year=SessionUtil.getLoginYear();
        String rg_code=SessionUtil.getRgCode();
		String guid = request.getParameter("guid");
		//根据guid找出menuId和statusId
        String querySql="select t.status_id,t.menu_id from  sys_menu_status t where t.guid = ? and t.set_year = ?";
        String sql="delete t from sys_menu_status t where t.guid = ? and t.set_year = ?";
		String delSql=" delete t from sys_menu_status_button t where  menu_id=? and status_id=?  and t.rg_code=? and t.set_year = ?";
		String delRoleStatus= "delete t from sys_role_menu_status t where t.menu_id=? and t.status_id=? and t.rg_code = ? and t.set_year =?";
		String delRoleStatusButton = "delete t from sys_role_menu_status_button t where t.menu_id=? and t.status_id=? and t.rg_code = ? and t.set_year =?";
		List list = generalDAO.findBySql(querySql, new Object[]{guid,set_year});
        // Dependent rows go first, before the row that names them. When no row matches the guid,
        // nothing here runs, the caches stay untouched, and the flag is still "1".
        if(list!=null&&list.size()>0){
            String menu_id=(String)((Map) list.get(0)).get("menu_id");
            String status_id=(String)((Map)list.get(0)).get("status_id");
            generalDAO.executeBySql(delSql, new Object[]{menu_id,status_id,rg_code,set_year});
            generalDAO.executeBySql(delRoleStatus, new Object[]{menu_id,status_id,rg_code,set_year});
            generalDAO.executeBySql(delRoleStatusButton, new Object[]{menu_id,status_id,rg_code,set_year});
            UtilCache.removeMenusResource(menu_id);
            UtilCache.roleMenusStatusBtn.clear();
            UtilCache.businissBill.clear();
        }
        generalDAO.executeBySql(sql,new Object[]{guid,set_year});
		map.put("flag","1");
		return map;
	}

    /**
     * Builds tree nodes of a menu's statuses for one role, each under a pid of "0". The checked
     * subquery gives 1 when the role holds the status and null otherwise. The outer wrapper turns
     * that into the strings 'true' or 'false'.
     */
    public Map<String,Object> menuStatusTree(HttpServletRequest request,HttpServletResponse response){
        Map<String,Object> map=new HashMap<String,Object>();
        String set_year=SessionUtil.getLoginYear();
        String rg_code=SessionUtil.getRgCode();
        String menu_id=request.getParameter("menu_id");
        String role_id=request.getParameter("role_id");
        map.put("flag","1");
        StringBuffer statusa=new StringBuffer();
        if(TypeOfDB.isOracle()) {
        // decode maps 1 to 'true' and any other value, null included, to 'false'; the MySQL branch
        // below does the same with CASE.
        statusa.append("select status_id,pid,name,decode(checked,1,'true','false') checked from(");
        }
        if(TypeOfDB.isMySQL()) {
            statusa.append("select status_id,pid,name,case checked when 1 then 'true' else 'false' end checked from(");
        }
        statusa.append("select a.status_id ,'0' pid ,");
        statusa.append(SQLUtil.replaceLinkChar("a.status_code||' '||t.show_name name, "));
        statusa.append("(select 1 from SYS_ROLE_MENU_STATUS sr where sr.role_id=? and sr.menu_id=t.menu_id  ");
        statusa.append("and sr.status_id = t.status_id   and sr.rg_code = t.rg_code and sr.set_year = t.set_year) checked ");
        statusa.append(" from sys_status a , sys_menu_status t where a.status_id = t.status_id and " +
                " t.menu_id = ? and t.rg_code = ? and t.set_year = ? order by t.show_order)");
        // role_id binds first because the checked subquery comes before the outer WHERE; then
        // menu, region and year follow.
        List lista=generalDAO.findBySql(statusa.toString(), new Object[]{role_id,menu_id,rg_code,set_year});
        // An empty or null result is replaced by one placeholder root, "#" named 初始状态, and the
        // flag drops to "0" so the caller can tell the menu has no statuses.
        if(lista==null||lista.size()==0){
            if(lista==null){
                lista=new ArrayList();
            }
            Map map1=new HashMap();
            map1.put("status_id","#");
            map1.put("name","初始状态");
            map1.put("pid","0");
            lista.add(map1);
            map.put("flag","0");
        }
        map.put("statree",lista);
        return map;
    }

    /**
     * Grants one status of a menu to a role by inserting a sys_role_menu_status row stamped with
     * the current time.
     */
    public Map<String,Object> insertmenuStatus(HttpServletRequest request,HttpServletResponse response){
        Map<String,Object> map=new HashMap<>();
        String set_year=SessionUtil.getLoginYear();
        String rg_code= SessionUtil.getRgCode();
        String menu_id=request.getParameter("menu_id");
        String role_id=request.getParameter("role_id");
        String status_id=request.getParameter("status_id");
        String sql="insert into sys_role_menu_status(role_id,menu_id,status_id,set_year,rg_code,last_ver) " +
                "values (?,?,?,?,?,"+SQLUtil.getSysdateToCharSql()+")";
        generalDAO.executeBySql(sql,new Object[]{role_id,menu_id,status_id,set_year,rg_code});
        map.put("flag","1");
        // Only the cache entry for this role and menu is removed; its key is built from role_id,
        // "#" and menu_id, so role R1 with menu M1 uses "R1#M1".
        UtilCache.roleMenusStatusBtn.remove(UtilCache.getTempKey(role_id+"#"+menu_id));
        UtilCache.businissBill.clear();
        return map;
    }
    /**
     * Revokes one status from a role and also its button grants under that status; region binds
     * before year to match the WHERE order.
     */
    public Map<String,Object> delmenuStatus(HttpServletRequest request,HttpServletResponse response){
        Map<String,Object> map=new HashMap<>();
        String set_year=SessionUtil.getLoginYear();
        String rg_code= SessionUtil.getRgCode();
        String menu_id=request.getParameter("menu_id");
        String role_id=request.getParameter("role_id");
        String status_id=request.getParameter("status_id");
        String sqla="delete t from sys_role_menu_status t where t.role_id = ? and t.menu_id=? and t.status_id=? and t.rg_code = ? and t.set_year =? ";
        String sqlb="delete t from sys_role_menu_status_button t where t.role_id = ? and t.menu_id=? and t.status_id=? and t.rg_code = ? and t.set_year =? ";
        generalDAO.executeBySql(sqla,new Object[]{role_id,menu_id,status_id,rg_code,set_year});
        generalDAO.executeBySql(sqlb,new Object[]{role_id,menu_id,status_id,rg_code,set_year});
        map.put("flag","1");
        UtilCache.roleMenusStatusBtn.remove(UtilCache.getTempKey(role_id+"#"+menu_id));
        UtilCache.businissBill.clear();
        return map;
    }
}
