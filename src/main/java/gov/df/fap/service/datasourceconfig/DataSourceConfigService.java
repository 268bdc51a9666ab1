/*
 * Stores, lists and tests database connection settings and links each saved data source to
 * applications. Each method reads request parameters, runs SQL through generalDao on
 * sys_appdatasource or sys_appdatasource_relations, and returns a map holding a data list or a msg
 * string. The relation methods key on the guid values written by the save method. Connection
 * testing skips the DAO and opens a plain JDBC connection.
 */
package gov.df.fap.service.datasourceconfig;

import gov.df.fap.api.datasourceconfig.IDatasourceConfig;
import gov.df.fap.service.util.UUIDRandom;
import gov.df.fap.service.util.dao.GeneralDAO;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class DataSourceConfigService implements IDatasourceConfig {
	@Autowired
	@Qualifier("generalDAO")
	private GeneralDAO generalDao = null;

	@Override
	public Map<String, Object> saveDatasourceConfig(
			HttpServletRequest rq,
			HttpServletResponse rp){
		Map map = new HashMap();
		// The whole table is cleared first, so the submitted array replaces every stored
		// configuration instead of merging with it.
		String deletesql = "delete from sys_appdatasource";
		generalDao.executeBySql(deletesql);
		int flag =0;
		String data = rq.getParameter("datasouceconfig");
		JSONArray jsonArray = JSONArray.fromObject(data);
		for(Iterator it = jsonArray.iterator();it.hasNext();){
			JSONObject obj = (JSONObject)it.next();
			// The insert names no columns, so positions must follow the table's column order: guid
			// first, then the nine values as shown.
			String[] params = new String[10];
			params[1] = (String)obj.get("tablespace");
			params[2] = (String)obj.get("type");
			params[3] = (String)obj.get("ip");
			params[4] = (String)obj.get("port");
			params[5] = (String)obj.get("name");
			params[6] = (String)obj.get("sid");
			params[7] = (String)obj.get("username");
			params[8] = (String)obj.get("passwd");
			params[9] = (String)obj.get("updatetime");
			// Existing entries keep their guid so relation rows pointing at them still match; new
			// entries get a fresh one.
			if(obj.containsKey("guid")){
				params[0] = (String)obj.get("guid");
			}else{
				params[0] = UUIDRandom.generate();
			}
			String sql = "insert into sys_appdatasource values (?,?,?,?,?,?,?,?,?,?)";
			flag = generalDao.executeBySql(sql,params);
		}
		// flag holds only the count from the last insert; with an empty array it stays 0 and
		// failure is reported.
		if(flag>0){
			map.put("msg", "保存成功");
		} else {
			map.put("msg", "保存失败");
		}
		return map;
	}

	@Override
	public Map<String, Object> initDatasourceConfig(
			HttpServletRequest rq,
			HttpServletResponse rp){
		Map map = new HashMap();
		// Aliases turn jndiname and databasetype into the name and type keys the save method
		// reads, so returned rows can be posted back unchanged.
		String sql = "select guid guid, tablespace tablespace,ip ip,port port,sid sid,username "
				+ "username,passwd passwd,updatetime updatetime,jndiname name,"
				+ "databasetype type from sys_appdatasource";
		List list = generalDao.findBySql(sql);
		map.put("data", list);
		return map;
	}

	@Override
	public Map deleteDatasourceConfig(
			HttpServletRequest rq,
			HttpServletResponse rp){
		Map map = new HashMap();
		String guid = rq.getParameter("guid");
		String sql = "delete from sys_appdatasource where guid = ?";
		generalDao.executeBySql(sql, new String[] { guid });
		map.put("msg", "删除成功");
		return map;
	}

	@Override
	public Map getAppData(HttpServletRequest rq,
						  HttpServletResponse rp) {
		Map map = new HashMap();
		String sql = "select sys_guid guid,sys_id id,(sys_id || ' ' || sys_name) name from sys_app";
		List list = generalDao.findBySql(sql);
		map.put("data", list);
		return map;
	}

	@Override
	public Map getDataSourceTree(HttpServletRequest rq,
								 HttpServletResponse rp) {
		Map map = new HashMap();
		// Every row gets the constant parentid '1', placing all data sources under one root node.
		String sql = "select guid id,(jndiname || ' ' || username) name,'1' parentid from sys_appdatasource";
		List list = generalDao.findBySql(sql);
		map.put("data", list);
		return map;
	}

	@Override
	public Map saveConfigRelations(HttpServletRequest rq,
								   HttpServletResponse rp) {
		Map map = new HashMap();
		String data = rq.getParameter("data");
		JSONObject obj = JSONObject.fromObject(data);
		String datasource = (String) obj.get("datasource");
		String apps = (String) obj.get("apps");
		// apps is a '#'-separated list of app guids, e.g. "a1#a2" yields two relation rows.
		String[] app = apps.split("#");
		Date now = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		// Existing links for this data source are removed first, so the new set replaces the old
		// one; all new rows share one timestamp.
		final String deletesql = "delete from sys_appdatasource_relations where datasource = ?";
		generalDao.executeBySql(deletesql, new String[] { datasource });
		for (String appguid : app) {
			String guid = UUIDRandom.generate();
			final String sql = "insert into sys_appdatasource_relations values(?,?,?,?)";
			generalDao.executeBySql(sql, new String[] { guid, appguid, datasource, dateFormat.format(now) });
		}
		map.put("msg","保存成功");
		return map;
	}

	@Override
	public Map getConfigRelationsByDS(HttpServletRequest rq,
									  HttpServletResponse rp) {
		Map map = new HashMap();
		String datasource = rq.getParameter("id");
		// The alias id matches the id field of getAppData rows.
		String sql = "select appguid id from sys_appdatasource_relations where datasource = ?";
		List list = generalDao.findBySql(sql, new String[] { datasource });
		map.put("data",list);
		return map;
	}


	@Override
	public Map testConnection(HttpServletRequest rq, HttpServletResponse rp) {
		Map map = new HashMap();
		boolean flag = false;
		JSONArray jsonArray = JSONArray.fromObject(rq.getParameter("data"));
		for(Iterator it = jsonArray.iterator(); it.hasNext();){
			JSONObject obj = (JSONObject)it.next();
			Connection conn = null;
			// Only entries of type oracle are tried; other types leave flag untouched.
			if(obj.get("type").equals("oracle")) {
				try {
					Class.forName("oracle.jdbc.driver.OracleDriver");
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
				try {
					// Builds a thin-driver URL of the form host:port:sid, e.g. host db1, port
					// 1521, sid orcl gives jdbc:oracle:thin:@db1:1521:orcl.
					conn = DriverManager.getConnection("jdbc:oracle:thin:@"
							+ obj.get("ip") + ":" + obj.get("port") + ":" + obj.get("sid"), obj.getString("username"), obj.getString("passwd"));
					Statement stmt = conn.createStatement();
					// This select always returns a result set, so flag only ever becomes true and
					// success is reported if any oracle entry connects.
					flag = stmt.execute("select 1 from dual");
				} catch (SQLException e) {
					e.printStackTrace();
				} finally {
					if (conn != null) {
						try {
							conn.close();
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
				}

			}
		}
		if(flag){
			map.put("msg", "测试成功");
		}else{
			map.put("msg", "测试失败");
		}
		return map;
	}
}
