/*
 * Message store covering sending, per-user and incremental reads, history with a user or a group,
 * and group lookups; getUserMessage and the four history reads page through FPaginationDTO and
 * return XMLData, and only sendMessage and getUserMessage declare checked exceptions.
 */
package gov.df.fap.api.message;

import gov.df.fap.bean.util.FPaginationDTO;
import gov.df.fap.util.xml.XMLData;

import java.util.List;
import java.util.Map;

/**
 * 平台消息 (sys_message): 系统消息、即时消息、群消息及其历史
 */
public interface ISysMessage {

	public void sendMessage(List msgList, int canceltype) throws Exception;

	public String sendInstantMessage(String fromUserId, String content, String toUserId, String msgType);

	/**
	 * Adds param and attmId to the four-argument overload; both return a String.
	 */
	public String sendInstantMessage(String fromUserId, String content, String toUserId, String msgType, String param, String attmId);

	public String sendGroupMessage(String fromUserId, String content, String groupId, String msgType, String param, String attmId);

	public XMLData getUserMessage(String userId, String roleId, String plusSql, FPaginationDTO page, int msgType) throws Exception;

	/**
	 * Incremental form of getUserMessage: takes a begin date instead of a role id, returns a raw
	 * Map rather than XMLData and declares no exception.
	 */
	public Map getIncrementalUserMessage(String userId, String beginDate, String plusSql, FPaginationDTO page, int msgType);

	public XMLData getMsgHistoryWithSelectedUser(String withUserId, FPaginationDTO page);

	/**
	 * Date-filtered variant of the call above with the same paging; the date is passed as a plain
	 * string.
	 */
	public XMLData getMsgHistoryWithSelectedUserByDate(String withUserId, String dateStr, FPaginationDTO page);

	public XMLData getMsgHistoryByGroupId(String groupId, FPaginationDTO page);

	public XMLData getMsgHistoryByGroupIdAndDate(String groupId, String dateStr, FPaginationDTO page);

	public List getUserGroupIdByUserId(String userId);

	public List getUserGroupAndGroupUsers(String userId);

	public Map findGroupMessages(String groupId, String beginDate, int msgType);

	public String getGroupMessageType(String groupId);

	public String getDBSysDate();
}
