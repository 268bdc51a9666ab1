/*
 * Manages message groups from HTTP requests: creating and editing groups, adding members, leaving,
 * soft-deleting, marking group messages read and storing logo URLs. Each operation reads the
 * acting user from SessionUtil, checks ownership or membership with SQL through GeneralDAO, and
 * answers with a map whose result key is success or fail, plus a reason on failure. Whenever a
 * user's group membership changes, updateCache evicts that user's entry from MessageGroupCache and
 * leaves a flag. Leaving or dissolving a group notifies users through ISysMessage from the fixed
 * admin sender.
 */
package gov.df.fap.service.message;

import gov.df.fap.api.message.IMessageGroupManage;
import gov.df.fap.api.message.ISysMessage;
import gov.df.fap.bean.message.SysMessageGroupDTO;
import gov.df.fap.bean.message.SysMessageGroupUsers;
import gov.df.fap.service.util.UUIDRandom;
import gov.df.fap.service.util.dao.GeneralDAO;
import gov.df.fap.service.util.sessionmanager.SessionUtil;
import gov.df.fap.util.date.DateHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class MessageGroupManageBO implements IMessageGroupManage{
	@Autowired
	@Qualifier("generalDAO")
	private GeneralDAO dao;
	/**
	 * Sender ID used for the system notices sent when a user leaves a group or a group is
	 * dissolved.
	 */
	private final String SYSTEM_USER="admin";
	@Autowired
	private ISysMessage sysmessage;
	/**
	 * The type parameter chooses the path: new inserts a group with a fresh UUID plus its member
	 * rows, and edit updates the group only if the current user created it. Any other type
	 * persists nothing yet still returns success with an empty group_id.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Map<String, Object> saveGroupInfo(HttpServletRequest request,
			HttpServletResponse response) {
		Map<String, Object> map = new HashMap<String,Object>();
		map.put("result", "success");
		String type = request.getParameter("type");
		JSONObject jsObj=JSONObject.fromObject(request.getParameter("groupinfo"));
		String currentTime=DateHandler.dateToSsString(new Date());
		SysMessageGroupDTO messageGroup=this.convertData(jsObj);
		String group_users = jsObj.getString("group_users");
		String group_id = "";
		if("new".equals(type)){
			group_id = UUIDRandom.generate();
			messageGroup.setCreate_time(currentTime);
			messageGroup.setLast_ver(currentTime);
		}else if("edit".equals(type)){
			group_id = jsObj.getString("group_id");
			messageGroup.setLast_ver(currentTime);
		}
		messageGroup.setGroup_id(group_id);
		
		// Set on both paths; for edit it is not written but narrows the update's WHERE clause to
		// the creator.
		messageGroup.setCreate_user(SessionUtil.getUserInfoContext().getUserID());
		
		if("new".equals(type)){
			List tempGroup=new ArrayList();
			tempGroup.add(messageGroup);
			dao.batchSaveDataBySql("SYS_MESSAGE_GROUP", tempGroup);
			List groupUsers=new ArrayList();
			// group_users is a #-separated list of id@name pairs, so u1@N1#u2@N2 gives two rows;
			// an entry without @ throws ArrayIndexOutOfBoundsException on the name lookup.
			String[] userArr=group_users.split("#");
			int size=userArr.length;
			for(int i=0;i<size;i++){
				SysMessageGroupUsers user=new SysMessageGroupUsers();
				String userId=userArr[i].split("@")[0];
				String userName=userArr[i].split("@")[1];
				user.setGroup_id(group_id);
				user.setUser_id(userId);
				updateCache(userId);
				user.setUser_name(userName);
				// New members start with a fixed acknowledgement time; setGroupMessageReaded later
				// replaces it with the current time.
				user.setLast_ack_msg_time("2017-01-01 00:00:00");
				groupUsers.add(user);
			}
			dao.batchSaveDataBySql("sys_message_group_users", groupUsers);
		}else if("edit".equals(type)){
			String sql="update SYS_MESSAGE_GROUP t set group_introduction=?,group_type=?,group_name=?,group_region=?,last_ver=? where t.group_id=? and t.create_user=?";
			// Zero updated rows means no group with this ID was created by the current user, and
			// that is reported as fail.
			if(dao.executeBySql(sql, new String[]{messageGroup.getGroup_introduction(),messageGroup.getGroup_type(),messageGroup.getGroup_name(),messageGroup.getGroup_region(),messageGroup.getLast_ver(),messageGroup.getGroup_id(),messageGroup.getCreate_user()})==0){
				map.put("result", "fail");
				map.put("reason", "您不是群主，无法修改该群！");
			}
		}
		map.put("group_id", group_id);
		map.put("time", currentTime);
		return map;
	}

	/**
	 * Copies the editable group fields from the JSON, with group_number read as an int, and stamps
	 * region and year from the session; groups start undeleted with has_delete 0.
	 */
	public SysMessageGroupDTO convertData(JSONObject jsObj){
		SysMessageGroupDTO groupDto=new SysMessageGroupDTO();
		
		String group_type = jsObj.getString("group_type");
		String group_name = jsObj.getString("group_name");
		int group_number = jsObj.getInt("group_number");
		String group_region = jsObj.getString("group_region");
		String group_introduction = jsObj.getString("group_introduction");
		groupDto.setGroup_type(group_type);
		groupDto.setGroup_name(group_name);
		groupDto.setGroup_number(group_number);
		groupDto.setGroup_region(group_region);
		groupDto.setGroup_introduction(group_introduction);
		groupDto.setRg_code(getRgCode());
		groupDto.setSet_year(getSetYear());
		
		groupDto.setHas_delete("0");
		
		return groupDto;
	}
	
	/**
	 * Region comes from the session context map, while the year below comes from a session
	 * attribute.
	 */
	public String getRgCode(){
		return (String)SessionUtil.getUserInfoContext().getContext().get("rg_code");
	}
	public String getSetYear(){
		return (String)SessionUtil.getUserInfoContext().getAttribute("set_year");
	}

	/**
	 * Only the group's creator or an existing member may add users; the insert then runs only if
	 * current members plus newcomers stay within group_number.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Map<String, Object> addGroupMember(HttpServletRequest request,
			HttpServletResponse response) {
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("result", "success");
		String group_name = request.getParameter("group_name");
		String group_id = request.getParameter("group_id");
		String group_users = request.getParameter("group_users");
		List groupUsers=new ArrayList();
		String[] userArr=group_users.split("#");
		
		//只有群主或群成员才能拉人入群
		String currentUser=SessionUtil.getUserInfoContext().getUserID();
		String rightSql="select 1 from sys_message_group g where g.group_id=? and (g.create_user=? or exists (select 1 from sys_message_group_users m where m.group_id=g.group_id and m.user_id=?))";
		if(dao.findBySql(rightSql, new String[]{group_id,currentUser,currentUser}).isEmpty()){
			map.put("result", "fail");
			map.put("reason", "您不是该群成员，无法添加成员！");
			return map;
		}
		// Joins member rows with their group, so the row count is the current member count and
		// each row carries the limit.
		String hasUsersCountSql="select u.*,g.group_number from sys_message_group_users u,sys_message_group g where u.group_id=? and g.group_id=u.group_id";
		List countUsers=dao.findBySql(hasUsersCountSql, new String[]{group_id});
		if(countUsers!=null&&countUsers.size()>0){
			int size=countUsers.size();
			Map tempUser=(Map)countUsers.get(0);
			// The limit is cast to String before parsing, so the DAO must return group_number as a
			// string.
			int number=Integer.parseInt((String)tempUser.get("group_number"));
			// Example: with a limit of 10 and 8 members, adding 2 gives 10 and is allowed, but
			// adding 3 gives 11 and is rejected.
			if(userArr.length+size>number){
				map.put("result", "fail");
				map.put("reason", "群人数达到上限！");
				return map;
			}else{
				int size1=userArr.length;
				for(int i=0;i<size1;i++){
					SysMessageGroupUsers user=new SysMessageGroupUsers();
					String userId=userArr[i].split("@")[0];
					String userName=userArr[i].split("@")[1];
					user.setGroup_id(group_id);
					user.setUser_id(userId);
					user.setUser_name(userName);
					user.setLast_ack_msg_time("2017-01-01 00:00:00");
					updateCache(userId);
					groupUsers.add(user);
				}
				dao.batchSaveDataBySql("sys_message_group_users", groupUsers);
			}
		}else{
			// An empty join result, whether the group is missing or has no member rows, is
			// reported as a missing group.
			map.put("result", "fail");
			map.put("reason", "要加入的群组不存在！请重试！");
			return map;
		}
		return map;
	}
	/**
	 * The leaving user is always the session user; a creator is refused and told to delete the
	 * group instead, while anyone else has their member row deleted, their cache entry evicted and
	 * a notice sent.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Map<String, Object> exitGroup(HttpServletRequest request,
			HttpServletResponse response) {
		Map<String, Object> map = new HashMap<String,Object>();
		map.put("result", "success");
		String group_name = request.getParameter("group_name");
		String group_id = request.getParameter("group_id");
		//退群的是当前用户
		String user_id = SessionUtil.getUserInfoContext().getUserID();
		//判断当前用户是否为群主，如果是群主不能退群
		
		
		
		String sql="select * from SYS_MESSAGE_GROUP g where g.create_user=? and group_id=?";
		List user=dao.findBySql(sql, new String[]{user_id,group_id});
		boolean isCreateUser=false;
		if(user!=null&&user.size()>0){
			isCreateUser=true;
			map.put("result", "fail");
			map.put("reason", "您是群主，暂时不能退群！请选择删除群操作！");
		}else{
			String delGroupMemberSql="delete from sys_message_group_users where user_id=? and group_id=?";
			dao.executeBySql(delGroupMemberSql, new String[]{user_id,group_id});
			updateCache(user_id);
			sysmessage.sendInstantMessage(SYSTEM_USER, "您已经退出群【"+group_name+"】", user_id, "0");
		}

		return map;
	}
	/**
	 * Only the creator may delete: the group is marked has_delete 1 rather than removed, its
	 * member rows stay, and each member has their cache entry evicted and receives a dissolution
	 * notice.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Map<String, Object> delGroup(HttpServletRequest request,
			HttpServletResponse response) {
		Map<String, Object> map = new HashMap<String,Object>();
		map.put("result", "success");
		String group_name = request.getParameter("group_name");
		String group_id = request.getParameter("group_id");
		String sql="select * from SYS_MESSAGE_GROUP g where g.create_user=? and group_id=?";
		List user=dao.findBySql(sql, new String[]{SessionUtil.getUserInfoContext().getUserID(),group_id});
		boolean isCreateUser=false;
		if(user!=null&&user.size()>0){
			isCreateUser=true;
			String delSql="update SYS_MESSAGE_GROUP t set t.has_delete='1' where t.group_id=? ";
			dao.executeBySql(delSql, new String[]{group_id});
			// Members are read after the soft delete, which leaves sys_message_group_users
			// untouched, so every member is still found.
			String sqlFindGroupUsers="select * from sys_message_group_users u where u.group_id=?";
			List gUsers=dao.findBySql(sqlFindGroupUsers, new String[]{group_id});
			Iterator it=gUsers.iterator();
			while(it.hasNext()){
				Map userTemp=(Map)it.next();
				String userId=(String)userTemp.get("user_id");
				updateCache(userId);
				sysmessage.sendInstantMessage(SYSTEM_USER, "您的群【"+group_name+"】被管理员解散", userId, "0");
			}
			
		}else{
			map.put("result", "fail");
			map.put("reason", "您不是群主，无法删除该群！");
		}
		
		return map;
	}
	/**
	 * Marks the group as read for the session user by setting their last acknowledgement time to
	 * now; success is returned even if no member row matched.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Map<String, Object> setGroupMessageReaded(HttpServletRequest request,
			HttpServletResponse response) {
		Map<String, Object> map = new HashMap<String,Object>();
		map.put("result", "success");
		String group_id=request.getParameter("group_id");
		String user_id=SessionUtil.getUserInfoContext().getUserID();
		String currentTime=DateHandler.dateToSsString(new Date());
		
		String updateSql="update sys_message_group_users t set t.last_ack_msg_time=? where t.group_id=? and t.user_id=?";
		dao.executeBySql(updateSql, new String[]{currentTime,group_id,user_id});
		return map;
	}
	/**
	 * Only users already cached are touched: for a cached u1 the entry is removed and u1flag is
	 * put with value true, while an uncached user leaves the map unchanged.
	 */
	@Override
	public void updateCache(String userId) {
		if(MessageGroupCache.MessageUserGroup.containsKey(userId)){
			MessageGroupCache.MessageUserGroup.remove(userId);
			MessageGroupCache.MessageUserGroup.put(userId+"flag", "true");
		}
		
	}
	/**
	 * Stores the group logo URL and bumps last_ver for the given ID, returning success whatever
	 * the update count.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Map<String, Object> updateGroupLogoImage(String groupId,String groupImageUrl) {
		
		Map<String, Object> map = new HashMap<String,Object>();
		map.put("result", "success");
		String currentTime=DateHandler.dateToSsString(new Date());
		
		String updateSql="update sys_message_group t set t.group_logo=?,t.last_ver=? where t.group_id=?";
		dao.executeBySql(updateSql, new String[]{groupImageUrl,currentTime,groupId});
		return map;
	}
	/**
	 * Same pattern for a user's photo URL in sys_usermanage, keyed by the given user ID rather
	 * than the session user.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Map<String, Object> updateUserLogoImage(String userId,String userImageUrl) {
		Map<String, Object> map = new HashMap<String,Object>();
		map.put("result", "success");
		String currentTime=DateHandler.dateToSsString(new Date());
		
		String updateSql="update sys_usermanage t set t.photo=?,t.last_ver=? where t.user_id=?";
		dao.executeBySql(updateSql, new String[]{userImageUrl,currentTime,userId});
		return map;
	}

}
