/*
 * Serves chart-of-accounts (COA) and CCID screens for the session's login year and region. It
 * lists COAs, builds a grid column definition with manually registered CCID rows for one COA,
 * batch-generates CCIDs from a named temporary table, records manual CCIDs, and fetches one CCID's
 * columns. Bound-parameter queries go through GeneralDAO, while saveManualCcid builds raw SQL for
 * DaoSupport. getCoaInitInfo reuses initCOAGrid's rows, and doBatchGenCCID runs isValid before
 * loading, generating and writing back CCIDs through iCoa and coaService.
 */
package gov.df.fap.service.genCCID;

import gov.df.fap.api.genCCID.IGenCCIDService;
import gov.df.fap.api.gl.coa.ICoaService;
import gov.df.fap.api.gl.coa.ibs.ICoa;
import gov.df.fap.bean.gl.coa.FCoaDTO;
import gov.df.fap.bean.gl.coa.FCoaDetail;
import gov.df.fap.bean.util.FPaginationDTO;
import gov.df.fap.service.gl.coa.impl.CcidAccelerator;
import gov.df.fap.service.gl.core.DaoSupport;
import gov.df.fap.service.util.UUIDRandom;
import gov.df.fap.service.util.dao.GeneralDAO;
import gov.df.fap.service.util.sessionmanager.SessionUtil;
import gov.df.fap.util.date.DateHandler;
import gov.df.fap.util.number.NumberUtil;
import gov.df.fap.util.xml.XMLData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class GenCCIDServiceBO implements IGenCCIDService {
    @Autowired
    @Qualifier(value = "generalDAO")
    private GeneralDAO generalDao;

    @Autowired
    @Qualifier(value = "CcidGenAccelerator")
    private CcidAccelerator accelerator;

    @Autowired
    private ICoaService coaService;

    /**
     * Used only by saveManualCcid, whose SQL is built by concatenation rather than bound
     * parameters.
     */
    @Autowired
    @Qualifier(value = "df.fap.daoSupport")
    private DaoSupport daoSupport = null;

    public CcidAccelerator getAccelerator() {
        return accelerator;
    }

    public void setAccelerator(CcidAccelerator accelerator) {
        this.accelerator = accelerator;
    }

    public void setDaoSupport(DaoSupport daoSupport) {
        this.daoSupport = daoSupport;
    }

    /**
     * Handles the temporary-table work for batch generation: the existence and column check,
     * loading rows, and inserting results.
     */
    @Autowired
    private ICoa iCoa;

    /**
     * Parameters are year then region; creator and last operator are shown as "(code)name" from
     * sys_user rows of the same year.
     */
    protected static final String LIST_COA = "select a.coa_id,a.coa_code,a.coa_name,a.set_year,a.coa_desc,a.ccids_table,a.enabled," +
            "(select '('||user_code||')'||user_name from sys_user where user_id = a.create_user and set_year = a.set_year) as create_user," +
            "a.create_date,(select '('||user_code||')'||user_name from sys_user where user_id = a.latest_op_user and set_year = a.set_year) as latest_op_user,a.latest_op_date " +
            "from gl_coa a where a.set_year=? and a.rg_code=? order by coa_code"; // 科目体系显示列表

    /**
     * Aliases map onto FCoaDetail properties; eleName becomes 'hold1' when no sys_element row
     * matches, and getRightCloumn skips those elements.
     */
    protected static final String FIND_COA_DETAIL_SIMPLE_FOR_BEAN = "select b.coa_id coaId, b.coa_detail_id coaDetailId,b.ele_code eleCode,b.default_value defaultValue," +
            "nvl((select ele_name from sys_element where ele_code = upper(b.ele_code) and set_year = b.set_year and b.rg_code=rg_code) ,'hold1') as eleName," +
            "b.level_num levelNum, b.is_mustinput isMustInput from gl_coa_detail b where b.set_year=? and b.coa_id = ? order by b.ele_code";

    /**
     * Aliases map onto FCoaDTO properties; parameters are year then coa_id, giving at most one
     * header row.
     */
    protected static final String FIND_COA_BY_ID_SIMPLE_FOR_BEAN = "select a.coa_id coaId," +
            "a.coa_code coaCode," +
            "a.coa_name coaName," +
            "a.set_year setYear," +
            "a.coa_desc coaDesc," +
            "a.enabled enabled," +
            "a.create_date createDate," +
            "a.create_user createUser," +
            "a.latest_op_date latestOpDate," +
            "a.latest_op_user latestOpUser," +
            "a.last_ver lastVer," +
            "a.rg_code rgCode, " +
            "a.ccids_table ccidsTable," +
            "a.sys_app_name sysAppName from gl_coa a where a.set_year=? and a.coa_id = ?";  // 主表数据


    /**
     * The rows of LIST_COA for the session year and region are returned under "coainfo", which
     * getCoaInitInfo reads back.
     */
    @Override
    public Map<String, Object> initCOAGrid(HttpServletRequest request, HttpServletResponse response) {
        String set_year = SessionUtil.getLoginYear();
        String rg_code = SessionUtil.getRgCode();

        Map<String, Object> map = new HashMap<String, Object>();
        List list = generalDao.findBySql(LIST_COA, new Object[]{set_year, rg_code});
        map.put("coainfo", list);

        return map;
    }

    /**
     * Each COA costs two more queries, one for its header bean and one for its detail beans. Any
     * failure, including a missing header row at get(0), is rethrown wrapped in a
     * RuntimeException.
     */
    @Override
    public Map<String, Object> getCoaInitInfo(HttpServletRequest request, HttpServletResponse response) {
        List<Map> coaList = (List<Map>) initCOAGrid(request, response).get("coainfo");
        List<FCoaDTO> coaInitList = new ArrayList<FCoaDTO>();

        String set_year = SessionUtil.getLoginYear();
        String rg_code = SessionUtil.getRgCode();
        Map<String, Object> reg = new HashMap<String, Object>();

        try {

            for (Iterator iterator = coaList.iterator(); iterator.hasNext(); ) {

                // Assumes findBySql returns XMLData rows; coa_id is read as text and parsed to a
                // long.
                XMLData coaMapDTO = (XMLData) iterator.next();

                long coaId = NumberUtil.toLong(coaMapDTO.get("coa_id").toString());

                FCoaDTO fCoaDTO = (FCoaDTO) generalDao.findBeanBySql(FIND_COA_BY_ID_SIMPLE_FOR_BEAN, new Object[]{set_year, coaId}, FCoaDTO.class).get(0);
                fCoaDTO.setCoaDetailList(generalDao.findBeanBySql(FIND_COA_DETAIL_SIMPLE_FOR_BEAN, new Object[]{set_year, coaId}, FCoaDetail.class));

                coaInitList.add(fCoaDTO);

            }

            reg.put("coaInitData", coaInitList);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return reg;
    }

    @Override
    public Map<String, Object> getRightCloumn(HttpServletRequest request, HttpServletResponse response) {
        String coa_id = request.getParameter("id");
        String pageInfo = request.getParameter("pageInfo");

        // pageInfo is "count,zeroBasedPage", so "20,0" gives pagecount 20 and currpage 1; a
        // malformed value throws before any query runs.
        FPaginationDTO pageSet = new FPaginationDTO();
        if(pageInfo != null) {
            String [] pageArray = pageInfo.split(",");
            pageSet.setPagecount(Integer.parseInt(pageArray[0]));
            pageSet.setCurrpage(Integer.parseInt(pageArray[1])+1);
        }

        String set_year = SessionUtil.getLoginYear();
        String rg_code = SessionUtil.getRgCode();

        String eleName = "";
        String eleCode = "";

        List<Map> columnList = new ArrayList<Map>();
        StringBuffer stringBuffer = new StringBuffer();
        HashMap<String,Object> columnMap = new HashMap();
        List<Map> hisDataList = new ArrayList<Map>();

        HashMap<String,Object> regMap = new HashMap<String,Object>();
        HashMap<String,Object> totalMap = new HashMap<String,Object>();

        // Rows come back as maps with lower-cased keys, which is why elecode and elename are read
        // in lower case.
        List<Map> list = generalDao.findBySql(FIND_COA_DETAIL_SIMPLE_FOR_BEAN, new Object[]{set_year,coa_id});

        // The CCID column always comes first, both in the grid definition and in the select list.
        columnMap.put("field","ccid");
        columnMap.put("name","CCID");
        columnMap.put("title","CCID");
        columnMap.put("visible","true");
        columnMap.put("headerLevel","1");
        columnMap.put("dataType","String");
        columnMap.put("width","300");
        columnMap.put("id","ccid");
        columnMap.put("parent_id","");
        columnMap.put("child",new ArrayList<String>());
        columnMap.put("disp_mode","column");

        stringBuffer.append("ccid,");

        columnList.add(columnMap);

        // i counts only the elements kept. A comma follows each name until i reaches list.size(),
        // so if a 'hold1' row was skipped the last kept name still ends in a comma.
        int i =1;
        for(Map map : list) {

            HashMap<String,Object> columnMap1 = new HashMap();
            eleCode = (String)map.get("elecode");
            eleName = (String)map.get("elename");

            if("hold1".equals(eleName)) {
                continue;
            }

            // The field id is the element code plus "_name" in lower case, for example AGENCY
            // becomes agency_name, matching the lower-cased select column.
            columnMap1.put("field",(eleCode+"_NAME").toLowerCase());
            columnMap1.put("name",eleName);
            columnMap1.put("title",eleName);
            columnMap1.put("visible","true");
            columnMap1.put("headerLevel","1");
            columnMap1.put("dataType","String");
            columnMap1.put("width","300");
            columnMap1.put("id",(eleCode+"_NAME").toLowerCase());
            columnMap1.put("parent_id","");
            columnMap1.put("child",new ArrayList<String>());
            columnMap1.put("disp_mode","column");
            // With three kept rows A, B and C this builds "ccid,A_NAME,B_NAME,C_NAME"; with the
            // middle row skipped it ends "C_NAME," and relies on the strip below.
            if (i<list.size()){
                stringBuffer.append(eleCode+"_" + "NAME,");
            }else {
                stringBuffer.append(eleCode+"_" + "NAME");
            }

            columnList.add(columnMap1);
            i++;
        }

        regMap.put("viewDetail",columnList);
        // A new random view id is generated on every call.
        regMap.put("viewid", UUIDRandom.generate());
        totalMap.put("regMap", regMap);

        String con = stringBuffer.toString();

        // strip only a trailing comma, keeping the last column
        String sel_column = (con.endsWith(",") ? con.substring(0, con.length() - 1) : con).toLowerCase();

        // Only CCIDs registered in gl_manual_ccids for this COA are listed, newest first, and the
        // columns are taken from the COA's own element codes.
        String sel_gl_ccids = "select " + sel_column + " from gl_ccids c where 1 = 1 " +
                             "and c.ccid in (select ccid from gl_manual_ccids) and c.coa_id = ? " +
                             "order by c.latest_op_date desc" ;

        hisDataList = generalDao.findBySql(sel_gl_ccids,new Object[]{coa_id});

        totalMap.put("dataDetail", hisDataList);
        // Counts every fetched row; the parsed page settings do not limit this query.
        totalMap.put("totalElements", hisDataList.size());
        totalMap.put("sel_column",sel_column);

        totalMap.put("flag", true);
        totalMap.put("result", "");

        return totalMap;
    }

    /**
     * Returns null rather than an empty map.
     */
    @Override
    public Map<String, Object> getRightCloumnData(HttpServletRequest request, HttpServletResponse response) {
        return null;
    }

    /**
     * When validation fails, reg holds only check_error and nothing is loaded or generated.
     */
    @Override
    public Map<String, Object> doBatchGenCCID(HttpServletRequest request, HttpServletResponse response) {
        String table_name = request.getParameter("table_name");

        HashMap<String, Object> reg = new HashMap<String, Object>();

        if(isValid(table_name,reg)) {
                //1、读取临时表API信息
                List dataList = iCoa.loadManualCcidInfo(table_name);

                // The CCIDs are generated by coaService from the loaded rows and then written into
                // the same table.
                List result = coaService.getCcidBatchReturn(dataList);

                //插入到临时表中
                iCoa.insertNewCcid(table_name, result);

                // On success reg carries this message and also the check_error entry that isValid
                // set for result code 1.
                reg.put("success", "生成CCID 已插入到 "+table_name+", 生成成功！");

        }

        return reg;
    }

    /**
     * Writes any message into reg under "check_error" and returns whether batch generation may
     * continue.
     */
    private boolean isValid(String table, Map<String, Object> reg) {
        boolean isValid = true;
        // the table name is used as an identifier in SQL, so accept only plain (optionally schema-qualified) names
        if (table == null || !table.matches("[A-Za-z][A-Za-z0-9_$#]*(\\.[A-Za-z][A-Za-z0-9_$#]*)?")) {
            reg.put("check_error", "表名 "+table+" 不合法");
            return false;
        }
        // Judging by the messages, -1 means the table is missing, 0 means it lacks new_ccid, and 1
        // means it is ready.
        int res = iCoa.checkTempTable(table);

        if (res == -1) {
            reg.put("check_error", "不存在"+table+"表，请先创建");
            isValid = false;
        } else if (res == 0) {
            reg.put("check_error", table+" 中不存在new_ccid 字段 请添加！");
            isValid = false;
        } else if (res == 1){
            reg.put("check_error", "生成CCID 已插入到 "+table +", 生成成功！");
            isValid = true;
        }

        return isValid;
    }

    /**
     * Registers a CCID in gl_manual_ccids so that getRightCloumn lists it; a null or non-numeric
     * value is silently ignored.
     */
    @Override
    public void saveManualCcid(String ccid) {
        // ccid is concatenated into SQL, so accept only numeric values
        if (ccid == null || !ccid.matches("-?\\d+")) {
            return;
        }
        int m = daoSupport.queryForInt("select 1 from gl_manual_ccids where ccid ="+ccid);
        // Inserts only when the lookup yields 0, so a CCID already registered is not added again.
        if(m == 0) {
            // create_date is written as a quoted string taken from DateHandler.getLastVerTime.
            daoSupport.execute("insert into gl_manual_ccids(create_date,ccid) values ('"+ DateHandler.getLastVerTime() + "',"+ ccid + ")");
        }
    }

    /**
     * Returns the gl_ccids rows for the data_ccid parameter, bound as a query parameter, under
     * "ccidDataInfo".
     */
    @Override
    public Map<String, Object> checkCCID(HttpServletRequest request, HttpServletResponse response) {
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        String ccid = request.getParameter("data_ccid");
        String sel_column = request.getParameter("sel_column");
        // only plain column lists may be put into the select clause
        if (sel_column != null && !sel_column.matches("[A-Za-z0-9_,\\s]+")) {
            sel_column = null;
        }

        String sel_ccid = "select " + (sel_column == null ? "*":sel_column) + " from gl_ccids where ccid=?";
        List<Map> list = generalDao.findBySql(sel_ccid, new Object[]{ccid});

        hashMap.put("ccidDataInfo",list);
        return hashMap;
    }
}
