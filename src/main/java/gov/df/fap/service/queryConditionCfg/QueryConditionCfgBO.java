/*
 * Saves, loads, deletes and checks named query-condition schemes, and turns condition rows sent as
 * JSON into a SQL-style where fragment plus a readable version of it. Each request handler reads
 * HTTP parameters and the session context (user, login year, region code) and runs one of the
 * fixed parameterized statements below through the shared GeneralDAO. A saved scheme is one
 * definition row, its ordered line rows and, for new schemes, a menu link row, all keyed by one
 * generated id that deleteQuery later uses to clear all three tables. genExpression parses the
 * rows into maps and calls getDescExpressionBySetting twice, once with SQL column text and once
 * with display names.
 */
package gov.df.fap.service.queryConditionCfg;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ufgov.ip.apiUtils.StringUtils;

import gov.df.fap.api.queryConditionCfg.IQueryConditionCfg;
import gov.df.fap.bean.queryConditionCfg.SysConditionQueryDefine;
import gov.df.fap.bean.queryConditionCfg.SysConditionQueryLines;
import gov.df.fap.bean.queryConditionCfg.SysConditionQueryMenu;
import gov.df.fap.service.util.UUIDRandom;
import gov.df.fap.service.util.dao.GeneralDAO;
import gov.df.fap.service.util.sessionmanager.SessionUtil;
import gov.df.fap.util.xml.XMLData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class QueryConditionCfgBO implements IQueryConditionCfg {
   /**
    * Injected by bean name; every read and write in this class goes through this DAO.
    */
   @Autowired
   @Qualifier("generalDAO")
   private GeneralDAO generalDAO;
    /**
     * Used only in the failure paths of save and delete, which log the error and then rethrow it.
     */
    protected static final Logger LOGGER = LoggerFactory.getLogger(QueryConditionCfgBO.class);
    /**
     * Returns the schemes linked to a menu for the current user in the login year and region, plus
     * every scheme in that year and region whose is_private equals the bound flag, whatever its
     * menu. There are seven placeholders: menu, user, year, region, flag, year, region.
     */
    private String sel_query_scheme = "select c.query_name,c.script_expression,c.cfg_content from SYS_CONDITION_QUERY_DEFINE c where (c.id in (select cm.id from SYS_CONDITION_QUERY_MENU cm where cm.menu_id=? and cm.user_id=? and cm.set_year=? and cm.rg_code=?) or c.is_private=?) and c.set_year=? and c.rg_code=?";
    /**
     * Fourteen placeholders, filled by saveQuery from a field-name array that must list the
     * columns in exactly this order.
     */
    private String INS_SYS_CONDITION_QUERY_DEFINE = "INSERT INTO SYS_CONDITION_QUERY_DEFINE (id,query_name,script_expression,desc_expression,remark,is_private,create_user,create_date,latest_op_user,latest_op_date,last_ver,set_year,rg_code,cfg_content) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    /**
     * Ten placeholders with id last; create_user, set_year and rg_code are left as first inserted.
     */
    private String UPDATE_SYS_CONDITION_QUERY_DEFINE = "update SYS_CONDITION_QUERY_DEFINE set query_name=?,script_expression=?,desc_expression=?,remark=?,is_private=?,create_date=?,latest_op_date=?,last_ver=?,cfg_content=? where id=?";
    private String DEL_SYS_CONDITION_QUERY_DEFINE = "delete from SYS_CONDITION_QUERY_DEFINE where id=?";
    private String SEL_SYS_CONDITION_QUERY_DEFINE = "select * from SYS_CONDITION_QUERY_DEFINE where query_name=?";
    /**
     * Nineteen placeholders, filled in saveQuery from a field array in the same column order.
     */
    private String INS_SYS_CONDITION_QUERY_LINES = "INSERT INTO SYS_CONDITION_QUERY_LINES (line_id,id,left_pare,left_paraname,operator,inner_value,right_paravalue,right_pare,logic_operator, left_paraid,right_paraid,line_sort,create_user,create_date,latest_op_user,latest_op_date,last_ver, set_year,rg_code) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    private String UPDATE_SYS_CONDITION_QUERY_LINES = "update SYS_CONDITION_QUERY_LINES set left_pare=?,left_paraname=?,operator=?,inner_value=?,right_paravalue=?,right_pare=?,logic_operator=?,left_paraid=?,right_paraid=?,create_date=?,latest_op_date=?,last_ver=? where line_id=?";
    /**
     * Matches on the parent scheme id, not line_id, so it removes every line of a scheme at once.
     */
    private String DEL_SYS_CONDITION_QUERY_LINES = "delete from SYS_CONDITION_QUERY_LINES where id = ?";
    private String INS_SYS_CONDITION_QUERY_MENU = "INSERT INTO SYS_CONDITION_QUERY_MENU  (menu_id, id, last_ver, set_year, rg_code, user_id)  VALUES (?, ?, ?, ?, ?, ?)";
    /**
     * Removes the scheme's links for every menu and user, not just the caller's.
     */
    private String DEL_SYS_CONDITION_QUERY_MENU = "delete from SYS_CONDITION_QUERY_MENU where id=?";

    @Override
    @SuppressWarnings({"unchecked","rawtypes"})
    public Map<String, Object> getQueryScheme(HttpServletRequest request, HttpServletResponse response) {
        // The result rows go under the key "sel_query_scheme"; an empty list means nothing
        // matched.
        HashMap<String, Object> reg = new HashMap<String, Object>();
        // The user is read through getUserID here, while saveQuery stores the session attribute
        // "user_id" as the link's user; both must give the same value for a private scheme to be
        // found again.
        String USERID= SessionUtil.getUserInfoContext().getUserID();
        String menu_id = request.getParameter("menu_id");
        // The public-scheme flag is bound as 1, and year and region are bound twice because the
        // query checks them on both the menu subquery and the definition.
        List findBySql = this.generalDAO.findBySql(sel_query_scheme,new Object[] {menu_id,USERID,SessionUtil.getLoginYear(),SessionUtil.getRgCode(),1,SessionUtil.getLoginYear(),SessionUtil.getRgCode()});
        reg.put("sel_query_scheme", findBySql);
        
        return reg;
    }
    @SuppressWarnings({"unchecked","rawtypes"})
    @Override
    public Map<String, Object> genExpression(HttpServletRequest request, HttpServletResponse response) {
        // The parameter must be present and hold a JSON array of row objects.
        String expSettingInformation=request.getParameter("expSettingInformation");
        JSONObject jsStr=new JSONObject();
        JSONArray op=JSONObject.parseArray(expSettingInformation);
        ArrayList<Map> arrayList = new ArrayList<Map>();
        HashMap<String, Object> reg = new HashMap<String, Object>();
        // Each element is re-parsed as an object and thirteen keys are copied into a plain map.
        // Every value is cast to String, so a JSON number or boolean in any of these keys throws
        // ClassCastException.
        for (int i=0;i<op.size();i++) {
            jsStr = JSONObject.parseObject(op.getString(i));
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            String left_pare = (String) jsStr.get("left_pare");
            hashMap.put("left_pare",left_pare);
            String logic_operator = (String) jsStr.get("logic_operator");
            hashMap.put("logic_operator",logic_operator);
            String left_para_sql = (String) jsStr.get("left_para_sql");
            hashMap.put("left_para_sql",left_para_sql);
            String left_paraname = (String) jsStr.get("left_paraname");
            hashMap.put("left_paraname",left_paraname);
            String operator = (String) jsStr.get("operator");
            hashMap.put("operator",operator);
            String right_para_sql = (String) jsStr.get("right_para_sql");
            hashMap.put("right_para_sql",right_para_sql);
            String right_pare = (String) jsStr.get("right_pare");
            hashMap.put("right_pare",right_pare);
            String right_paraname = (String) jsStr.get("right_paraname");
            hashMap.put("right_paraname",right_paraname);
            String line_id = (String) jsStr.get("line_id");
            hashMap.put("line_id",line_id);
            String ele_source_info = (String) jsStr.get("ele_source_info");
            hashMap.put("ele_source_info",ele_source_info);
            String iselement = (String) jsStr.get("iselement");
            hashMap.put("iselement",iselement);
            String col_ref_model = (String) jsStr.get("col_ref_model");
            hashMap.put("col_ref_model",col_ref_model);
            String col_disp_mode = (String) jsStr.get("col_disp_mode");
            hashMap.put("col_disp_mode",col_disp_mode);
            arrayList.add(hashMap);
        }
        // Both strings come from the same rows and get a leading " and " so they can be appended
        // to an existing where clause. For a row with left_para_sql "amt", operator "=" and
        // right_para_sql "5", the SQL form reads " and   amt  =  '5'" followed by padding spaces.
        String sqlExpression = " and "+getDescExpressionBySetting(arrayList,true);
        String sqlExpressionShow = " and "+getDescExpressionBySetting(arrayList,false);
        reg.put("sqlExpression", sqlExpression);
        reg.put("sqlExpressionShow", sqlExpressionShow);
        return reg;
    }
    @Override
    public String getDescExpressionBySetting(List<Map> setting, boolean flag) {
        List<XMLData> resultRows = new ArrayList<XMLData>();
        for (Map object : setting) {
            // Values are cast to String, so each entry of the map must be a String or null.
            XMLData xmlData=new XMLData();
            xmlData.put("left_pare", (String) object.get("left_pare"));
            xmlData.put("logic_operator", (String) object.get("logic_operator"));
            xmlData.put("left_para_sql", (String) object.get("left_para_sql"));
            xmlData.put("left_paraname", (String) object.get("left_paraname"));
            xmlData.put("operator", (String) object.get("operator"));
            xmlData.put("right_para_sql", (String) object.get("right_para_sql"));
            xmlData.put("right_pare", (String) object.get("right_pare"));
            xmlData.put("right_paraname", (String) object.get("right_paraname"));
            xmlData.put("line_id", (String) object.get("line_id"));
            xmlData.put("ele_source_info", (String) object.get("ele_source_info"));
            xmlData.put("iselement", (String) object.get("iselement"));
            xmlData.put("col_ref_model", (String) object.get("col_ref_model"));
            xmlData.put("col_disp_mode", (String) object.get("col_disp_mode"));
            resultRows.add(xmlData);
        }
        // Rows are joined in list order; an empty setting list gives an empty string.
        StringBuffer string4discrption = new StringBuffer();
        Iterator<XMLData> it = resultRows.iterator();
        while (it.hasNext()) {
            XMLData xml = it.next();
            Object leftPare = xml.get("left_pare");
            if (null != leftPare) {
                string4discrption.append(leftPare);
            }
            // The two-space separator is added even without a parenthesis, so the spacing between
            // parts stays the same.
            string4discrption.append("  ");
            Object leftParaSqlObj = xml.get("left_para_sql");
            Object leftParanameObj = xml.get("left_paraname");
            // The left operand is skipped, along with its separator, when the chosen field is
            // null.
            if(flag){
                if (null != leftParaSqlObj) {
                    string4discrption.append(leftParaSqlObj);
                    string4discrption.append("  ");
                }
            }else{
                if (null != leftParanameObj) {
                    string4discrption.append(leftParanameObj);
                    string4discrption.append("  ");
                }
            }
            
            // "nolike" is written as "not like". Any operator beginning with "between" writes
            // nothing here because the range branches below write their own comparisons. Any other
            // value, such as "=" or ">=", is copied through as given.
            if ("like".equals(xml.get("operator").toString())) {
                string4discrption.append("like");
                string4discrption.append("  ");
            } else if ("nolike".equals(xml.get("operator").toString())) {
                string4discrption.append("not like");
                string4discrption.append("  ");
            } else if ("is null".equals(xml.get("operator").toString())) {
                string4discrption.append("is null");
                string4discrption.append("  ");
            } else if ("is not null".equals(xml.get("operator").toString())) {
                string4discrption.append("is not null");
                string4discrption.append("  ");
            } else if ("in".equals(xml.get("operator").toString())) {
                string4discrption.append("in");
                string4discrption.append("  ");
            } else if ("not in".equals(xml.get("operator").toString())) {
                string4discrption.append("not in");
                string4discrption.append("  ");
            } else if (xml.get("operator").toString().startsWith("between")) {
                string4discrption.append("");
                string4discrption.append("  ");
            } else {
                string4discrption.append(xml.get("operator"));
                string4discrption.append("  ");
            }
            
            
            // Read for every row, including "is null" rows, so this field cannot be null there
            // either.
            String rightParaSqlStr;
            if(flag){
                   rightParaSqlStr  = xml.get("right_para_sql").toString();
            }else{
                 rightParaSqlStr  = xml.get("right_paraname").toString();
            }
            
            // like and nolike wrap the value in percent signs: "abc" becomes '%abc%'.
            if ("like".equals(xml.get("operator").toString())) {
                string4discrption.append("'%"+rightParaSqlStr+"%'");
                string4discrption.append("  ");
            } else if ("nolike".equals(xml.get("operator").toString())) {
                string4discrption.append("'%"+rightParaSqlStr+"%'");
                string4discrption.append("  ");
            }else if ("in".equals(xml.get("operator").toString())) {
                // Splits on commas and quotes each piece: "a,b,c" becomes ('a','b','c'). An empty
                // value gives a single piece and so ('').
                String[] split = rightParaSqlStr.split(",");
                String StrPlus = "";
                for (int i = 0; i < split.length; i++) {
                    if(i==split.length-1){
                        StrPlus+="'"+split[i]+"'";
                    }else{
                        StrPlus+="'"+split[i]+"',";
                    }
                }
                string4discrption.append(" ("+StrPlus+")");
                string4discrption.append("  ");
            }else if ("not in".equals(xml.get("operator").toString())) {
                String[] split = rightParaSqlStr.split(",");
                String StrPlus = "";
                for (int i = 0; i < split.length; i++) {
                    if(i==split.length-1){
                        StrPlus+="'"+split[i]+"'";
                    }else{
                        StrPlus+="'"+split[i]+"',";
                    }
                }
                string4discrption.append(" ("+StrPlus+")");
                string4discrption.append("  ");
            }else if("between".equals(xml.get("operator").toString())){
                //区间查询
                String[] split = rightParaSqlStr.split("至", -1);
                // The -1 limit keeps an empty trailing piece, so "X" followed by the separator
                // gives ["X", ""] and split[1] exists. A value with no separator at all yields one
                // piece, and reading split[1] throws ArrayIndexOutOfBoundsException.
                String startValue = split[0];
                String endvalue = split[1];
                // Time ranges are inclusive: the start gets " 00:00:00" and the end gets "
                // 23:59:59". The second comparison always names leftParaSqlObj, so the display
                // string also shows the SQL column there. If col_disp_mode is neither this nor
                // "doubledecimal", no right operand is written.
                if ("doubletime".equals(xml.get("col_disp_mode"))) {    
                    if(StringUtils.isNotBlank(startValue)&&StringUtils.isNotBlank(endvalue)){
                        //开始结束时间都存在
                            string4discrption.append(" >= '" + startValue+" 00:00:00"
                                    + "' and " + leftParaSqlObj + " <= '"
                                    + endvalue+" 23:59:59" + "'");
                            string4discrption.append("  ");
                    }else if(StringUtils.isBlank(startValue)&&StringUtils.isNotBlank(endvalue)){
                        //开始时间为空，结束时间不为空
                        string4discrption.append(" <= '" + endvalue+" 23:59:59" + "'");
                        string4discrption.append("  ");
                    }else if(StringUtils.isNotBlank(startValue)&&StringUtils.isBlank(endvalue)){
                        //开始时间不为空,结束时间为空
                        string4discrption.append(" >= '" + startValue+" 00:00:00" + "'");
                        string4discrption.append("  ");
                    }else{
                        //开始结束日期均为空
                        string4discrption.append("  ");
                    }
                    
                } else if ("doubledecimal".equals(xml.get("col_disp_mode"))) {  
                    // Decimal ranges are inclusive and quoted as text: start 10 and end 20 give "
                    // >= '10' and col <= '20'". One blank side drops that bound, and two blanks
                    // add only spacing.
                    if(StringUtils.isNotBlank(startValue)&&StringUtils.isNotBlank(endvalue)){
                        //开始结束数值均存在
                        string4discrption.append(" >= '" + startValue
                                + "' and " + leftParaSqlObj + " <= '"
                                + endvalue + "'");
                        string4discrption.append("  ");
                    }else if(StringUtils.isBlank(startValue)&&StringUtils.isNotBlank(endvalue)){
                        //开始数值为空，结束数值不为空
                        string4discrption.append(" <= '" + endvalue+"'");
                        string4discrption.append("  ");
                    }else if(StringUtils.isNotBlank(startValue)&&StringUtils.isBlank(endvalue)){
                        //开始数值不为空,结束数值为空
                        string4discrption.append(" >= '" + startValue+"'");
                        string4discrption.append("  ");
                    }else{
                        //开始结束数值均为空
                        string4discrption.append("  ");
                    }
                    
                }
                
            }else if("betweenequal".equals(xml.get("operator").toString())){
                //区间查询
                String[] split = rightParaSqlStr.split("至", -1);
                String startValue = split[0];
                String endvalue = split[1];
                // For times this branch matches "between" exactly, with inclusive bounds.
                if ("doubletime".equals(xml.get("col_disp_mode"))) {    
                    if(StringUtils.isNotBlank(startValue)&&StringUtils.isNotBlank(endvalue)){
                        //开始结束时间都存在
                            string4discrption.append(" >= '" + startValue+" 00:00:00"
                                    + "' and " + leftParaSqlObj + " <= '"
                                    + endvalue+" 23:59:59" + "'");
                            string4discrption.append("  ");
                    }else if(StringUtils.isBlank(startValue)&&StringUtils.isNotBlank(endvalue)){
                        //开始时间为空，结束时间不为空
                        string4discrption.append(" <= '" + endvalue+" 23:59:59" + "'");
                        string4discrption.append("  ");
                    }else if(StringUtils.isNotBlank(startValue)&&StringUtils.isBlank(endvalue)){
                        //开始时间不为空,结束时间为空
                        string4discrption.append(" >= '" + startValue+" 00:00:00" + "'");
                        string4discrption.append("  ");
                    }else{
                        //开始结束日期均为空
                        string4discrption.append("  ");
                    }
                    
                } else if ("doubledecimal".equals(xml.get("col_disp_mode"))) {  
                    // Unlike "between", numeric bounds here are strict: start 10 and end 20 give "
                    // > '10' and col < '20'".
                    if(StringUtils.isNotBlank(startValue)&&StringUtils.isNotBlank(endvalue)){
                     //开始结束数值均存在
                        string4discrption.append(" > '" + startValue
                                + "' and " + leftParaSqlObj + " < '"
                                + endvalue + "'");
                        string4discrption.append("  ");
                    }else if(StringUtils.isBlank(startValue)&&StringUtils.isNotBlank(endvalue)){
                        //开始数值为空，结束数值不为空
                        string4discrption.append(" < '" + endvalue+"'");
                        string4discrption.append("  ");
                    }else if(StringUtils.isNotBlank(startValue)&&StringUtils.isBlank(endvalue)){
                        //开始数值不为空,结束数值为空
                        string4discrption.append(" > '" + startValue+"'");
                        string4discrption.append("  ");
                    }else{
                        //开始结束数值均为空
                        string4discrption.append("  ");
                    }
                }
                
            }else if(!xml.get("operator").toString().startsWith("is ")){
                string4discrption.append("'"+rightParaSqlStr+"'");
                string4discrption.append("  ");
            }
            
            // The right parenthesis and the logic word (for example "and" or "or") close the row;
            // the last row's logic word is kept too if it is present.
            Object rightPare = xml.get("right_pare");
            if (null != rightPare) {
                string4discrption.append(rightPare);
            }
            string4discrption.append("  ");
            Object logicOperator = xml.get("logic_operator");
            if (null != logicOperator) {
                string4discrption.append(logicOperator);
            }
            string4discrption.append("  ");
        }
        return string4discrption.toString();
    }
    
    /**
     * settingInfo holds seven '*'-separated fields: display expression, SQL expression, detail
     * JSON array, private flag, description, name and id. No field may contain '*'. Because split
     * drops trailing empty strings, fewer than seven non-empty trailing pieces throws
     * ArrayIndexOutOfBoundsException.
     */
    @Override
    public Map<String, Object> saveQuery(HttpServletRequest request, HttpServletResponse response) {
        HashMap<String, Object> reg = new HashMap<String, Object>();
        ArrayList<SysConditionQueryDefine> SysConditionQueryDefineList=new ArrayList<SysConditionQueryDefine>();
        ArrayList<SysConditionQueryLines> sysConditionQueryLinesList=new ArrayList<SysConditionQueryLines>();
        ArrayList<SysConditionQueryMenu> sysConditionQueryMenuList=new ArrayList<SysConditionQueryMenu>();
        String id="";
        // A single timestamp is shared by the create, latest-op and last_ver columns of every row
        // written in this call.
        String date = getDate();
        String settingInfo = request.getParameter("settingInfo");
        String menu_id = request.getParameter("menu_id");
        JSONObject jsStr=new JSONObject();
        String[] settingInfoSplit = settingInfo.split("\\*");
        String expressionSqlShow = settingInfoSplit[0];
        String expressionSql = settingInfoSplit[1];
        String settingDetails = settingInfoSplit[2];
        JSONArray op=JSONObject.parseArray(settingDetails);
        String isPrivateOrPublic = settingInfoSplit[3];
        String queryDesc = settingInfoSplit[4];
        String queryInputName = settingInfoSplit[5];
        String queryID = settingInfoSplit[6];
        // This attribute becomes create_user, latest_op_user and the menu link's user_id.
        String user_id=(String) SessionUtil.getUserInfoContext().getAttribute("user_id");
        String rg_code = SessionUtil.getRgCode();
        // The login year must parse as an int, or NumberFormatException is thrown before any
        // write.
        int set_year = Integer.parseInt(SessionUtil.getLoginYear());
        // The id "###" means a new scheme to insert; any other value is taken as an existing id
        // and updated.
        if("###".equals(queryID)){
            try{
                // One generated id serves as the definition id, the parent id of every line and
                // the menu link id.
                id= UUIDRandom.generate();
                for (int i=0;i<op.size();i++) {
                    jsStr = JSONObject.parseObject(op.getString(i));
                    SysConditionQueryLines sysConditionQueryLines=new SysConditionQueryLines();
                    String left_pare = (String) jsStr.get("left_pare");
                    String logic_operator = (String) jsStr.get("logic_operator");
                    String inner_value = (String) jsStr.get("inner_value");
                    String left_para_sql = (String) jsStr.get("left_para_sql");
                    String left_paraname = (String) jsStr.get("left_paraname");
                    String operator = (String) jsStr.get("operator");
                    String right_para_sql = (String) jsStr.get("right_para_sql");
                    String right_pare = (String) jsStr.get("right_pare");
                    String right_paraname = (String) jsStr.get("right_paraname");
    
                    // Each line gets a fresh id, which is also written back into its JSON object,
                    // so the cfg_content stored below carries the same line ids as the line table.
                    String line_id=UUIDRandom.generate();
                    sysConditionQueryLines.setLine_id(line_id);
                    jsStr.put("line_id", line_id);
                    sysConditionQueryLines.setId(id);
                    sysConditionQueryLines.setLeft_pare(left_pare);
                    sysConditionQueryLines.setLeft_paraname(left_paraname); 
                    sysConditionQueryLines.setOperator(operator);
                    // inner_value must be integer text; a null or non-numeric value throws
                    // NumberFormatException, which is caught below, logged and rethrown.
                    sysConditionQueryLines.setInner_value(Integer.parseInt(inner_value));
                    // right_paravalue stores the display name, while left_paraid and right_paraid
                    // store the SQL texts.
                    sysConditionQueryLines.setRight_paravalue(right_paraname);
                    sysConditionQueryLines.setRight_pare(right_pare);
                    sysConditionQueryLines.setLogic_operator(logic_operator); 
                    sysConditionQueryLines.setLeft_paraid(left_para_sql);
                    sysConditionQueryLines.setRight_paraid(right_para_sql);
                    // The sort order is 1-based and follows the order of the JSON array.
                    sysConditionQueryLines.setLine_sort(i+1);
                    sysConditionQueryLines.setCreate_user(user_id);
                    sysConditionQueryLines.setCreate_date(date);
                    sysConditionQueryLines.setLatest_op_user(user_id);
                    sysConditionQueryLines.setLatest_op_date(date);
                    sysConditionQueryLines.setLast_ver(date);
                    sysConditionQueryLines.setSet_year(set_year);
                    sysConditionQueryLines.setRg_code(rg_code);
                    sysConditionQueryLinesList.add(sysConditionQueryLines);
                    op.set(i, jsStr);
                }
                // The DAO reads bean properties by these names and binds them positionally, so the
                // order must match the INSERT's columns.
                String[] sysConditionQueryLinesFields = new String[]{"line_id","id","left_pare","left_paraname","operator","inner_value","right_paravalue","right_pare","logic_operator","left_paraid","right_paraid","line_sort","create_user","create_date","latest_op_user","latest_op_date","last_ver","set_year","rg_code"};
                // Lines are written before the definition; the definition and menu inserts below
                // run only if this batch succeeds.
                this.generalDAO.executeBatchBySql(this.INS_SYS_CONDITION_QUERY_LINES,sysConditionQueryLinesFields, sysConditionQueryLinesList);
                settingDetails = op.toJSONString();
                // Double quotes in the stored JSON are turned into single quotes, so cfg_content
                // keeps single-quoted JSON that its readers must accept.
                settingDetails = settingDetails.replace('\"', '\'');
                SysConditionQueryDefine sysConditionQueryDefine=new SysConditionQueryDefine();
                sysConditionQueryDefine.setId(id);
                sysConditionQueryDefine.setQuery_name(queryInputName);
                sysConditionQueryDefine.setDesc_expression(expressionSqlShow);
                sysConditionQueryDefine.setScript_expression(expressionSql);
                sysConditionQueryDefine.setRemark(queryDesc);
                sysConditionQueryDefine.setIs_private(Integer.parseInt(isPrivateOrPublic));
                sysConditionQueryDefine.setCreate_date(date);
                sysConditionQueryDefine.setCreate_user(user_id);
                sysConditionQueryDefine.setLatest_op_date(date);
                sysConditionQueryDefine.setLatest_op_user(user_id);
                sysConditionQueryDefine.setLast_ver(date);
                sysConditionQueryDefine.setSet_year(set_year);
                sysConditionQueryDefine.setRg_code(rg_code);
                // The marker is replaced by the real id, so the stored cfg_content ends with the
                // scheme's own id.
                queryID = id;
                // Rebuilt in the same seven-field '*' layout as the request, with updated line ids
                // and the real id.
                settingInfo = expressionSqlShow+"*"+expressionSql+"*"+settingDetails+"*"+isPrivateOrPublic+"*"+queryDesc+"*"+queryInputName+"*"+queryID;
                sysConditionQueryDefine.setCfg_content(settingInfo);
                SysConditionQueryDefineList.add(sysConditionQueryDefine);
                String[] sysConditionQueryDefineFields = new String[]{"id","query_name","script_expression","desc_expression","remark","is_private","create_user","create_date","latest_op_user","latest_op_date","last_ver","set_year","rg_code","cfg_content"};
                this.generalDAO.executeBatchBySql(this.INS_SYS_CONDITION_QUERY_DEFINE,sysConditionQueryDefineFields,SysConditionQueryDefineList);
                SysConditionQueryMenu sysConditionQueryMenu = new SysConditionQueryMenu();
                sysConditionQueryMenu.setMenu_id(menu_id);
                sysConditionQueryMenu.setId(id);
                sysConditionQueryMenu.setLast_ver(date);
                sysConditionQueryMenu.setSet_year(set_year);
                sysConditionQueryMenu.setRg_code(rg_code);
                sysConditionQueryMenu.setUser_id(user_id);
                sysConditionQueryMenuList.add(sysConditionQueryMenu);
                String[] sysConditionQueryMenuFields = new String[]{"menu_id","id","last_ver","set_year","rg_code","user_id"};
                // A menu link is written only when a scheme is first saved; updates leave the
                // existing links as they are.
                this.generalDAO.executeBatchBySql(this.INS_SYS_CONDITION_QUERY_MENU,sysConditionQueryMenuFields,sysConditionQueryMenuList);
                
                reg.put("reg", "saveSuccess");
           
            } catch (NumberFormatException e) {
                LOGGER.error("【查询方案】保存失败！"+e.getMessage(), e);
                throw e;
            }
        }else{
           //update
            try {
                // All old lines are deleted first and re-inserted with new line ids, so line ids
                // change on every save.
                this.generalDAO.executeBySql(this.DEL_SYS_CONDITION_QUERY_LINES, new Object[] {queryID});
                for (int i=0;i<op.size();i++) {
                    jsStr = JSONObject.parseObject(op.getString(i));
                    SysConditionQueryLines sysConditionQueryLines=new SysConditionQueryLines();
                    String left_pare = (String) jsStr.get("left_pare");
                    String logic_operator = (String) jsStr.get("logic_operator");
                    String inner_value = (String) jsStr.get("inner_value");
                    String left_para_sql = (String) jsStr.get("left_para_sql");
                    String left_paraname = (String) jsStr.get("left_paraname");
                    String operator = (String) jsStr.get("operator");
                    String right_para_sql = (String) jsStr.get("right_para_sql");
                    String right_pare = (String) jsStr.get("right_pare");
                    String right_paraname = (String) jsStr.get("right_paraname");
                  
                    String line_id=UUIDRandom.generate();
                    sysConditionQueryLines.setLine_id(line_id);
                    jsStr.put("line_id", line_id);
                    sysConditionQueryLines.setId(queryID);
                    sysConditionQueryLines.setLeft_pare(left_pare);
                    sysConditionQueryLines.setLeft_paraname(left_paraname); 
                    sysConditionQueryLines.setOperator(operator);
                    // Same integer rule as on insert; a bad value fails after the old lines were
                    // already deleted.
                    sysConditionQueryLines.setInner_value(Integer.parseInt(inner_value));
                    sysConditionQueryLines.setRight_paravalue(right_paraname);
                    sysConditionQueryLines.setRight_pare(right_pare);
                    sysConditionQueryLines.setLogic_operator(logic_operator); 
                    sysConditionQueryLines.setLeft_paraid(left_para_sql);
                    sysConditionQueryLines.setRight_paraid(right_para_sql);
                    sysConditionQueryLines.setLine_sort(i+1);
                    sysConditionQueryLines.setCreate_user(user_id);
                    sysConditionQueryLines.setCreate_date(date);
                    sysConditionQueryLines.setLatest_op_user(user_id);
                    sysConditionQueryLines.setLatest_op_date(date);
                    sysConditionQueryLines.setLast_ver(date);
                    sysConditionQueryLines.setSet_year(set_year);
                    sysConditionQueryLines.setRg_code(rg_code);
                    sysConditionQueryLinesList.add(sysConditionQueryLines);
                    op.set(i, jsStr);
                }
                String[] sysConditionQueryLinesFields = new String[]{"line_id","id","left_pare","left_paraname","operator","inner_value","right_paravalue","right_pare","logic_operator","left_paraid","right_paraid","line_sort","create_user","create_date","latest_op_user","latest_op_date","last_ver","set_year","rg_code"};
                this.generalDAO.executeBatchBySql(this.INS_SYS_CONDITION_QUERY_LINES,sysConditionQueryLinesFields, sysConditionQueryLinesList);
                settingDetails = op.toJSONString();
                settingDetails = settingDetails.replace('\"', '\'');
                SysConditionQueryDefine sysConditionQueryDefine=new SysConditionQueryDefine();
                sysConditionQueryDefine.setQuery_name(queryInputName);
                sysConditionQueryDefine.setDesc_expression(expressionSqlShow);
                sysConditionQueryDefine.setScript_expression(expressionSql);
                sysConditionQueryDefine.setRemark(queryDesc);
                sysConditionQueryDefine.setIs_private(Integer.parseInt(isPrivateOrPublic));
                // The UPDATE statement also sets create_date, so it becomes the time of the latest
                // save.
                sysConditionQueryDefine.setCreate_date(date);
                sysConditionQueryDefine.setLatest_op_date(date);
                sysConditionQueryDefine.setLast_ver(date);
                settingInfo = expressionSqlShow+"*"+expressionSql+"*"+settingDetails+"*"+isPrivateOrPublic+"*"+queryDesc+"*"+queryInputName+"*"+queryID;
                sysConditionQueryDefine.setCfg_content(settingInfo);
                // The id is bound last because the field array below ends with the WHERE
                // placeholder.
                sysConditionQueryDefine.setId(queryID);
                SysConditionQueryDefineList.add(sysConditionQueryDefine);
                // Order matches UPDATE_SYS_CONDITION_QUERY_DEFINE exactly, with id last.
                String[] sysConditionQueryDefineFields = new String[]{"query_name","script_expression","desc_expression","remark","is_private","create_date","latest_op_date","last_ver","cfg_content","id"};
                this.generalDAO.executeBatchBySql(this.UPDATE_SYS_CONDITION_QUERY_DEFINE,sysConditionQueryDefineFields,SysConditionQueryDefineList);
                reg.put("reg", "updateSuccess");
           
            } catch (NumberFormatException e) {
                LOGGER.error("【查询方案】更新失败！"+e.getMessage(), e);
                throw e;
    
            }
        }
        
        return reg;
    }
    
    public String getDate(){
        // A new formatter is built on each call and uses the JVM's default time zone; the pattern
        // gives text like "yyyy-MM-dd HH:mm:ss".
        SimpleDateFormat simpleDateFormat =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = simpleDateFormat.format(new Date());
        return date;
    }
    @Override
    public Map<String, Object> deleteQuery(HttpServletRequest request, HttpServletResponse response) {
        HashMap<String, Object> reg = new HashMap<String, Object>();
        try {
            // A missing parameter binds null. The definition, its lines and its menu links are
            // deleted in that order, and any RuntimeException is logged and rethrown.
            String queryID = request.getParameter("queryID");
            this.generalDAO.executeBySql(this.DEL_SYS_CONDITION_QUERY_DEFINE, new Object[] {queryID});
            this.generalDAO.executeBySql(this.DEL_SYS_CONDITION_QUERY_LINES, new Object[] {queryID});
            this.generalDAO.executeBySql(this.DEL_SYS_CONDITION_QUERY_MENU, new Object[] {queryID});
            reg.put("reg", "success");
            return reg;
        } catch (RuntimeException e) {
            LOGGER.error("【查询方案】删除失败！"+e.getMessage(), e);
            throw e;
        }
    
    }
    @SuppressWarnings({"unchecked","rawtypes"})
    @Override
    public Map<String, Object> checkQueryName(HttpServletRequest request, HttpServletResponse response) {
        HashMap<String, Object> reg = new HashMap<String, Object>();
        String queryName = request.getParameter("queryName");
        // Matches the name across all years, regions and users, since the statement binds only
        // query_name.
        List findBySql = this.generalDAO.findBySql(this.SEL_SYS_CONDITION_QUERY_DEFINE, new Object[] {queryName});
        // "reg" is set to true only when a row exists; otherwise the map stays empty rather than
        // holding false.
        if(findBySql.size()>0){
            reg.put("reg", true);
        }
        return reg;
    }
}
