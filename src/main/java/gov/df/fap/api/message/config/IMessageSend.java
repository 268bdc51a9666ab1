/*
 * Message facade paged by page number and row count instead of FPaginationDTO: system messages,
 * history with a user or group with date variants, templates, receivers, IM parameters, user
 * details and attachments.
 */
package gov.df.fap.api.message.config;

import gov.df.fap.util.xml.XMLData;

import java.util.List;
import java.util.Map;

/**
 * 消息门面: 系统消息、历史、模板、接收人、IM 参数与用户信息
 */
public interface IMessageSend {

	public XMLData getSystemMessage(int pageNum, int rowCount, String roleId, int msgType);

	/**
	 * Reports the outcome as a boolean for a template id with data and receiver lists.
	 */
	public boolean sendMessage(String messageTempleteId, List dataList, List receiverList);

	/**
	 * Templates can be addressed by code or by id; both calls return the content String.
	 */
	public String getContentByMessageTempleteCode(String msgRuleCode);

	public String getContentByMessageTempleteId(String msgRuleId);

	public List getReveiverList(String belong_org, String roleId);

	public Map<String, Object> getImParam();

	public XMLData getMsgHistoryWithSelectedUser(int pageNum, int rowCount, String withUserId);

	public List getUserInfoById(String userId);

	public List getUserDetailInfoById(String userId);

	public List getAttmFileByMsgId(String msgId);

	public XMLData getMsgHistoryWithSelectedUserByDate(int pageNum, int rowCount, String withUserId, String dateStr);

	public XMLData getMsgHistoryByGroupId(int pageNum, int rowCount, String groupid);

	public XMLData getMsgHistoryByGroupIdAndDate(int pageNum, int rowCount, String groupid, String dateStr);
}
