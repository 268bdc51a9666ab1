/*
 * Stores and reads platform messages in sys_message. newRow gives each new row a UUID msg_id,
 * zeroed send/receive flags and the database time as send_time, and the row is then addressed to a
 * user or a group. Readers append filters to MSG_SQL, whose two joins take the login year, so
 * every parameter list starts with that year twice. query counts the filtered rows and then
 * fetches one page. The incremental and group readers wrap that result as a {type: getMsg, data}
 * push payload.
 */
package gov.df.fap.service.message;

import gov.df.fap.api.message.ISysMessage;
import gov.df.fap.bean.util.FPaginationDTO;
import gov.df.fap.bean.workflow.FMessageDTO;
import gov.df.fap.service.util.UUIDRandom;
import gov.df.fap.service.util.dao.GeneralDAO;
import gov.df.fap.service.util.sessionmanager.SessionUtil;
import gov.df.fap.util.xml.XMLData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * 平台消息 (sys_message): 系统消息、用户即时消息 (user_id) 与群消息 (group_id), 时间为数据库时间
 */
@Service("sysMessageBO")
public class SysMessageBO implements ISysMessage {

	@Autowired
	@Qualifier("generalDAO")
	private GeneralDAO dao;

	/** 聊天消息的字段 (与 websocket 推送的字段同名) */
	private static final String MSG_SQL = "select m.msg_id, m.fromuser fromuserid, f.user_name fromuser, m.user_id, t.user_name, m.group_id, m.role_id, "
		+ "m.msg_title, m.msg_content, m.msg_type_code, m.menu_id, m.para_string param, m.attachment attm_id, m.is_receive, m.send_time time "
		+ "from sys_message m left join sys_usermanage f on f.user_id = m.fromuser and f.set_year = ? "
		+ "left join sys_usermanage t on t.user_id = m.user_id and t.set_year = ? where 1 = 1 ";

	public String getDBSysDate() {
		// The time is taken from the database, not the JVM clock. send_time is stored in this
		// yyyy-mm-dd hh24:mi:ss text form, so beginDate and byDate prefixes should use the same
		// form.
		List list = dao.findBySql("select to_char(sysdate, 'yyyy-mm-dd hh24:mi:ss') now_time from dual");
		return (String) ((Map) list.get(0)).get("now_time");
	}

	/**
	 * 系统消息: 每条存为接收人的一条未读消息
	 */
	public void sendMessage(List msgList, int canceltype) throws Exception {
		// Each message costs one time query and one insert. Every message in the list shares the
		// same canceltype, and msg_type_code is taken from the DTO as is.
		for (int i = 0; i < msgList.size(); i++) {
			FMessageDTO msg = (FMessageDTO) msgList.get(i);
			XMLData row = newRow(msg.getFromuser(), msg.getMsg_content(), msg.getMsg_type_code(), msg.getPara_string(), msg.getAttachment());
			row.put("msg_title", msg.getMsg_title());
			row.put("user_id", msg.getUser_id());
			row.put("role_id", msg.getRole_id());
			row.put("menu_id", msg.getMenu_id());
			row.put("send_type", msg.getSend_type());
			row.put("is_temp", msg.getIs_temp());
			row.put("is_relaterole", msg.getIs_relaterole());
			row.put("canceltype", Integer.valueOf(canceltype));
			// Writes the generated id back to the caller's DTO.
			msg.setMsg_id((String) row.get("msg_id"));
			dao.saveDataBySql("sys_message", row);
		}
	}

	public String sendInstantMessage(String fromUserId, String content, String toUserId, String msgType) {
		// Sends with no parameter string and no attachment.
		return sendInstantMessage(fromUserId, content, toUserId, msgType, null, null);
	}

	public String sendInstantMessage(String fromUserId, String content, String toUserId, String msgType, String param, String attmId) {
		// toInt turns a null or empty type into 0; a non-numeric type throws
		// NumberFormatException.
		XMLData row = newRow(fromUserId, content, toInt(msgType), param, attmId);
		row.put("user_id", toUserId);
		dao.saveDataBySql("sys_message", row);
		return (String) row.get("msg_id");
	}

	public String sendGroupMessage(String fromUserId, String content, String groupId, String msgType, String param, String attmId) {
		XMLData row = newRow(fromUserId, content, toInt(msgType), param, attmId);
		row.put("group_id", groupId);
		dao.saveDataBySql("sys_message", row);
		return (String) row.get("msg_id");
	}

	private XMLData newRow(String fromUserId, String content, Integer msgType, String param, String attmId) {
		XMLData row = new XMLData();
		row.put("msg_id", UUIDRandom.generate());
		row.put("fromuser", fromUserId);
		row.put("msg_content", content);
		row.put("msg_type_code", msgType);
		row.put("para_string", param);
		row.put("attachment", attmId);
		row.put("is_send", Integer.valueOf(0));
		row.put("is_receive", Integer.valueOf(0));
		row.put("send_num", Integer.valueOf(0));
		row.put("send_time", getDBSysDate());
		return row;
	}

	private Integer toInt(String msgType) {
		return msgType == null || "".equals(msgType) ? Integer.valueOf(0) : Integer.valueOf(msgType);
	}

	/**
	 * 用户的系统消息 (按角色时含不分角色的消息), 新的在前
	 */
	public XMLData getUserMessage(String userId, String roleId, String plusSql, FPaginationDTO page, int msgType) throws Exception {
		List params = params();
		// group_id is null excludes group messages, leaving the user's direct messages of one
		// type.
		StringBuffer sql = new StringBuffer(MSG_SQL).append("and m.group_id is null and m.user_id = ? and m.msg_type_code = ? ");
		params.add(userId);
		params.add(Integer.valueOf(msgType));
		if (roleId != null && !"".equals(roleId)) {
			// With a role, the result holds that role's messages plus the messages that have no
			// role.
			sql.append("and (m.role_id = ? or m.role_id is null) ");
			params.add(roleId);
		}
		// plusSql is appended raw after the filters, and no parameters are added for it, so it
		// must contain no placeholders.
		sql.append(plusSql == null ? "" : plusSql);
		// Newest first; msg_id breaks ties so pages stay in a stable order.
		return query(sql.toString(), params, " order by time desc, msg_id", page);
	}

	/**
	 * 用户在 beginDate 之后收到的消息, {type: getMsg, data: {total_count, msgs}}
	 */
	public Map getIncrementalUserMessage(String userId, String beginDate, String plusSql, FPaginationDTO page, int msgType) {
		List params = params();
		params.add(userId);
		params.add(Integer.valueOf(msgType));
		params.add(beginDate);
		String sql = MSG_SQL + "and m.group_id is null and m.user_id = ? and m.msg_type_code = ? and m.send_time > ? " + (plusSql == null ? "" : plusSql);
		// Oldest first for delivery. The comparison is strictly greater, so a message sent exactly
		// at beginDate is not returned again.
		return pushData(query(sql, params, " order by time, msg_id", page));
	}

	public Map findGroupMessages(String groupId, String beginDate, int msgType) {
		List params = params();
		// The order follows the placeholders after the two years: group_id, send_time, then
		// msg_type_code.
		params.add(groupId);
		params.add(beginDate);
		params.add(Integer.valueOf(msgType));
		// A null page returns every matching row.
		return pushData(query(MSG_SQL + "and m.group_id = ? and m.send_time > ? and m.msg_type_code = ? ", params, " order by time, msg_id", null));
	}

	private XMLData pushData(XMLData data) {
		XMLData result = new XMLData();
		result.put("type", "getMsg");
		result.put("data", data);
		return result;
	}

	/**
	 * 当前用户与某用户之间的消息, 新的在前
	 */
	public XMLData getMsgHistoryWithSelectedUser(String withUserId, FPaginationDTO page) {
		return getMsgHistoryWithSelectedUserByDate(withUserId, null, page);
	}

	/**
	 * 当前用户与某用户之间某日 (或以 dateStr 开头的时间) 的消息
	 */
	public XMLData getMsgHistoryWithSelectedUserByDate(String withUserId, String dateStr, FPaginationDTO page) {
		// The current user comes from the session. Both directions are matched, so the parameters
		// are me, withUserId, withUserId, me.
		String me = SessionUtil.getUserInfoContext().getUserID();
		List params = params();
		params.add(me);
		params.add(withUserId);
		params.add(withUserId);
		params.add(me);
		String sql = MSG_SQL + "and m.group_id is null and ((m.fromuser = ? and m.user_id = ?) or (m.fromuser = ? and m.user_id = ?)) ";
		return query(byDate(sql, dateStr, params), params, " order by time desc, msg_id", page);
	}

	public XMLData getMsgHistoryByGroupId(String groupId, FPaginationDTO page) {
		return getMsgHistoryByGroupIdAndDate(groupId, null, page);
	}

	public XMLData getMsgHistoryByGroupIdAndDate(String groupId, String dateStr, FPaginationDTO page) {
		List params = params();
		params.add(groupId);
		return query(byDate(MSG_SQL + "and m.group_id = ? ", dateStr, params), params, " order by time desc, msg_id", page);
	}

	private String byDate(String sql, String dateStr, List params) {
		if (dateStr == null || "".equals(dateStr)) {
			return sql;
		}
		// A prefix match, so a yyyy-mm-dd value matches every message of that day.
		params.add(dateStr + "%");
		return sql + "and m.send_time like ? ";
	}

	private List params() {
		List params = new ArrayList();
		// One login year for each of the two sys_usermanage joins in MSG_SQL.
		params.add(SessionUtil.getLoginYear());
		params.add(SessionUtil.getLoginYear());
		return params;
	}

	/**
	 * 分页查询 (page 的 rows 为每页行数, currpage 从 1 起), {total_count, msgs}
	 */
	private XMLData query(String sql, List params, String order, FPaginationDTO page) {
		XMLData data = new XMLData();
		// Counts the filtered query before order and limit are added. The count is cast to String,
		// so this relies on the DAO returning it as a string.
		List count = dao.findBySql("select count(1) num from (" + sql + ") c", params.toArray());
		data.put("total_count", Integer.valueOf((String) ((Map) count.get(0)).get("num")));
		String limit = "";
		if (page != null && page.getRows() > 0) {
			// With rows 20 and currpage 3 this gives "limit 20 offset 40"; a currpage of 0 or less
			// counts as 1. With a null page or rows of 0 or less, all rows are returned.
			limit = " limit " + page.getRows() + " offset " + (Math.max(page.getCurrpage(), 1) - 1) * page.getRows();
		}
		data.put("msgs", dao.findBySql(sql + order + limit, params.toArray()));
		return data;
	}

	/**
	 * 用户所在的群及其已读时间 (last_ver)
	 */
	public List getUserGroupIdByUserId(String userId) {
		// Only groups with has_delete '0'; last_ack_msg_time is returned as last_ver.
		return dao.findBySql("select u.group_id, u.last_ack_msg_time last_ver from sys_message_group_users u, sys_message_group g "
			+ "where g.group_id = u.group_id and g.has_delete = '0' and u.user_id = ?", new Object[] { userId });
	}

	/**
	 * 用户所在的群, 每群带成员列表 (users)
	 */
	public List getUserGroupAndGroupUsers(String userId) {
		List groups = dao.findBySql("select g.* from sys_message_group g where g.has_delete = '0' and exists (select 1 from sys_message_group_users u "
			+ "where u.group_id = g.group_id and u.user_id = ?) order by g.create_time", new Object[] { userId });
		// One extra query per group; the cast relies on the DAO returning XMLData rows.
		for (int i = 0; i < groups.size(); i++) {
			XMLData group = (XMLData) groups.get(i);
			group.put("users", dao.findBySql("select user_id, user_name from sys_message_group_users where group_id = ? order by user_id",
				new Object[] { group.get("group_id") }));
		}
		return groups;
	}

	public String getGroupMessageType(String groupId) {
		List list = dao.findBySql("select group_type from sys_message_group where group_id = ?", new Object[] { groupId });
		// Returns "" when the group is unknown or its group_type is null.
		return list.isEmpty() || ((Map) list.get(0)).get("group_type") == null ? "" : (String) ((Map) list.get(0)).get("group_type");
	}
}
