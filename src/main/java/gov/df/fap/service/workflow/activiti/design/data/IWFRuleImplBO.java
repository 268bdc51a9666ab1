/*
 * Builds the JSON for a three-level rule tree used by tree widgets. getTreeStr walks the systems
 * that own extend rules. For each system it calls getSeconDir, which adds one node per rule type
 * and then calls getThreeDir to add that type's rules. One JSONArray is passed down and returned
 * at each level, so nodes come out flat in depth-first order and are linked only by id and pId.
 * Roots have pId 0. Second-level ids combine the rule type and system as "ruleType_sysType".
 * Leaves use rule_id. Query failures are logged with the level's label and rethrown unchanged.
 */
package gov.df.fap.service.workflow.activiti.design.data;

import com.alibaba.fastjson.JSONArray;

import gov.df.fap.api.workflow.activiti.design.IWFRuleService;
import gov.df.fap.service.util.dao.GeneralDAO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class IWFRuleImplBO implements  IWFRuleService {
    protected ClassLoader classloader;
    
    protected static final Logger LOGGER = LoggerFactory.getLogger(IWFRuleImplBO.class);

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
	 * 生成目录的json串
	 */
	public String getTreeStr()throws Exception{
		// Each root is appended just before its own subtree, so a system's rule types and rules
		// follow it directly in the array.
		JSONArray jsonArray = new JSONArray();
		
		//根目录
		List<Map> list = getRootDir();
		for(Map m : list){
			Map map=new HashMap();
			String sys_type = (String) m.get("sys_id");
			String name=(String) m.get("sys_name");
			map.put("isParent", "true");
			map.put("name",sys_type+" "+name);
			map.put("id", sys_type);
			map.put("pId", 0);
			map.put("guid", sys_type);
			map.put("user_guid", sys_type);
			map.put("pk", sys_type);
			map.put("nocheck", "false");
			map.put("canselect", "true");
			jsonArray.add(map);
			// The returned array is the same instance that was passed in, so the reassignment only
			// keeps the chain explicit.
			jsonArray =getSeconDir(sys_type,jsonArray);
		}
		return jsonArray.toString();
	}
	
	/** 
	 * 判断该系统类型是否存在于根目录中
	 */
	public boolean isGetSeconDir(String sysType)throws Exception{
		
		// Scans every root without stopping early. The result is true if any sys_id equals
		// sysType. A null sysType throws NullPointerException once the list has at least one row.
		boolean flag =false;
		//根目录
		List<Map> list = getRootDir();
		for(Map m : list){
			String sys_type = (String) m.get("sys_id");
			if(sysType.equals(sys_type)){
				flag = true;
			}
		}
		return flag;
	}
	
	/**
	 * 获取根目录
	 */
	public List<Map> getRootDir()throws Exception{       
        // Only systems that appear as sys_type in sys_wf_extend_rule become roots, sorted by
        // sys_id ascending.
        String sql="select t.sys_id, t.sys_name from sys_app t where t.sys_id in "
	      		+" (select distinct t1.sys_type from sys_wf_extend_rule t1)"
	      	    +" order by t.sys_id asc";
		List<Map> list =null;
		try{
			list=dao.findBySql(sql);
		}catch(Exception e){
			LOGGER.error("【获取根级目录】 失败！"+e.getMessage(), e);
			throw e;
		}
		return list;
	}

	/**
	 * 获取二级目录
	 */
	public JSONArray getSeconDir(String sys_type,JSONArray jsonArray)throws Exception{
		String sql="select distinct t.rule_type from sys_wf_extend_rule t where t.sys_type=?";
		String sql2="select t.field_valueset from sys_metadata t"
				+" where t.field_code='RULE_TYPE'";
		try{
			// The RULE_TYPE value set is parsed into a code-to-label lookup. Entries are separated
			// by '+' and each entry is "code#label", so "1#A+2#B" gives {1=A, 2=B}. An entry
			// without '#' throws ArrayIndexOutOfBoundsException. If several rows share a code, the
			// later row wins.
			List<Map> list2=dao.findBySql(sql2);
			Map map2=new HashMap();
			for (Map m : list2) {
				String field_valueset = (String) m.get("field_valueset");
				String[] split = field_valueset.split("\\+");
				for(String str:split){
					String[] split2 = str.split("\\#");
					map2.put(split2[0], split2[1]);
				}
			}
			String[] fieldParams = new String[]{sys_type};
			List<Map> list = dao.findBySql(sql,fieldParams);
			for (Map m : list) {
				Map map  = new HashMap<>();
				String rule_type = (String) m.get("rule_type");
				// A rule type with no label in the value set gets a null name.
				String name=(String) map2.get(rule_type);
				map.put("isParent", "true");
				map.put("name",name);//显示节点名称
				// The composite id must stay in "ruleType_sysType" order, because getThreeDir
				// splits it back apart. For example, rule type 2 under system 001 gives "2_001".
				map.put("id", rule_type+"_"+sys_type);//get()方法触发的id
				map.put("pId", sys_type);//每个节点的父节点的id
				map.put("guid", rule_type+"_"+sys_type);
				map.put("user_guid", rule_type+"_"+sys_type);
				map.put("pk", rule_type+"_"+sys_type);
				map.put("nocheck", "false");
				map.put("canselect", "true");
				jsonArray.add(map);
				jsonArray=getThreeDir(rule_type+"_"+sys_type,jsonArray);
			}
		}catch(Exception e){
			LOGGER.error("【获取二级目录】 失败！"+e.getMessage(), e);
			throw e;
		}
		return jsonArray;
	}
	
	/**
	 * 获取三级目录
	 */
	public JSONArray getThreeDir(String id,JSONArray jsonArray)throws Exception{
		String sql = "select t.rule_id,t.rule_name from sys_wf_extend_rule t where t.sys_type=? and t.rule_type=? order by t.rule_id";
		try{
			// Only the first two parts of the split are used. For example, "2_001" gives rule_type
			// "2" and sys_type "001". The id is read correctly only when neither part contains
			// '_'.
			String[] split = id.split("_");
			String rule_type = split[0];
			String sys_type = split[1];
			// The parameters follow the placeholder order in the SQL: sys_type first, then
			// rule_type.
			String[] fieldParams  = new String[]{sys_type,rule_type};
			List<Map> list = dao.findBySql(sql,fieldParams);
			for (Map m : list) {
				Map map = new HashMap<>();
				String rule_id = (String) m.get("rule_id");
				String name = (String) m.get("rule_name");
				map.put("isParent", "false");
				map.put("name", rule_id+" "+name);
				map.put("id", rule_id);
				map.put("pId", id);
				map.put("guid", rule_id);
				map.put("user_guid", rule_id);
				map.put("pk", rule_id);
				map.put("nocheck", "false");
				map.put("canselect", "true");
				jsonArray.add(map);
			}
		}catch(Exception e){
			LOGGER.error("【获取三级目录】 失败！"+e.getMessage(), e);
			throw e;
		}

		return jsonArray;
	}

}
