/*
 * Collects pending tasks from other business modules and stores, pages and acknowledges per-user
 * messages in sys_message. findAllTasks asks every module bean named in the "sys.taskServices"
 * setting for its tasks and merges them into a TableData, and findAllTaskByRegion calls it once
 * per role until it has enough tasks. sendMessage fans one message out to a single user or to
 * every user of a role, writing one row per user. findMessage lists unread rows, with optional
 * paging, and setReceiveflag marks a row as read.
 */
package gov.df.fap.service.workflow;

import gov.df.fap.api.workflow.IMessageClient;
import gov.df.fap.api.workflow.message.IMessage;
import gov.df.fap.bean.util.FPaginationDTO;
import gov.df.fap.bean.workflow.FMessageDTO;
import gov.df.fap.bean.workflow.FTaskItemDTO;
import gov.df.fap.service.util.UUIDRandom;
import gov.df.fap.service.util.dao.GeneralDAO;
import gov.df.fap.service.util.datasource.TypeOfDB;
import gov.df.fap.service.util.sessionmanager.SessionUtil;
import gov.df.fap.util.Tools;
import gov.df.fap.util.data.TableData;
import gov.df.fap.util.xml.XMLData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class MessageBO implements IMessage{
	@Autowired
	@Qualifier("generalDAO")
	GeneralDAO dao=null;
	public TableData findAllTasks(String UserId, String RoleId, String Region, String set_year) throws Exception {
		   List return_list=new ArrayList();
		   List taskServiceList =new ArrayList();
		   // The setting is a "|"-separated list of bean names; when it is missing or blank, no
		   // module is asked and an empty table is returned.
		   String strTmp = (String) SessionUtil.getParaMap().get("sys.taskServices");
			if(strTmp!=null && !"".equals(strTmp.trim())){
			    StringTokenizer tk = new StringTokenizer(strTmp, "|");
			    while(tk.hasMoreTokens()){
			      taskServiceList.add(tk.nextToken());
			    }
			}
		   Iterator serviceIt = taskServiceList.iterator();
      	    while(serviceIt.hasNext()) {
      	    	String service=(String)serviceIt.next();
      	    	if(service==null || service.equals(""))
      	    	continue;
      	    	List tmp_task_list=new ArrayList();
				
      	    	try {
					// A module that fails to resolve or throws while listing tasks only prints the
					// error; its tmp_task_list stays empty, so the other modules are still merged.
					IMessageClient message = (IMessageClient)SessionUtil.getServerBean(service);
	    			
	    			long startTime = System.currentTimeMillis();
					System.out.println("业务系统:"+service+",调用开始时间:"+startTime);
	    			tmp_task_list = message.findTasks(UserId, RoleId, Region, set_year);
	    			long endTime = System.currentTimeMillis();// 记录结束时间
              	} catch (Exception e) {
					e.printStackTrace();
				}   
      	    	for(int k=0;k<tmp_task_list.size();k++){
      	    		// For every module except "workFlowNewBO", entries already collected with the
      	    		// same menu_id are removed first, so the later module's task for that menu
      	    		// replaces the earlier one.
      	    		if(!"workFlowNewBO".equals(service)){
	      	    		String taskModuleId=((FTaskItemDTO)tmp_task_list.get(k)).getMenu_id();
	      	    		for(int j=0;j<return_list.size();j++){
	      	    			if(taskModuleId.equals(((FTaskItemDTO)return_list.get(j)).getMenu_id())){
	      	    				return_list.remove(j);
	      	    			}
	      	    		}
      	    		}
	      	    	// Tasks with null or empty content are dropped and never reach the result.
	      	    	if(((FTaskItemDTO)tmp_task_list.get(k)).getTask_content()!=null && !"".equals(((FTaskItemDTO)tmp_task_list.get(k)).getTask_content())){
	      	    	  return_list.add(tmp_task_list.get(k));
	      	    	}
      	    	}
      	    	
      	    }
		   
		   // These column names map the FTaskItemDTO fields into the TableData rows.
		   TableData data=new TableData(new Object[]{"msg_type_code","msg_type_name","module_id","role_id","menu_name","menu_id","task_content",
				   	"msg_type_name_local","sysapp","menu_url","status_code"});
		   data.addDataByDataList(return_list);
	  	   return data;
	}
	public GeneralDAO getDao() {
		return dao;
	}
	public void setDao(GeneralDAO dao) {
		this.dao = dao;
	}
	
	public boolean sendMessage(FMessageDTO msg) throws Exception{
		
		List user_list=new ArrayList();
		// Role, type code, send type and temp flag are required; a missing one aborts with an
		// exception before anything is written.
		if(msg.getRole_id()==null|| msg.getRole_id().toString().equals("")){
			throw new Exception("请传入角色ID");
		}
		if(msg.getMsg_type_code()==null ||  msg.getMsg_type_code().toString().equals("")){
			throw new Exception("请传入类型编码");
		}
		if(msg.getSend_type()==null ||  msg.getSend_type().toString().equals("")){
			throw new Exception("请传入发送类型");
		}
		if(msg.getIs_temp()==null ||  msg.getIs_temp().toString().equals("")){
			throw new Exception("请传入是否临时消息标志");
		}
		// With no user id, one copy is saved for each user linked to the role in
		// sys_user_role_rule; a role with no users saves nothing but still returns true.
		if(msg.getUser_id()==null || msg.getUser_id().toString().equals(""))
		{
			user_list=dao.findBySql("select * from sys_user_role_rule"+Tools.addDbLink()+" where role_id=?",new Object[]{msg.getRole_id()});
			for(int i=0;i<user_list.size();i++){
				String user_id=(String)((Map)user_list.get(i)).get("user_id");
				String role_id=msg.getRole_id();
				saveSingleMessage(user_id,role_id,msg);
			}	
		}
		else
		{
			String user_id=msg.getUser_id();
			String role_id=msg.getRole_id();
			saveSingleMessage(user_id,role_id,msg);
		}
		
		return true;
	}
	private void saveSingleMessage(String user_id,String role_id, FMessageDTO msg){
		FMessageDTO msg1 = null;
		try {
			msg1 = (FMessageDTO) msg.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		// Each copy gets a fresh id and zeroed sent, received and send-count fields, so the
		// caller's DTO is left as it was.
		msg1.setMsg_id(UUIDRandom.generate());
		msg1.setUser_id(user_id);
		msg1.setIs_send(Integer.valueOf("0"));
		msg1.setIs_receive(Integer.valueOf("0"));
		msg1.setSend_num(Integer.valueOf("0"));
		// The delete by msg_id runs before the insert, so a row with the same id is replaced
		// rather than duplicated.
		dao.deleteDataBySql("sys_message", msg1, new String[]{"msg_id"});
		dao.saveDataBySql("sys_message", msg1);	
		
	}
	public List findMessage(String user_id,String role_id,String plussql,FPaginationDTO page)throws Exception{
		List return_list=new ArrayList();
		// Only unread rows (IS_RECEIVE=0) are listed; setReceiveflag is what takes a message off
		// this list.
		String sql="select * from sys_message"+Tools.addDbLink()+" where IS_RECEIVE=0 ";
		List<Object> params=new ArrayList<Object>();
		if(user_id!=null && !user_id.equals("")){
			sql+=" and user_id =?";
			params.add(user_id);
		}
		if(role_id!=null && !role_id.equals("")){
			sql+=" and role_id =?";
			params.add(role_id);
		}
		// plussql is appended as-is after the bound filters and adds no bind values.
		if(plussql!=null && !plussql.equals(""))
			sql+=plussql;
		if(page!=null){
			int current_page=page.getCurrpage();
			int page_count=page.getPagecount();
			// Paging applies only when currpage is above 0; otherwise every matching row is
			// returned and the page object is left untouched.
			if (current_page>0){
				String countSql="select count(1) as num from(" + sql + ") c";
				// Rows are numbered and kept in the range ((page-1)*size, page*size], for example
				// page 3 of size 10 gives rows 21 to 30. Oracle uses rownum, and other databases
				// use a @rn session variable with limit.
				sql="select subdata.* from (select "+(TypeOfDB.isOracle()?"rownum r,data.* from(":" @rn:=@rn+1 AS r, data.* FROM (SELECT @rn:=0) r, (")+ sql
				+(TypeOfDB.isOracle()?") data where rownum <= ":") data limit ")+ (current_page * page_count)+
				")subdata where subdata.r>"+((current_page - 1) * page_count);
				page.setCurrpage(current_page);
				List tmp_list=dao.findBySql(countSql, params.toArray());
				if(tmp_list!=null&&tmp_list.size()>0)
				{
					// The total row count comes from the unpaged query with the same bind values
					// and is read back as a string under "num".
					page.setRows(Integer.valueOf((String)((Map)tmp_list.get(0)).get("num")));
				}
			}
		}
		return_list=dao.findBySql(sql, params.toArray());
		return return_list;
		
	}
	public boolean setReceiveflag(String msg_id)throws Exception{
		int num=0;
		// Returns true only when at least one row was updated, so an unknown msg_id gives false.
		num=dao.executeBySql("update sys_message"+Tools.addDbLink()+" set IS_RECEIVE=1 where msg_id=?",new Object[]{msg_id});
		if(num>0)
			return true;
		return false;
	}
	public List findAllTaskByRegion(String userId, String sessionId,int count,
			String rgcode,String set_year) throws Exception {
		List taskList = null;
		// 根据用户id和行政区形成获得该用户对应所属行政区的role_id
		String getRoleIdSql = "select r.role_id from sys_role "+Tools.addDbLink()+" r , sys_user_role_rule "+Tools.addDbLink()+" ur where ur.user_id = ? and ur.role_id = r.role_id and r.enabled = 1 and ur.rg_code = ? and ur.set_year = ?";
		// Roles are matched on the session login year, while set_year is passed on only to the
		// task lookup.
		List roleIdList = dao.findBySql(getRoleIdSql, new Object[]{userId,rgcode,SessionUtil.getLoginYear()});
		// Without a matching enabled role the method returns null, not an empty list.
		if( roleIdList == null || roleIdList.size() == 0 ){
			return taskList;
		}
		int roleIdListSize = roleIdList.size();
		taskList = new ArrayList();
		for ( int i = 0; i < roleIdListSize; i++) {
			// Roles are walked in query order and tasks are added until count is reached, so later
			// roles may add nothing.
			if(taskList.size()  < count) {
				XMLData xmldata = (XMLData) roleIdList.get(i);		
				String roleId = (String) xmldata.get("role_id");
				try {
					List list = findAllTasks(userId, roleId, rgcode, set_year).toDataList();
					if(list.size() == 0){
						continue;
					}
					if(list != null) {
						Iterator it = list.iterator();		
						while (it.hasNext()) {
							if(taskList.size()  >= count) {
								break;
							}
							taskList.add(it.next());
						}
					}
				} catch (Exception e) {
					throw e;
				}			
			} else {
				break;
			}
		}
		
		return taskList;
	}
	
	/**
	 * Returns the code, name and is_top flag of each region marked is_valid=1.
	 */
	public List getValidRegion() throws  Exception{
		String sql = "select e.chr_code,e.chr_name,e.is_top  from ele_region e  where  e.is_valid=1";
		List rowList = this.getDao().findBySql(sql);	
		return 	rowList;
	}
}
