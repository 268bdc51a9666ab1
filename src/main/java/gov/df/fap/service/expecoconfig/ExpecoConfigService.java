/*
 * Serves the lists behind an economic-classification mapping screen and saves those mappings. The
 * three list methods each read one element table. They and getExpecoRelations only see rows for
 * the year and region that CommonUtil reports. getExpecoRelations returns the economic
 * classifications already linked to a chosen government classification and division kind.
 * saveRelations replaces that whole link set and then clears the cached entries built from it.
 */
package gov.df.fap.service.expecoconfig;

import gov.df.fap.api.expecoconfig.IExpecoConfig;
import gov.df.fap.service.util.UtilCache;
import gov.df.fap.service.util.dao.GeneralDAO;
import gov.df.fap.service.util.gl.core.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * 要素配置
 */
@Service
public class ExpecoConfigService implements IExpecoConfig {
    /**
     * The DAO shared by every method; each builds a SQL string and hands it to findBySql or
     * executeBySql.
     */
    @Autowired
    @Qualifier("generalDAO")
    private GeneralDAO generalDao;

    /**
     * 政府经济分类
     */
    public List getGovExpecoList(HttpServletRequest rq,
            HttpServletResponse rp) {
        String set_year = CommonUtil.getSetYear();
        String rg_code = CommonUtil.getRgCode();
        // The code and name are joined with one space, such as "501 办公费". saveRelations later
        // splits this label back into code and name.
        String sql = "select t.chr_id,t.chr_code ||' '|| t.chr_name chr_name,t.parent_id from MA_ELE_GOV_EXPECO t "
                + "where t.set_year = " + set_year + " and rg_code = "
                + rg_code + " order by chr_code asc";
        List list = generalDao.findBySql(sql);
        return list;
    }

    /**
     * 机构分类
     */
    public List getAgencyKindList(HttpServletRequest rq,
            HttpServletResponse rp) {
        String set_year = CommonUtil.getSetYear();
        String rg_code = CommonUtil.getRgCode();
        String sql = "select t.chr_id,t.chr_code ||' '|| t.chr_name chr_name,t.parent_id from MA_ELE_DIV_KIND t "
                + "where t.set_year = " + set_year + " and rg_code = "
                + rg_code + " order by chr_code asc";
        List list = generalDao.findBySql(sql);
        return list;
    }

    /**
     * 所有经济分类
     */
    public List getAgencyExpecoList(HttpServletRequest rq,
            HttpServletResponse rp) {
        String set_year = CommonUtil.getSetYear();
        String rg_code = CommonUtil.getRgCode();
        String sql = "select t.chr_id,t.chr_code ||' '|| t.chr_name chr_name,t.parent_id from MA_ELE_EXPECO t "
                + "where t.set_year = " + set_year + " and rg_code = "
                + rg_code + " order by chr_code asc";
        List list = generalDao.findBySql(sql);
        return list;
    }

    /**
     * 现有经济分类
     */
    public List getExpecoRelations(HttpServletRequest rq,
            HttpServletResponse rp) {
        // Both parameters are quoted and escaped because they come straight from the request.
        String expeco = rq.getParameter("expeco");
        String kind = rq.getParameter("kind");
        String set_year = CommonUtil.getSetYear();
        String rg_code = CommonUtil.getRgCode();
        StringBuilder sql = new StringBuilder();
        sql
                .append("select t.expeco_id from SYS_GOV_EXPECO_RELATION t where gov_expeco_id = '"
                        + escapeSql(expeco) + "' and div_kind_id = '" + escapeSql(kind) + "'"
                        + " and rg_code = '" + rg_code + "' and set_year = '" + set_year + "'");
        List list = generalDao.findBySql(sql.toString());
        return list;
    }

    /**
     * Expects expeco_name and kind_name in the "code name" form built by the list queries.
     * relations must be a JSON array of objects with chr_id and chr_name.
     */
    public List saveRelations(HttpServletRequest rq, HttpServletResponse rp) {
        String gov_expeco_id = rq.getParameter("expeco_id");
        String gov_expeco_name = rq.getParameter("expeco_name");
        // Index 0 is the code and index 1 the name. For "501 办公费" that gives ["501","办公费"]. A
        // label with no space makes the later [1] access throw. With extra spaces, only the second
        // token is stored as the name.
        String[] gov_code_name = gov_expeco_name.split(" ");
        String div_kind_id = rq.getParameter("kind_id");
        String div_kind_name = rq.getParameter("kind_name");
        String[] kind_code_name = div_kind_name.split(" ");
        String relations = rq.getParameter("relations");
        String set_year = CommonUtil.getSetYear();
        String rg_code = CommonUtil.getRgCode();
        StringBuilder del_sql = new StringBuilder();
        del_sql
                .append("delete from SYS_GOV_EXPECO_RELATION where gov_expeco_id = '"
                        + escapeSql(gov_expeco_id)
                        + "' and div_kind_id = '"
                        + escapeSql(div_kind_id)
                        + "' and rg_code = '"
                        + rg_code + "' and set_year = '" + set_year + "'");
        // Deleting the pair's rows first makes a save replace the mapping rather than add
        // duplicate rows. An empty relations array therefore leaves the pair with no links.
        generalDao.executeBySql(del_sql.toString());
        JSONArray array = JSONArray.fromObject(relations);
        for (int i = 0; i < array.size(); i++) {
            JSONObject obj = array.getJSONObject(i);
            String expeco_id = obj.getString("chr_id");
            String expeco_name = obj.getString("chr_name");
            String[] expeco_code_name = expeco_name.split(" ");
            StringBuilder sql = new StringBuilder();
            sql
                    .append("insert into SYS_GOV_EXPECO_RELATION (EXPECO_ID,EXPECO_CODE,EXPECO_NAME,");
            sql
                    .append("GOV_EXPECO_ID,GOV_EXPECO_CODE,GOV_EXPECO_NAME,DIV_KIND_ID,DIV_KIND_CODE,DIV_KIND_NAME,SET_YEAR,RG_CODE) ");
            // Each row stores the ids together with codes and names split from their labels. Year
            // and region are set by the server, not taken from the request.
            sql.append("values ('" + escapeSql(expeco_id) + "','" + escapeSql(expeco_code_name[0])
                    + "','" + escapeSql(expeco_code_name[1]) + "','" + escapeSql(gov_expeco_id)
                    + "','" + escapeSql(gov_code_name[0]) + "','" + escapeSql(gov_code_name[1])
                    + "','" + escapeSql(div_kind_id) + "','" + escapeSql(kind_code_name[0]) + "','"
                    + escapeSql(kind_code_name[1]) + "','" + set_year + "','" + rg_code
                    + "')");
            generalDao.executeBySql(sql.toString());
            // Clears the cache for each economic classification inserted in this save.
            UtilCache.removeGovExpeco(expeco_id);

        }
        // These cache clears run once after the loop, even when relations is empty.
        UtilCache.removeMaPriCahce("EXPECO");
        UtilCache.removeMaPriCahce("govExpecoCode");

        // The response is a one-element list holding a map with the key msg.
        Map map = new HashMap();
        map.put("msg", "保存成功");
        List list = new ArrayList();
        list.add(map);
        return list;
    }

    /**
     * Doubles single quotes so the value stays inside its SQL string literal.
     */
    private static String escapeSql(String value) {
        // Each quote becomes two, so "O'Brien" is written as "O''Brien" and stays one literal.
        // null is returned unchanged.
        return value == null ? null : value.replace("'", "''");
    }

}
