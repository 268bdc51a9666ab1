/*
 * Backs a grid editor for the sys_app table. getSubsystemInfo reads every row ordered by sys_id,
 * deleSubsystemInfo deletes rows by a comma-separated list of guids, and updSubsystemInfo applies
 * JSON arrays of edited and new rows as UPDATE and INSERT statements. Each method catches its
 * database errors and returns a map whose "flag" is "successs" or "error", with a "msg" in most
 * cases. Column names come from the JSON keys and must match \w+ before they are written into the
 * SQL, while every value is bound as a string parameter.
 */
package gov.df.fap.service.subsystem;

import gov.df.fap.api.subsystem.Isubsystem;
import gov.df.fap.service.util.UUIDRandom;
import gov.df.fap.service.util.dao.GeneralDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONNull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class SubsystemService implements Isubsystem{
	
	@Autowired
	@Qualifier("generalDAO") 
	private  GeneralDAO generalDAO;
	
	/**
	* @Title: getSubsystemInfo
	* @Description: 对gridpanel数据进行获取
	* @param @param request
	* @param @param response
	* @return Map<String,Object>
	 */
	@Override
	public Map<String,Object>  getSubsystemInfo(HttpServletRequest request, HttpServletResponse response) {
		Map<String,Object> info_map = new HashMap<String,Object>();
		List info_list = new ArrayList();
		try{
			String sql = "select sys_guid,sys_id,sys_name,sys_desc,enabled,version from sys_app ORDER BY sys_id ASC";
			// The empty array means the query has no bind parameters.
			info_list = generalDAO.findBySql(sql, new Object[0]);
			info_map.put("gridData",info_list);
			info_map.put("flag","successs");
		}catch(Exception e){
			e.printStackTrace();
			info_map.put("flag","error");
			info_map.put("msg","获取数据失败！");
		}
		return info_map;
		
	}
	
	/**
	* @Title: deleSubsystemInfo
	* @Description:  对子系统数据进行删除
	* @param @param request
	* @param @param response
	* @return Map<String,Object>
	 */
	@Override
	public Map<String,Object> deleSubsystemInfo(HttpServletRequest request, HttpServletResponse response)
	{
		String sys_guid = request.getParameter("sys_guid");
		Map<String,Object> info_map = new HashMap<String,Object>();
		String sql = "delete from SYS_APP where SYS_GUID =?";
		int k = 0;
		try{
			// A missing sys_guid parameter makes split throw, which the catch turns into the error
			// map with num 0.
			String[] guid = sys_guid.split(",");
			for(int i = 0;i<guid.length;i++){
				generalDAO.executeBySql(sql,new Object[]{guid[i]});
				// On failure, num tells how many deletes ran before the statement that failed.
				k++;
			}
			info_map.put("num",k);
			info_map.put("flag","successs");
			info_map.put("msg","删除成功！");
		}catch(Exception e){
			e.printStackTrace();
			info_map.put("num",k);
			info_map.put("flag","error");
			info_map.put("msg","删除数据失败！");
		}
		return info_map;
		
	}
	/**
	* @Title: updSubsystemInfo
	* @Description: 对子系统数据进行修改和新增
	* @param @param request
	* @param @param response
	* @return Map<String,Object>
	 */
	@Override
	public Map<String,Object> updSubsystemInfo(HttpServletRequest request,HttpServletResponse response) 
	{
		Map<String,Object> info_map = new HashMap<String,Object>();
		String upd_rows = request.getParameter("upd_rows");
		String new_rows = request.getParameter("new_rows");
		// Parsing happens before the try, so a parse exception goes to the caller instead of
		// producing the error map.
		JSONArray jsonArray = JSONArray.fromObject(upd_rows);
		JSONArray jsonArrayAddData = JSONArray.fromObject(new_rows);
		try {
			
			//更新数据
			Iterator<Object> it = jsonArray.iterator();
			while(it.hasNext()){
				String sql = "update sys_app t set ";
				String guid = "";
				StringBuffer sb = new StringBuffer();
				List<Object> params = new ArrayList<Object>();
				Map<String,Object> ob = (Map<String, Object>) it.next();
				
				for(String key : ob.keySet()){
					// This key is the grid's row id, not a column.
					if("$_#_@_id".equals(key)){//删除 key 是$_#_@_id 的值
						continue;
					}
					String value = "";
					Object objValue = ob.get(key);//注意jSON 返回值为空时 JSONNull 而不是 null
					if(objValue instanceof JSONNull){
						value = "";
					}else{
						value = "" + ob.get(key);
					}
					// sys_guid goes into the WHERE clause instead of the SET list.
					if("sys_guid".equals(key)){
						guid = value;
						continue;
					}
					// 列名直接拼入SQL，只允许字母、数字和下划线
					if(!key.matches("\\w+")){
						throw new IllegalArgumentException("invalid column: "+key);
					}
					sb.append(key+"=? ,");
					params.add(value);
				}
				// Drops the trailing comma, so "sys_name=? ,enabled=? ," becomes "sys_name=?
				// ,enabled=? ". A row with no keys other than sys_guid and the id leaves sb empty,
				// so substring throws and the save reports an error.
				String tempSql = sb.substring(0, sb.length()-1);
				sql = sql + tempSql;
				sql = sql + " where t.sys_guid=?" ;
				// Added last so it lines up with the WHERE placeholder. If the row had no
				// sys_guid, an empty string is bound.
				params.add(guid);
				generalDAO.executeBySql(sql, params.toArray());
				
			}
			
			//新增数据
			Iterator<Object> itAddRows = jsonArrayAddData.iterator();
			while(itAddRows.hasNext()){
				String sqlInsert = "insert into sys_app ";
				// New rows get a generated key instead of one taken from the JSON.
				String guid = UUIDRandom.generate();
				StringBuffer sbField = new StringBuffer();
				sbField.append("(");
				StringBuffer sbValue = new StringBuffer();
				sbValue.append("(");
				List<Object> params = new ArrayList<Object>();
				Map<String,Object> ob = (Map<String, Object>) itAddRows.next();
				
				for(String key : ob.keySet()){
					if("$_#_@_id".equals(key)){//删除 key 是$_#_@_id 的值
						continue;
					}
					String value = "";
					Object objValue = ob.get(key);//注意jSON 返回值为空时 JSONNull 而不是 null
					if(objValue instanceof JSONNull){
						value = "";
					}else{
						value = "" + ob.get(key);
					}
					// 列名直接拼入SQL，只允许字母、数字和下划线
					if(!key.matches("\\w+")){
						throw new IllegalArgumentException("invalid column: "+key);
					}
					sbField.append(key+","); 
					sbValue.append("?,");
					params.add(value);
				}
				// For the row {sys_id:"01", sys_name:"A"}, the statement becomes insert into
				// sys_app (sys_id,sys_name,sys_guid) values (?,?,?), with the generated guid bound
				// last.
				sbField.append("sys_guid");
				sbValue.append("?");
				params.add(guid);
				sbField.append(")");
				sbValue.append(")");
				
			
				sqlInsert = sqlInsert + sbField.toString() ;
				
				sqlInsert = sqlInsert + " values "+ sbValue.toString();
				generalDAO.executeBySql(sqlInsert, params.toArray());
			}
			
			// Updates run before inserts. An exception stops the remaining rows, and statements
			// already run are not reversed in this method.
			info_map.put("flag","successs");
			info_map.put("msg","保存成功！");
		
		
		} catch (Exception e) {
			e.printStackTrace();
			info_map.put("flag","error");
			info_map.put("msg","保存数据失败！");
		}
		return info_map;
		 
	}
}
