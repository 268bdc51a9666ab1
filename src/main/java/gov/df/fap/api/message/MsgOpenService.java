/*
 * Inserts a list of message objects and answers user, matched-user, rcid and last-version lookups,
 * returning raw Lists or a String.
 */
package gov.df.fap.api.message;

import java.util.List;

/**
 * 消息中间表操作与接收人查询
 */
public interface MsgOpenService {

	public List insertMsgBaseDTOList(List msgDtoList);

	public List getUserInfoById(String year, String userId);

	public List selectMatchedUsers(String enId, String ruleId);

	public List getRcid(String rgCode, String setYear, String userId);

	public String getLastVerByEntityId(String entityId);
}
