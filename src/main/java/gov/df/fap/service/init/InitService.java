/*
 * Builds the data a front-end page needs when it opens: for a menu and role it loads view layouts
 * and their field details, chart-of-accounts detail for up to two bill types, element relations,
 * button permissions and status-specific buttons. queryResByRole resolves the user from a token
 * and takes region code and set year from that user. For non-MySQL databases it serves results
 * through two UtilCache maps, one per menu and one per role and menu. For MySQL it hands off to
 * queryResByRoleForMysql, which queries every time and also records region and year in
 * SessionUtil. ResState and the public menuStatuebtn answer narrower requests using region and
 * year read from SessionUtil. All SQL runs through GeneralDAO with positional parameters, so each
 * argument array must follow the placeholder order of its query.
 */
package gov.df.fap.service.init;

import gov.df.fap.api.fapcommon.IUserSync;
import gov.df.fap.api.init.IInitService;
import gov.df.fap.api.workflow.IBillTypeServices;
import gov.df.fap.bean.user.UserDTO;
import gov.df.fap.service.gl.coa.impl.CoaDao;
import gov.df.fap.service.util.UtilCache;
import gov.df.fap.service.util.dao.GeneralDAO;
import gov.df.fap.service.util.datasource.TypeOfDB;
import gov.df.fap.service.util.sessionmanager.SessionUtil;
import gov.df.fap.util.date.DateHandler;
import gov.df.fap.util.xml.XMLData;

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
public class InitService implements IInitService {
    /**
     * Turns the tokenid request parameter into the UserDTO whose set year and region code scope
     * most queries in the two page-init methods.
     */
    @Autowired
    private IUserSync iUserSyncManager;
    @Autowired
    TypeOfDB typeOfDB;

    /**
     * findBySql takes SQL with ? placeholders and an Object array bound in order; rows come back
     * as maps read by column alias.
     */
    @Autowired
    @Qualifier("generalDAO")
    private GeneralDAO generalDAO;

    /**
     * Loads a chart of accounts by id as XMLData whose row entry holds its detail list.
     */
    @Autowired
    private CoaDao coaDao;
    /**
     * Maps a bill type code to the id of its chart of accounts.
     */
    @Autowired
    private IBillTypeServices billtypeService; //单据类型service

    /**
     * 方法介绍：页面初始化时查询多张表数据字段
     */
    public Map<String, Object> queryResByRole(HttpServletRequest request, HttpServletResponse response) {
        // MySQL takes a separate uncached path; everything below uses the caches and the
        // Oracle-style queries.
        if (TypeOfDB.isMySQL()) {
            return queryResByRoleForMysql(request, response);
        }
        // Stays null until the menu part is built or read from cache. If anything throws before
        // that, for example when getUser returns null, the method returns null; later failures
        // return a partly filled map.
        Map<String, Object> map = null;
        String menuid = request.getParameter("svMenuId");
        String roleid = request.getParameter("svRoleId");
        String tokenid = request.getParameter("tokenid");
        String billtype = request.getParameter("billtype"); // 凭证信息
        String busbilltype = request.getParameter("busbilltype"); // 业务凭证信息
        // Start time for the elapsed milliseconds printed in finally, which runs on success and on
        // failure.
        long begin = System.currentTimeMillis();
        try {
            UserDTO userdto = (UserDTO) iUserSyncManager.getUser(tokenid);
            String year = userdto.getSet_year();
            String rg_code = userdto.getRg_code();

            // Menu-level data is built once per cache key and reused. Only menuid is passed to the
            // key, so the billtype and busbilltype of a later request are not part of the key.
            if (!UtilCache.menusResourceMap.containsKey(UtilCache.getTempKey(menuid))) {
                map = new HashMap<>();
                map.put("curMonth", DateHandler.getCurrentMonth());
                // Views attached to the menu in display order; each row map is then enriched in
                // place with its field list and config rows, so viewlist carries the nested data.
                List<Map> viewList = generalDAO.findBySql(VIEWSQL, new Object[]{menuid, rg_code, year});
                map.put("viewlist", viewList);
                for (Map mp : viewList) {
                    List list = generalDAO.findBySql(VIEWDETAILSQL, new Object[]{mp.get("viewid"), year, rg_code});
                    mp.put("viewDetail", list);

                    List value = generalDAO.findBySql(VIEWCONFIGSQL, new Object[]{mp.get("viewid"), year, rg_code});
                    mp.put("viewConfig", value);
                }


                // coaId and coaDetail stay empty when no billtype is sent; if the bill type
                // service returns null, coaId is stored as null.
                String coaId = "";
                List coaDetail = new ArrayList<>();
                if (billtype != null && !"".equals(billtype)) {
                    coaId = billtypeService.getCoaIdByByBilltypeCode(billtype);

                    if (coaId != null && !"".equals(coaId)) {
                        XMLData xmlData = coaDao.getCoabyID(coaId);
                        if (xmlData != null) {
                            // The row entry of the loaded chart is treated as the list of its
                            // detail rows and copied into coaDetail.
                            coaDetail.addAll((List) xmlData.get("row"));
                        }
                    }

                    // Follows the bill type to its business voucher type, account model and
                    // summary type, ending at that summary type's chart id; only the first row's
                    // coa_id is used when several match.
                    List sourceCoaIdlist = generalDAO.findBySql(SOURCECOAIDSQL, new Object[]{billtype, rg_code, year});
                    if (sourceCoaIdlist != null && sourceCoaIdlist.size() > 0) {
                        String sourceCoaId = (String) ((Map) sourceCoaIdlist.get(0)).get("coa_id");
                        if (sourceCoaId != null) {
                            // Compares the source chart with the bill type's chart element by
                            // element; the eight arguments fill both halves of the union. Example:
                            // an element at level 3 in the source and level 3 in coaId yields
                            // level_type 0; at level 2 in coaId it yields level_type 1; at level 4
                            // it yields no row.
                            List levelTypeList = generalDAO.findBySql(CODELEVELSQL, new Object[]{sourceCoaId, rg_code, year, coaId, sourceCoaId, rg_code, year, coaId});
                            map.put("levelType", levelTypeList);
                        }
                    }

                }
                map.put("coaId", coaId);
                map.put("coaDetail", coaDetail);


                String billCoaId = "";
                List billCoaDetail = new ArrayList<>();
                // Same chart lookup for the business bill type, but without the level comparison.
                if (busbilltype != null && !"".equals(busbilltype)) {
                    billCoaId = billtypeService.getCoaIdByByBilltypeCode(busbilltype);

                    if (billCoaId != null && !"".equals(billCoaId)) {
                        XMLData xmlData = coaDao.getCoabyID(billCoaId);
                        if (xmlData != null) {
                            billCoaDetail.addAll((List) xmlData.get("row"));
                        }
                    }
                }
                map.put("billCoaId", billCoaId);
                map.put("billCoaDetail", billCoaDetail);

                //查询关联信息
                List relationlist = generalDAO.findBySql(RELATIONSQL, new Object[]{rg_code, year});
                map.put("relationlist", relationlist);

                // Keeps the levelType key present, as an empty list, when billtype is absent or no
                // source chart id is found.
                if (map.get("levelType") == null) {
                    map.put("levelType", new ArrayList<>());
                }

                // Stored before the role-specific entries are merged into map below.
                UtilCache.putMenusResource(menuid, map);
            } else {
                map = UtilCache.getMenusResource(menuid);
            }


            // Second cache, keyed by role and menu joined with #, holds status, button and
            // permission data; on both paths its entries are copied into map with putAll.
            if (!UtilCache.roleMenusStatusBtn.containsKey(UtilCache.getTempKey(roleid + "#" + menuid))) {
                Map statusmap = menuStatuebtn(roleid, menuid, rg_code, year, billtype);
                //查询菜单资源
                String sql = typeOfDB.isMySQL() ? ROLEMENUBTNMYSQL : ROLEMENUBTNFORACLE;
                List reslist = generalDAO.findBySql(sql, new Object[]{roleid, menuid, rg_code, year});
                statusmap.put("reslist", reslist);

                map.putAll(statusmap);
                // The cached status map includes reslist, so a cache hit skips both the status
                // queries and the permission query.
                UtilCache.roleMenusStatusBtn.put(UtilCache.getTempKey(roleid + "#" + menuid), statusmap);
            } else {
                Map statusmap = (Map) UtilCache.roleMenusStatusBtn.get(UtilCache.getTempKey(roleid + "#" + menuid));
                map.putAll(statusmap);
            }


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            System.out.println("页面初始化后台查询时间：" + (System.currentTimeMillis() - begin));
        }
        return map;
    }


    /**
     * Produces the same page data as queryResByRole, but without caching, without per-view config
     * rows and without status buttons. Because map starts empty, a failure still returns a
     * non-null map.
     */
    public Map<String, Object> queryResByRoleForMysql(HttpServletRequest request, HttpServletResponse response) {
        Map<String, Object> map = new HashMap<>();
        String menuid = request.getParameter("svMenuId");
        String roleid = request.getParameter("svRoleId");
        String tokenid = request.getParameter("tokenid");
        String billtype = request.getParameter("billtype"); // 凭证信息
        String busbilltype = request.getParameter("busbilltype"); // 业务凭证信息
        long begin = System.currentTimeMillis();
        try {
            UserDTO userdto = (UserDTO) iUserSyncManager.getUser(tokenid);
            String year = userdto.getSet_year();
            String rg_code = userdto.getRg_code();
            // Records the user's region and year in SessionUtil for code that later reads them
            // from there.
            SessionUtil.setRgcode(rg_code);
            SessionUtil.setDefaultYear(String.valueOf(year));

            map.put("curMonth", DateHandler.getCurrentMonth());
            String viewSql = "select a.ui_id viewid,a.ui_code viewcode, a.ui_name viewname, a.ui_type viewtype, t.disp_order orders,t.remark keyword , t.MENUVIEW_ID guid  from sys_uimanager a ,SYS_MENU_VIEW t where t.ui_id = a.ui_id and t.menu_guid = ? and t.rg_code = ? and t.set_year = ? order by t.disp_order";
            List<Map> viewList = generalDAO.findBySql(viewSql, new Object[]{menuid, rg_code, year});
            map.put("viewlist", viewList);
            for (Map mp : viewList) {
                // MySQL ifnull supplies defaults: header level '1' and a fixed sum-flag text when
                // those columns are null. Only enabled fields are returned, in field_index order.
                String sql = "select t.ui_detail_id , t.ui_id viewid , t.disp_mode , t.is_nessary , t.is_enabled , t.field_index , t.id , t.title name ,lower(t.visible) visible , " +
                    "t.width ,t.parent_id, ifnull(t.HEADER_LEVEL,'1') headerlevel , ifnull(t.SUM_FLAG,'fasle') sumflag,t.ref_model,t.source,t.query_relation_sign,lower(t.editable) editable,t.value  from sys_uidetail t" +
                    " where t.ui_id =? and t.set_year = ? and  t.rg_code=?" +
                    " and t.is_enabled='1' order by t.field_index ";
                List list = generalDAO.findBySql(sql, new Object[]{mp.get("viewid"), year, rg_code});
                mp.put("viewDetail", list);
            }

            //查询菜单资源
            String sql = "select A.BTN_CODE ID,( case when A.REMARK = '0' then  '0' when A.REMARK = '1' then ifnull(T.ROLE_ID, '0')  else '0' end) FLAG, A.BTN_NAME from  SYS_MENU_BUTTON A left join " +
                "SYS_ROLE_MENU_BUTTON T on T.BUTTON_ID = A.BTN_ID and T.MENU_ID = A.MENU_ID and T.ROLE_Id = ?  and T.RG_CODE = ?" +
                " and T.SET_YEAR = ? where  A.MENU_ID = ?";
            List reslist = generalDAO.findBySql(sql, new Object[]{roleid, rg_code, year, menuid});
            map.put("reslist", reslist);


            String coaId = "";
            List coaDetail = new ArrayList<>();
            if (billtype != null && !"".equals(billtype)) {
                coaId = billtypeService.getCoaIdByByBilltypeCode(billtype);
                if (coaId != null && !"".equals(coaId)) {
                    XMLData xmlData = coaDao.getCoabyID(coaId);
                    if (xmlData != null) {
                        coaDetail.addAll((List) xmlData.get("row"));
                    }
                }
                String sourceCoaIdSql = "select coa_id from gl_sum_type where (sum_type_id,rg_code,set_year) in (select account_id,rg_code,set_year from gl_busvou_acctmdl" +
                    " where (vou_type_id,rg_code,set_year) in (select busvou_type_id,rg_code,set_year "
                    + " from sys_billtype where BILLTYPE_CODE=? and rg_code =? and set_year=?) )";
                List sourceCoaIdlist = generalDAO.findBySql(sourceCoaIdSql, new Object[]{billtype, rg_code, year});
                if (sourceCoaIdlist != null && sourceCoaIdlist.size() > 0) {
                    String sourceCoaId = (String) ((Map) sourceCoaIdlist.get(0)).get("coa_id");
                    if (sourceCoaId != null) {
                        // Same text as CODELEVELSQL and bound with the same eight values in the
                        // same order.
                        StringBuilder sSql = new StringBuilder();
                        sSql.append("select ele_code,0 level_type from gl_coa_detail g where coa_id = ? and rg_code= ? and set_year=? ")
                            .append(" and exists(select 1 from gl_coa_detail t where t.coa_id = ? and t.rg_code = g.rg_code and ")
                            .append(" t.set_year=g.set_year and t.ele_code = g.ele_code and t.level_num = g.level_num) ")
                            .append(" union all select ele_code,1 level_type from gl_coa_detail g where coa_id = ? and rg_code= ? and set_year=? ")
                            .append(" and exists(select 1 from gl_coa_detail t where t.coa_id = ? and t.rg_code = g.rg_code and t.set_year=g.set_year ")
                            .append(" and t.ele_code = g.ele_code  and t.level_num < g.level_num)");
                        List levelTypeList = generalDAO.findBySql(sSql.toString(), new Object[]{sourceCoaId, rg_code, year, coaId, sourceCoaId, rg_code, year, coaId});
                        map.put("levelType", levelTypeList);
                    }
                }
            }
            map.put("coaId", coaId);
            map.put("coaDetail", coaDetail);

            String billCoaId = "";
            List billCoaDetail = new ArrayList<>();
            if (busbilltype != null && !"".equals(busbilltype)) {
                billCoaId = billtypeService.getCoaIdByByBilltypeCode(busbilltype);

                if (billCoaId != null && !"".equals(billCoaId)) {
                    XMLData xmlData = coaDao.getCoabyID(billCoaId);
                    if (xmlData != null) {
                        billCoaDetail.addAll((List) xmlData.get("row"));
                    }
                }
            }
            map.put("billCoaId", billCoaId);
            map.put("billCoaDetail", billCoaDetail);

            //查询关联信息
            sql = "select t.relation_id,t.pri_ele_code,t.sec_ele_code from sys_relation_manager t  where t.rg_code=?  and t.set_year=? and RELATION_TYPE=0";
            List relationlist = generalDAO.findBySql(sql, new Object[]{rg_code, year});
            map.put("relationlist", relationlist);

            if (map.get("levelType") == null) {
                map.put("levelType", new ArrayList<>());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            System.out.println("页面初始化后台查询时间：" + (System.currentTimeMillis() - begin));
        }
        return map;
    }


    /**
     * 方法介绍：查询按钮状态
     * 参数说明：menuid 菜单ID
     */
    public Map<String, Object> ResState(HttpServletRequest request, HttpServletResponse response) {
        Map<String, Object> map = new HashMap<>();
        String menuid = request.getParameter("svMenuId");
        String roleid = request.getParameter("svRoleId");
        // Region and year are read from SessionUtil rather than resolved from a token.
        String rg_code = SessionUtil.getRgCode();
        String year = SessionUtil.getLoginYear();
        //查询用户的界面资源权限
        String sql = TypeOfDB.isOracle() ? "select a.btn_code id, decode(a.remark , '0','0','1',nvl(t.role_id,'0'),'0') flag " +
            "from sys_role_menu_button t , sys_menu_button a where t.button_id(+) = a.btn_id and  t.menu_id(+) = a.menu_id " +
            "and t.role_id(+)=?  and t.rg_code(+) = ? and t.set_year(+) = ? and  a.menu_id = ? " :
            "select a.btn_code id, case a.remark when '0' then '0' when '1' then ifnull(t.role_id,'0') else '0' end flag " +
                " from sys_role_menu_button t right join sys_menu_button a on " +
                "t.button_id = a.btn_id and  t.menu_id = a.menu_id  and t.role_id = ? and t.rg_code = ? and t.set_year = ? where a.menu_id = ? ";

        List reslist = generalDAO.findBySql(sql, new Object[]{roleid, rg_code, year, menuid});
        map.put("reslist", reslist);
        return map;
    }



    /**
     * Builds status data for a role and menu. statuslist holds the statuses, and btnlist maps each
     * status_id to its button rows. statusflag is '1' when the role has its own statuses and '0'
     * when a fallback was used.
     */
    private Map<String, Object> menuStatuebtn(String roleid, String menuid, String rg_code, String set_year, String billtype) {
        Map<String, Object> map = new HashMap<>();
        map.put("statusflag", "1");

        //先用角色查询菜单状态,若无数据，使用菜单表
        List list1 = generalDAO.findBySql(ROLEMENUSTATUS, new Object[]{roleid, menuid, rg_code, set_year});
        boolean isDefaultAll = false;
        // Fallback order: the role's statuses, else every status of the menu, else one synthetic
        // status with id '#'; the fallback rows are added into the list the DAO returned.
        if (list1.size() == 0) {

            List listAll = generalDAO.findBySql(MENUSTATUS, new Object[]{menuid});
            if (listAll.isEmpty()) {
                Map map1 = new HashMap<>();
                map1.put("status_id", "#");
                map1.put("status_name", "初始默认状态");
                map1.put("show_name", "初始默认状态");
                map1.put("show_order", "0");
                map1.put("status_code", "#1");
                list1.add(map1);
            } else {
                // Only in the menu-wide fallback are buttons fetched without the role filter; the
                // synthetic '#' status still goes through the role-based query.
                isDefaultAll = true;
                list1.addAll(listAll);
            }
            map.put("statusflag", "0");
        }

        map.put("statuslist", list1);

        Map<String, Object> btnmap = new HashMap<>();
        for (int k = 0; k < list1.size(); k++) {
            Map stidMap = (Map) list1.get(k);
            String statusid1 = (String) stidMap.get("status_id");
            List list2 = null;
            if (isDefaultAll) {
                list2 = generalDAO.findBySql(STATUS_BUTTON_ALL, new Object[]{menuid, statusid1, set_year, rg_code});
            } else {
                list2 = generalDAO.findBySql(STATUSBUTTON, new Object[]{roleid, menuid, statusid1, set_year, rg_code});
            }
            // Keyed by status_id, so if two statuses share an id only the later button list
            // remains.
            btnmap.put(statusid1, list2);
        }

        map.put("btnlist", btnmap);
        return map;
    }

    /**
     * 方法介绍：查询按钮状态
     * 参数说明：menuid 菜单ID
     */
    public Map<String, Object> menuStatuebtn(HttpServletRequest request, HttpServletResponse response) {
        Map<String, Object> map = new HashMap<>();
        String menuid = request.getParameter("svMenuId");
        String roleid = request.getParameter("svRoleId");
        String rg_code = SessionUtil.getRgCode();
        String set_year = SessionUtil.getLoginYear();


        //先用角色查询菜单状态,若无数据，使用菜单表
        map.put("statusflag", "1");
        boolean isDefaultAll = false;
        List list1 = generalDAO.findBySql(ROLEMENUSTATUS, new Object[]{roleid, menuid, rg_code, set_year});

        if (list1.size() == 0) {
            List listAll = generalDAO.findBySql(MENUSTATUS, new Object[]{menuid});
            if (listAll.isEmpty()) {
                Map map1 = new HashMap<>();
                map1.put("status_id", "#");
                map1.put("status_name", "初始默认状态");
                map1.put("show_name", "初始默认状态");
                map1.put("show_order", "0");
                map1.put("status_code", "#1");
                list1.add(map1);
            } else {
                isDefaultAll = true;
                list1.addAll(listAll);
            }
            map.put("statusflag", "0");
        }

        map.put("statuslist", list1);

        Map<String, Object> btnmap = new HashMap<>();
        for (int k = 0; k < list1.size(); k++) {
            Map stidMap = (Map) list1.get(k);
            String statusid1 = (String) stidMap.get("status_id");
            List list2 = null;
            if (isDefaultAll) {
                list2 = generalDAO.findBySql(STATUS_BUTTON_ALL, new Object[]{menuid, statusid1, set_year, rg_code});
            } else {
                list2 = generalDAO.findBySql(STATUSBUTTON, new Object[]{roleid, menuid, statusid1, set_year, rg_code});
            }
            btnmap.put(statusid1, list2);
        }
        map.put("btnlist", btnmap);
        return map;
    }

    /**
     * Buttons granted to a role for one menu status, limited to actions whose menu entry has
     * remark 1, in show_order; placeholders are role, menu, status, year, region.
     */
    private static String STATUSBUTTON = "select z.button_param,t.button_id , a.action_code" +
        " , a.action_name , a.func_name ,a.param , a.icon_name" +
        ",c.show_order,c.show_name,c.remark enable,a.action_type " +
        " from sys_action a , sys_menu_action c ,sys_role_menu_status_button t , sys_menu_status_button z" +
        " where c.action_id = t.button_id " +
        " and t.rg_code = c.rg_code and t.set_year = c.set_year and t.menu_id = c.menu_id" +
        " and z.menu_id =c.menu_id and z.status_id =t.status_id and z.button_id = t.button_id" +
        " and a.action_id = t.button_id " +
        " and t.rg_code = a.rg_code and t.set_year = a.set_year " +
        " and t.role_id = ? and t.menu_id = ? and t.status_id = ? and t.set_year = ? and t.rg_code = ?" +
        " AND c.remark = 1 order by c.show_order";

    // 单据业务状态按钮没有角色时获取菜单下所有的
    private static String STATUS_BUTTON_ALL = " SELECT c.button_param,c.button_id, a.action_code, a.action_name,"
        + "a.func_name, a.param, a.icon_name,b.show_order, b.show_name, b.remark enable,a.action_type "
        + "FROM sys_action a, sys_menu_action b, sys_menu_status_button c "
        + "WHERE a.action_id = b.action_id " +
        " and a.action_id = c.button_id AND b.menu_id = c.menu_id " +
        " and a.rg_code = b.rg_code and a.rg_code = c.rg_code " +
        " and a.set_year = b.set_year and a.set_year = c.set_year "
        + " AND b.menu_id = ? AND c.status_id = ? "
        + " AND a.set_year = ? AND a.rg_code = ? AND b.remark = 1 ORDER BY b.show_order";

    /**
     * Statuses the role has on the menu, with showright defaulting to 1 when the role row leaves
     * it null; placeholders are role, menu, region, year.
     */
    private static String ROLEMENUSTATUS = "select t.status_id , a.status_name , a.status_code" +
        ", c.belone_menu,c.show_order,c.show_name,  coalesce(t.show_right,1) showright " +
        " from sys_status a  ,sys_menu_status c" +
        " , SYS_ROLE_MENU_STATUS t" +
        " where t.menu_id = c.menu_id and t.status_id = c.status_id" +
        " and t.rg_code = c.rg_code and t.set_year = c.set_year" +
        " and a.status_id = t.status_id " +
        " and t.role_id = ? and t.menu_id = ? and t.rg_code = ? and t.set_year = ? order by c.show_order";
    //权限中查询初始默认状态
    private static String MENUSTATUS = "SELECT a.status_id,a.status_name,a.status_code,b.belone_menu,b.show_order,b.show_name, '1' showright FROM sys_status a, sys_menu_status b "
        + "WHERE a.status_id = b.status_id  AND b.menu_id = ? " +
        "ORDER BY b.show_order";

    /**
     * Right join so every button of the menu appears even without a grant row; placeholders here
     * are region, year, role, menu.
     */
    private static String ROLEMENUBTNMYSQL = "select a.btn_code id, case a.remark when '0' then '0' when '1' then ifnull(t.role_id,'0') else '0' end flag, a.btn_name" +
        " from sys_role_menu_button t right join sys_menu_button a on (t.button_id = a.btn_id and t.menu_id= a.menu_id and t.rg_code = ? and t.set_year = ? " +
        "and t.role_id=? ) where  a.menu_id = ? ";

    /**
     * Oracle form using (+) outer joins; placeholders are role, menu, region, year.
     */
    private static String ROLEMENUBTNFORACLE = "select a.btn_code id, decode(a.remark , '0','0','1',nvl(t.role_id,'0'),'0') flag , a.btn_name" +
        " from sys_role_menu_button t , sys_menu_button a " +
        "where t.button_id(+) = a.btn_id and  t.menu_id(+) = a.menu_id and t.role_id(+)=?" +
        " and  a.menu_id = ? and t.rg_code(+) = ? and t.set_year(+) = ? ";
    // 获取会计科目级次
    private static String CODELEVELSQL = "select ele_code,0 level_type from gl_coa_detail g where coa_id = ? and rg_code= ? and set_year=? "
        + " and exists(select 1 from gl_coa_detail t where t.coa_id = ? and t.rg_code = g.rg_code and  t.set_year=g.set_year and t.ele_code = g.ele_code and t.level_num = g.level_num) "
        + " union all select ele_code,1 level_type from gl_coa_detail g where coa_id = ? and rg_code= ? and set_year=? "
        + " and exists(select 1 from gl_coa_detail t where t.coa_id = ? and t.rg_code = g.rg_code and t.set_year=g.set_year "
        + " and t.ele_code = g.ele_code  and t.level_num < g.level_num)";

    /**
     * Relation rows of type 0 for one region and year.
     */
    private static String RELATIONSQL = "select t.relation_id,t.pri_ele_code,t.sec_ele_code from sys_relation_manager t  where t.rg_code=?  and t.set_year=? and RELATION_TYPE=0";

    /**
     * Joins sys_billtype, gl_busvou_acctmdl and gl_sum_type on composite keys that include region
     * and year, so a match needs all three tables to agree on both.
     */
    private static String SOURCECOAIDSQL = "select coa_id from gl_sum_type where (sum_type_id,rg_code,set_year) in (select account_id,rg_code,set_year from gl_busvou_acctmdl "
        + " where (vou_type_id,rg_code,set_year) in (select busvou_type_id,rg_code,set_year "
        + " from sys_billtype where BILLTYPE_CODE=? and rg_code =? and set_year=?) )";

    /**
     * Placeholders are menu, region, year; the viewid alias is the key later read to fetch each
     * view's details and config.
     */
    private static String VIEWSQL = "select a.ui_id viewid,a.ui_code viewcode, a.ui_name viewname, a.ui_type viewtype, t.disp_order orders,t.remark keyword , t.MENUVIEW_ID guid  from sys_uimanager a ,SYS_MENU_VIEW t " +
        "where t.ui_id = a.ui_id and t.menu_guid = ? and t.rg_code = ? and t.set_year = ? " +
        "order by t.disp_order";

    /**
     * Oracle nvl gives header level '1' and a fixed sum-flag text when null; unlike the inline
     * MySQL text, it also returns is_must_input.
     */
    private static String VIEWDETAILSQL = "select t.ui_detail_id,t.ui_id viewid,t.disp_mode,t.is_nessary,t.is_enabled,t.field_index,t.id,t.title name,lower(t.visible) visible,t.width,t.parent_id,nvl(t.HEADER_LEVEL, '1') headerlevel,nvl(t.SUM_FLAG, 'fasle') sumflag,t.ref_model,t.source,t.query_relation_sign,lower(t.editable) editable,t.value" +
        ",t.is_must_input  from sys_uidetail t " +
        " where t.ui_id =? and t.set_year = ? and  t.rg_code=?" +
        " and t.is_enabled='1' order by t.field_index";

    /**
     * Config rows for all fields of one view, matched where uiconf_id equals the field's
     * ui_detail_id; placeholders are view, year, region.
     */
    private static String VIEWCONFIGSQL = "select a.uiconf_id , a.uiconf_field ,a.uiconf_value from sys_uiconf_detail a , sys_uidetail t where t.ui_id = ? and t.set_year = ? and t.rg_code = ? and t.ui_detail_id = a.uiconf_id";
}
