/*
 * Stores message-sending tasks and their serialized parameters. batchSaveCurrentTask fills
 * MSG_CURRENT_TASK, and queryCurrentTaskByStatus reads it back as MsgTaskDTO beans.
 * batchSaveCompleteTask and deleteCurrentTasks let a caller move finished tasks into
 * MSG_COMPLETE_TASK, using ids drawn beforehand from sequences. Parameters are Java-serialized
 * into msg_serialize_obj: non-Oracle databases take them as a byte parameter, while Oracle uses an
 * empty_blob insert, a select for update and an update. querySerializableObjs returns the stored
 * parameters as two index-aligned lists, and a STATUS value in MSG_TASK_LOCK is read and written
 * as a shared lock flag.
 */
package gov.df.fap.service.message.dao;

import gov.df.fap.bean.message.MsgServiceParam;
import gov.df.fap.bean.message.MsgTaskDTO;
import gov.df.fap.service.util.dao.GeneralDAO;
import gov.df.fap.service.util.datasource.TypeOfDB;
import gov.df.fap.util.ReflectionUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * 消息平台【任务存储】组件
 * 
 */
@Service
public class MsgTaskDao {

	/**
	 * 通用DAO组件
	 */
	@Autowired
	@Qualifier("generalDAO")
	private GeneralDAO generalDAO;

	/**
	 * 消息平台【生成任务ID：MSG_SEQ_TASK_ID 】
	 */
	private static final String GET_TASK_ID = "SELECT MSG_SEQ_TASK_ID.NEXTVAL FROM DUAL";

	/**
	 * 消息平台【生成序列化对象ID：MSG_SEQ_SERIALIZE_OBJ_ID 】
	 */
	private static final String GET_SERIALIZE_OBJ_ID = "SELECT MSG_SEQ_SERIALIZE_OBJ_ID.NEXTVAL FROM DUAL";

	/**
	 * 消息平台【当前任务存储】
	 */
	private static final String SAVE_CURRENT_TASK = "INSERT INTO MSG_CURRENT_TASK (ID, "
			+ "MSG_ID, IS_VALID, RG_CODE, SET_YEAR, STATUS, SEND_TYPE, "
			+ "FROM_USER_ID, FROM_USER_TELECODE, TO_USER_ID, TO_USER_TELECODE, MSG_TITLE, MSG_CONTENT, UPID, BATCH_ID) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

	/**
	 * 消息平台【删除当前任务】
	 */
	private static final String DELETE_CURRENT_TASK = "DELETE FROM MSG_CURRENT_TASK WHERE ID = ? ";
	
	/**
	 * 消息平台【删除序列化参数】
	 */
	private static final String DELETE_SERIALIZE_OBJ = "DELETE FROM MSG_SERIALIZE_OBJ WHERE ID = ? ";

	/**
	 * 消息平台【保存完成任务】
	 */
	private static final String SAVE_COMPLETE_TASK = "INSERT INTO MSG_COMPLETE_TASK (ID, "
			+ "MSG_ID, IS_VALID, RG_CODE, SET_YEAR, STATUS, SEND_TYPE, "
			+ "FROM_USER_ID, FROM_USER_TELECODE, TO_USER_ID, TO_USER_TELECODE, MSG_TITLE, MSG_CONTENT, UPID, BATCH_ID) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

	/**
	 * 消息平台【查询当前任务：根据状态】
	 */
	private static final String QUERY_CURRENT_TASK_BY_STATUS = "SELECT ID, MSG_ID, IS_VALID, RG_CODE,"
			+ " SET_YEAR, STATUS, SEND_TYPE, FROM_USER_ID, FROM_USER_TELECODE, TO_USER_ID, TO_USER_TELECODE,"
			+ " MSG_TITLE, MSG_CONTENT, UPID, BATCH_ID FROM MSG_CURRENT_TASK WHERE RG_CODE = ? AND SET_YEAR = ? AND IS_VALID = ? AND STATUS = ? ";
	
	
	/**
	 * 消息平台【更新任务锁】
	 */
	private static final String UPDATE_TASK_LOCK = "UPDATE MSG_TASK_LOCK SET STATUS = ? ";

	/**
	 * 消息平台【查询任务锁】
	 */
	private static final String QUERY_TASK_LOCK = " SELECT STATUS FROM MSG_TASK_LOCK ";

	
	/**
	 * 消息平台【更新任务锁状态】
	 * @param batchList 任务批量对象
	 */
	public void updateLockStatus( List batchList) {
		// The one placeholder is named by the field status; with no WHERE clause, each executed
		// update sets STATUS on every row of MSG_TASK_LOCK.
		generalDAO.executeBatchBySql(UPDATE_TASK_LOCK, new String[] { "status" },
				batchList);
	}
	
	/**
	 * 消息平台【获取任务锁状态】
	 * 
	 * @return
	 */
	public String getLockStatus() {
		List<Map<String, String>> listMap = generalDAO
				.findBySql(QUERY_TASK_LOCK);
		// Only the first row's status is returned, read under the lowercase key status; an empty
		// lock table makes get(0) throw IndexOutOfBoundsException.
		Map<String, String> returnMap = listMap.get(0);
		String status = returnMap.get("status");
		return status;
	}
	

	/**
	 * 消息平台【生成任务ID序列号 】
	 * 
	 * @return
	 */
	public Long generateTaskIdBySeq() {
		List<Map<String, String>> listMap = generalDAO
				.findBySql(GET_TASK_ID);
		// Same pattern as the log id: first row, lowercase nextval key, parsed with Long.valueOf.
		Map<String, String> returnMap = listMap.get(0);
		Long id = Long.valueOf(returnMap.get("nextval"));
		return id;
	}

	/**
	 * 消息平台【生成序列化对象id序列号 】
	 * 
	 * @return
	 */
	public Long generateSerializeObjIdBySeq() {
		List<Map<String, String>> listMap = generalDAO
				.findBySql(GET_SERIALIZE_OBJ_ID);
		Map<String, String> returnMap = listMap.get(0);
		Long id = Long.valueOf(returnMap.get("nextval"));
		return id;
	}

	/**
	 * 消息平台【批量存储当前任务】
	 * 
	 * @param msgTaskList
	 *            消息任务列表（MsgTaskDTO对象集合）
	 */
	public void batchSaveCurrentTask(List msgTaskList) {
		// The fifteen field names line up in order with the fifteen placeholders of
		// SAVE_CURRENT_TASK. Because no id is generated here, each DTO's id must already be set,
		// for example from generateTaskIdBySeq; upId keeps its own spelling.
		generalDAO.executeBatchBySql(SAVE_CURRENT_TASK, new String[] { "id","msg_id","is_valid","rg_code","set_year","status","send_type",
		"from_user_id","from_user_telecode","to_user_id","to_user_telecode","msg_title","msg_content",
		"upId","batch_id"}, msgTaskList);
	}
	
	/**
	 * 消息平台【批量存储完成任务】
	 * 
	 * @param msgTaskList
	 *            消息任务列表（MsgTaskDTO对象集合）
	 */
	public void batchSaveCompleteTask(List msgTaskList) {
		// Uses the same field list as the current-task insert, so a DTO read from MSG_CURRENT_TASK
		// can be written here unchanged, keeping its id.
		generalDAO.executeBatchBySql(SAVE_COMPLETE_TASK, new String[] { "id","msg_id","is_valid","rg_code","set_year","status","send_type",
				"from_user_id","from_user_telecode","to_user_id","to_user_telecode","msg_title","msg_content",
				"upId","batch_id"}, msgTaskList);
	}
	
	/**
	 * 消息平台【批量删除当前任务】
	 * @param msgTaskList
	 *            消息任务列表（MsgTaskDTO对象集合）
	 */
	public void deleteCurrentTasks(List msgTaskList){
		// Only the id field of each element is bound, one delete per element.
		generalDAO.executeBatchBySql(DELETE_CURRENT_TASK, new String[] { "id" }, msgTaskList);
	}
	
	/**
	 * 消息平台【批量删除序列化参数】
	 * 
	 * @param ids
	 *            序列化对象id列表
	 */
	public void deleteSerializableObjs(List ids){
		// The id maps returned by querySerializableObjs carry the id key this statement binds.
		generalDAO.executeBatchBySql(DELETE_SERIALIZE_OBJ, new String[] { "id" }, ids);
	}
	
	/**
	 * 消息平台【查询当前任务：根据状态】
	 * @param rg_code
	 * @param set_year
	 * @param is_valid
	 * @param status
	 * @return
	 */
	public List queryCurrentTaskByStatus(String rg_code, String set_year,
			String is_valid, String status) {
		
		// The four filters bind in the order of the WHERE clause, and each result row is mapped
		// onto a MsgTaskDTO.
		return generalDAO.findBeanBySql(QUERY_CURRENT_TASK_BY_STATUS, new Object[]{rg_code,set_year,is_valid,status},MsgTaskDTO.class);
	}

	/**
	 * 消息平台【序列化参数对象】
	 * 
	 * @param obj
	 *            序列化对象
	 * @param id
	 *            id 主键id
	 * @return
	 */
	public boolean saveSerializableObj(long id, Object obj, String rg_code,
			String set_year) {

		// A null object writes nothing and reports false.
		if (null == obj) {
			return false;
		}

		Blob blob = null;
		ObjectOutputStream out = null;

		Session tmp_session = null;
		Connection conn = null;
		
		try {
			// Non-Oracle path: the stream is flushed before toByteArray so buffered data is
			// included, and success means at least one row was inserted.
			if (!TypeOfDB.isOracle()) {
				// MySQL: 序列化后的字节直接写入
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				out = new ObjectOutputStream(bytes);
				out.writeObject(obj);
				out.flush();
				return generalDAO.executeBySql("insert into msg_serialize_obj (id, obj, rg_code, set_year) values(?, ?, ?, ?)",
					new Object[] { Long.valueOf(id), bytes.toByteArray(), rg_code, Integer.valueOf(set_year) }) > 0;
			}
			// 初始化记录（空blob）
			StringBuffer sSql = new StringBuffer();
			sSql.append(" insert into msg_serialize_obj ");
			sSql.append(" (id, obj, rg_code, set_year)");
			sSql.append(" values(?, empty_blob(), ?, ?)");
			
		    // The Hibernate session's JDBC connection carries all three statements; the session is
		    // closed in finally.
		    tmp_session = generalDAO.getSession();
		    conn = tmp_session.connection();
			PreparedStatement pstmt = conn.prepareStatement(sSql.toString());
			pstmt.setLong(1, id);
			pstmt.setString(2, rg_code);
			// set_year must parse as an integer; a non-numeric value throws NumberFormatException,
			// which the catch turns into false.
			pstmt.setInt(3, Integer.parseInt(set_year));
			pstmt.executeUpdate();
			pstmt.close();

			// Re-selects the new row with FOR UPDATE to lock it and obtain a writable BLOB
			// locator.
			pstmt = conn
					.prepareStatement("select obj from msg_serialize_obj where id= ? and rg_code = ? and set_year = ? for update");
			pstmt.setLong(1, id);
			pstmt.setString(2, rg_code);
			pstmt.setInt(3, Integer.parseInt(set_year));
			ResultSet rt = pstmt.executeQuery();

			// 获取blob对象
			if (rt.next()) {
				blob = rt.getBlob(1);
			}
			
			// 序列化对象写入blob
			if (null == blob) {
				// No row or no locator means nothing is written and false is returned.
				return false;
			}
			// 通过反射调用blob的getBinaryOutputStream
			out = new ObjectOutputStream((OutputStream) ReflectionUtil.invokeMethod(blob,
					"getBinaryOutputStream",null,null));
			out.writeObject(obj);
			out.flush();

			// 将blob对象存库
			pstmt = conn.prepareStatement("update msg_serialize_obj set obj = ?"
					+ " where id = ? and rg_code = ? and set_year = ?");
			// Writes the filled locator back; zero updated rows raise an exception that the catch
			// reports as false.
			pstmt.setBlob(1, blob);
			pstmt.setLong(2, id);
			pstmt.setString(3, rg_code);
			pstmt.setInt(4, Integer.parseInt(set_year));
			int num = pstmt.executeUpdate();
			if (num == 0) {
				throw new Exception("\u6d88\u606f\u5e73\u53f0\u5e8f\u5217\u5316\u5bf9\u8c61\u4fdd\u5b58\u5931\u8d25\uff01");
			}
			else{
				pstmt.close();
				return true;
			}
		} catch (Exception e) {
			// Every failure, including the one thrown above, is printed and reported as false
			// rather than rethrown.
			e.printStackTrace();
			return false;
		} finally {
			// The session is released and the object stream closed whether the method returned or
			// failed.
			if(tmp_session!=null){
				generalDAO.closeSession(tmp_session);
			}
			if(out!=null){
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 消息平台【获得所有序列化对象】
	 * @return 第一个元素为记录集id数据，第二个元素为对应的序列化对象数据
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public List querySerializableObjs(String rg_code, String set_year){
		
		// If reading fails before the two lists are added, returnList comes back empty, while an
		// empty table yields two empty lists.
		List returnList = new ArrayList();
		List ids = new ArrayList();
		List objs = new ArrayList();
		
		ObjectInputStream in = null;
		Blob blob = null;
		Session tmp_session = null;
		Connection conn = null;
		
		try{
		    tmp_session = generalDAO.getSession();
		    conn = tmp_session.connection();
			// Rows are ordered by id, so both output lists follow ascending key order.
			PreparedStatement	pstmt = conn.prepareStatement("select id, obj from msg_serialize_obj where rg_code = ? and set_year = ? order by id ");
			pstmt.setString(1,rg_code);
			pstmt.setInt(2, Integer.parseInt(set_year));
			
			ResultSet rs = pstmt.executeQuery();
			while(rs.next()){
				String id = rs.getString("id");
				blob = rs.getBlob("obj");
				
				// Each id is wrapped in a map under key id, the shape deleteSerializableObjs binds
				// from.
				Map idMap = new HashMap();
				idMap.put("id",id);
				ids.add(idMap);
				
				// 还原序列化对象
				if(null != blob && blob.length() > 0){
					
					in = new ObjectInputStream(blob.getBinaryStream());
					// Example: rows with ids 5, 6 and 7 where row 6 has an empty blob give ids
					// [5,6,7] and objs [p5, new MsgServiceParam, p7], so index i of both lists
					// stays paired.
					Object obj = in.readObject();
					if(obj == null){
						// A stored null also becomes a fresh MsgServiceParam, so objs holds no
						// null.
						obj = new MsgServiceParam();
					    objs.add(obj);
					}else{
						objs.add(obj);
					}
					
				}else{
					//obj为空对象，也要添加进任务队列，与id列表保持对应
					Object obj = new MsgServiceParam();
					objs.add(obj);
				}
			}
			
			//数据封装
			returnList.add(ids);
			// Index 0 holds the id maps and index 1 the objects, matched by position.
			returnList.add(objs);
			
			pstmt.close();
		}
		
		catch(Exception e){
			e.printStackTrace();
			return returnList;
		}
		
		finally{
			if(tmp_session!=null){
				generalDAO.closeSession(tmp_session);
			}
			if(in!=null){
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return returnList;
	}
}
