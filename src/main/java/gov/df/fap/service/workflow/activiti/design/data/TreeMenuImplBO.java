/*
 * Manages Activiti editor models and the sys_wf_flows registry for the current region. Models are
 * identified by process code as key and the session region code as tenant. leadin imports an
 * editor JSON and reports whether the code already exists unless an overwrite flag is given; with
 * the flag it deletes the old process through delProcess first. leadout returns the stored editor
 * bytes, addProcess registers a new flow with an empty canvas model, and delProcess removes the
 * model and its editor byte arrays. queryPrimaryName and getZtree supply table choices and a
 * parent-linked flow list, and two static helpers drain streams into bytes or text.
 */
package gov.df.fap.service.workflow.activiti.design.data;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import gov.df.fap.api.workflow.activiti.design.TreeMenu;
import gov.df.fap.api.workflow.activiti.saveModel.ICreateModel2;
import gov.df.fap.api.workflow.activiti.saveModel.IDeleteModel;
import gov.df.fap.service.util.dao.GeneralDAO;
import gov.df.fap.service.util.datasource.TypeOfDB;
import gov.df.fap.service.util.sessionmanager.SessionUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.activiti.engine.RepositoryService;
import org.activiti.engine.repository.Model;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class TreeMenuImplBO implements TreeMenu {
    protected ClassLoader classloader;
    
    protected static final Logger LOGGER = LoggerFactory.getLogger(TreeMenuImplBO.class);

    /**
     * Used by delProcess before it removes the Activiti model rows.
     */
    @Autowired
    private IDeleteModel deleteModel;
    /**
     * Used by leadin to look up an existing process code and to build the process view from the
     * imported JSON.
     */
    @Autowired
    private ICreateModel2 createModel;
    /**
     * This injected mapper is passed to createModelView. leadin parses the upload with a local
     * mapper of the same name.
     */
    @Autowired
    private ObjectMapper objectMapper;
    @Autowired
    @Qualifier("generalDAO")
    private GeneralDAO dao;
    public GeneralDAO getDao() {
        return dao;
    }
    public void setDao(GeneralDAO dao) {
        this.dao = dao;
    }
    
    /**
     * 导入
     */
    @Override
    public Map<String, String> leadin(byte[] modelEditorSource, RepositoryService repositoryService, String leadIn){
    	// The result map holds "leadin". "true" means the code already exists and nothing was
    	// written. "false" means the import completed. Any failure is logged and rethrown as a
    	// RuntimeException.
    	Model model = null;
    	Map<String, String> map = new HashMap<String, String>();
    	FileInputStream in = null;
    	try {
            ObjectMapper objectMapper = new ObjectMapper();
            // 得到json格式b
            JsonNode editorNode = objectMapper.readTree(modelEditorSource);
            // 得到process_id字段值
            JsonNode properties = editorNode.get("properties");
            // If "properties" is absent, the result is a NullPointerException, which is then
            // wrapped as an import failure.
            JsonNode proCodeValue = properties.get("process_id");
            String wf_code = proCodeValue.asText();
            JsonNode processname = properties.get("processname");
            
            // 判断是否覆盖
            // 如果是覆盖则直接进行数据库的修改和json的替换
            if (leadIn == null || leadIn.equals("")) {
            	// With a null or empty flag, an existing process id returns "true" at once, so the
            	// caller can ask again with an overwrite flag. With any other flag the else branch
            	// runs, because map is still empty there, and the old process is deleted before
            	// re-import.
            	List<Map> wfIdAndConditionId = createModel.getWfIdAndConditionId(wf_code);
            	if (!wfIdAndConditionId.isEmpty()) {
            		map.put("leadin", "true");
            		return map;
            	}
            }
            else if (leadIn.equals("true") || map.isEmpty()) {
            	// 维护数据表
            delProcess(wf_code,repositoryService);
            }
            
            // 创建视图
            createModel.createModelView(true, "", editorNode, repositoryService, this.objectMapper);
            
			// 创建流程
			model = repositoryService.newModel();
	        ObjectMapper objectMapper2 = new ObjectMapper();
	        ObjectNode modelObjectNode = objectMapper2.createObjectNode();
	        // The metadata and model name come from "processname", and the key is the process
	        // code. The tenant is the session region code, the same pair that leadout and
	        // delProcess look up.
	        modelObjectNode.put("name", processname.asText());
	        modelObjectNode.put("revision", 1);
	        modelObjectNode.put("description", "");
	        model.setMetaInfo(modelObjectNode.toString());
	        model.setName(processname.asText());
	        model.setKey(wf_code);
	        model.setTenantId(SessionUtil.getRgCode());
	        repositoryService.saveModel(model);
	        
	        // 流程添加板块b
    		repositoryService.addModelEditorSource(model.getId(), modelEditorSource);
    		
    		map.put("leadin", "false");
			return map;
    	} catch (Exception e) {
    		LOGGER.error("导入失败 ： " + e.getMessage(), e);
    		throw new RuntimeException("导入失败" +e.getMessage());
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
    }
    
    // 导出
    // @param  code 流程编码
    @Override
	public byte[] leadout(String code, RepositoryService repositoryService){
    	// Only the first matching model is exported. If no model exists for the code and region,
    	// the result is null rather than an error.
    	Model model = null;
    	// 从act_re_model中查找与该code对应的模型id
		String getModelId = "select id_ from act_re_model where key_=? and tenant_id_=?";
    	byte[] modelEditorSource = null;
    	try {
			List<Map> modelList = dao.findBySql(getModelId, new Object[]{code,SessionUtil.getRgCode()});
			if (!modelList.isEmpty()) {
				String modelId = (String) modelList.get(0).get("id_");
				modelEditorSource = repositoryService.getModelEditorSource(modelId);
			}
			return modelEditorSource;
    	} catch (Exception e) {
    		LOGGER.error("导出失败 ： " + e.getMessage(), e);
    		throw new RuntimeException("导出失败" +e.getMessage());
		} 
    }
    
    // 添加流程
    @Override
	public void addProcess(String code, String name, String ptname, String field, RepositoryService repositoryService){
    	// The sequence call is written per dialect: Oracle uses the pseudo-column
    	// SEQ_SYS_WF_ID.Nextval, and other databases use the Nextval(...) function form.
    	String sql_wf_flows = "INSERT INTO sys_wf_flows (wf_id,wf_code,wf_name,wf_table_name,id_column_name,set_year,rg_code) VALUES ("
    		+(TypeOfDB.isOracle() ? "SEQ_SYS_WF_ID.Nextval": "Nextval(SEQ_SYS_WF_ID)")+",?,?,?,?,?,?)";
    			
		//查询年度
        String set_yeartmp = SessionUtil.getLoginYear();
        	// An unset login year falls back to the default year. parseInt runs before the try
        	// block, so a non-numeric year escapes as NumberFormatException instead of the wrapped
        	// error.
        	if (set_yeartmp == null || set_yeartmp.equals("")) {
        		set_yeartmp = SessionUtil.getDefaultYear();
        	}
        int set_year = Integer.parseInt(set_yeartmp);
        	//获取行政区划编码
        String rg_code = SessionUtil.getRgCode();
        
    	Map map = new HashMap();
    	try {
			// The parameter order must match the column list: code, name, table name, id column,
			// year, region.
			List paramsWfFlows = new ArrayList<>();
			paramsWfFlows.add(code);
			paramsWfFlows.add(name);
			paramsWfFlows.add(ptname);
			paramsWfFlows.add(field);
			paramsWfFlows.add(set_year);
			paramsWfFlows.add(rg_code);
			dao.executeBySql(sql_wf_flows, paramsWfFlows.toArray());
			String modelData = name;
			// 定义模板模型
			// 得到代表整个模板canvas读取到的stencil的json内容，json的类似画树形图的模板文件
	        ObjectMapper objectMapper = new ObjectMapper();
	        // The editor source is a bare canvas holding only id, resourceId and the BPMN 2.0
	        // stencil set namespace.
	        ObjectNode editorNode = objectMapper.createObjectNode();
	        editorNode.put("id", "canvas");
	        editorNode.put("resourceId", "canvas");
	        ObjectNode stencilSetNode = objectMapper.createObjectNode();
	        stencilSetNode.put("namespace", "http://b3mn.org/stencilset/bpmn2.0#");
	        editorNode.put("stencilset", stencilSetNode);
	
	        //save model
	        Model modelData2 = repositoryService.newModel();
	
	        ObjectNode modelObjectNode2 = objectMapper.createObjectNode();
	        modelObjectNode2.put("name", modelData);
	        modelObjectNode2.put("revision", 1);
	        modelObjectNode2.put("description", "");
	        modelData2.setMetaInfo(modelObjectNode2.toString());
	        modelData2.setName(modelData);
	        // The key and tenant match the values that leadout and delProcess query, so this model
	        // can be found again by code.
	        modelData2.setKey(code);
	        modelData2.setTenantId(rg_code);
	        // 持久化到act_re_model表中
	        repositoryService.saveModel(modelData2);
	
	        // The canvas JSON is stored as UTF-8 bytes as the new model's editor source.
	        repositoryService.addModelEditorSource(modelData2.getId(), editorNode.toString().getBytes("utf-8"));
    	} catch (Exception e) {
    		LOGGER.error("新增数据入库失败 ： " + e.getMessage(), e);
    		throw new RuntimeException("新增数据入库失败" +e.getMessage());
    	}
    }
    
    // 删除流程
    @Override
	public void delProcess(String code, RepositoryService repositoryService){
    	// The external deleteModel call runs first, then the Activiti model for this code and
    	// region is removed. Only the first matching model is handled.
    	Model model = null;
    	String sql_act_re_models = "select ID_,EDITOR_SOURCE_VALUE_ID_,EDITOR_SOURCE_EXTRA_VALUE_ID_ from act_re_model where KEY_=? and TENANT_ID_=?";
    	String sql_act_ge_bytearray = "delete from act_ge_bytearray where id_=?";
    	Map map = new HashMap();
    	deleteModel.deleteModel(code);
    	// 维护工作流
    	// 删除数据库在act_re_model中的数据
    	List<Map> modelList = dao.findBySql(sql_act_re_models, new Object[]{code,SessionUtil.getRgCode()});
    	// 存在模型时删除模型及其编辑器源
    	if (modelList.size() != 0) {
	    	// The keys are read in lower case even though the SQL selects upper-case columns, so
	    	// findBySql must return lower-cased column names.
	    	String modelId = (String) modelList.get(0).get("id_");
	    	// 从act_ge_bytearray删除
	    	// 模型编辑器源的id
	    	String ESVID_ = (String) modelList.get(0).get("editor_source_value_id_");
	    	// 模型编辑器附加源的id
	    	String ESEXTRAVID_ = (String) modelList.get(0).get("editor_source_extra_value_id_");
	    	// 表act_re_model中以模型id删除数据
	    	repositoryService.deleteModel(modelId);
	    	// The condition is true exactly when the id is non-null. Each referenced byte array
	    	// row is then deleted by id after the model itself.
	    	if (null != ESVID_ || "".equals(ESVID_)) {
	    		dao.executeBySql(sql_act_ge_bytearray, new Object[]{ESVID_});
	    	}
	    	if (null != ESEXTRAVID_ || "".equals(ESEXTRAVID_)) {
	    		dao.executeBySql(sql_act_ge_bytearray, new Object[]{ESEXTRAVID_});
	    	}
    	}
    }
    
    //创建主表名称添加控件的数据
    public List queryPrimaryName(){
    	// Rows are renamed to camelCase keys. A query failure is logged and the list built so far
    	// is returned instead of throwing.
    	String sys_tablemanager = "select table_code,table_name,id_column_name from sys_tablemanager order by table_code";
    	List list = new ArrayList();
    	try {
    		List<Map> queryList = dao.findBySql(sys_tablemanager);
    		for (Map map : queryList) {
    			String tableCode = (String) map.get("table_code");
				String tableName = (String) map.get("table_name");
				String idColumnName = (String) map.get("id_column_name");
				Map m = new HashMap();
				m.put("tableCode", tableCode);
				m.put("tableName", tableName);
				m.put("idColumnName", idColumnName);
				list.add(m);
			}
		} catch (Exception e) {
			LOGGER.error("主表名称查询失败 ： " + e.getMessage(), e);
		}
     return list;
    }
    
    //创建treeMap
    public Map getZtree(){
    	// Every flow starts as a root with zpid "0". If the query fails, the result is {"wf": []}.
    	String sql_flows_root = "select wf_code,wf_name from sys_wf_flows where rg_code=? ORDER BY wf_code";
    	String wfCode = "wf_code";
    	String wfName = "wf_name";
    	String rg_code=SessionUtil.getRgCode();
    	String str="";
    	List<Map> list = new ArrayList();
    	Map wfMap = new HashMap();
    	try {
			List<Map> queryList = dao.findBySql(sql_flows_root,new Object[]{rg_code});
	    		for (Map map : queryList) {
	    			String code = (String) map.get("wf_code");
	    			String name = (String) map.get("wf_name");
	    			Map m = new HashMap();
	    			m.put(wfCode, code);
	    			m.put(wfName, name);
	    			m.put("zpid", "0");
	    			m.put("name", code+" "+name);
	    			list.add(m);
			}
		} catch (Exception e) {
			LOGGER.error("流程树加载失败 ： " + e.getMessage(), e);
		}
    	// 通过循环将当前流程的数据加入子集
    	for (Map mc : list) {
    		String code = (String) mc.get(wfCode);
    		for (Map mc2 : list) {
    			String sub2 = (String) mc2.get(wfCode);
    			// 去掉末三位得到父级编码
				sub2 = sub2.substring(0, sub2.length() - 3);
				if (code.equals(sub2)) {
					mc2.put("zpid", code);
				}
			}
		}
    	wfMap.put("wf", list);
    	return wfMap;
    }
    
    /**
     * @param in
     * @return
     * @throws IOException
     * 给定一个流返回一个byte[]
     * 
     */
    public static byte[] readBytes(InputStream in) throws IOException {
        // Reads 1024-byte chunks until read returns -1. It closes both the buffer and the caller's
        // stream, so the stream cannot be reused afterwards.
        BufferedInputStream bufin = new BufferedInputStream(in);
        int buffSize = 1024;
        ByteArrayOutputStream out = new ByteArrayOutputStream(buffSize);
        byte[] temp = new byte[buffSize];
        int size = 0;
        while ((size = bufin.read(temp)) != -1) {
            out.write(temp, 0, size);
        }
        bufin.close();
        in.close();
        byte[] content = out.toByteArray();
        out.close();
        return content;
    }
    
    /**
     * Decodes the stream with the named charset in 1024-character chunks, then closes the reader
     * and the caller's stream. An unknown charset throws UnsupportedEncodingException.
     */
    public static StringBuffer getFullContent3(InputStream in, String charset) throws IOException {
        StringBuffer sbuffer = new StringBuffer();
        InputStreamReader inReader = new InputStreamReader(in, charset);
        char[] ch = new char[1024];
        int readCount = 0;
        while ((readCount = inReader.read(ch)) != -1) {
            sbuffer.append(ch, 0, readCount);
        }
        inReader.close();
        in.close();
        return sbuffer;
    }
}
