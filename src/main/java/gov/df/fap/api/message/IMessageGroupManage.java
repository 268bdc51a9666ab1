/*
 * Group maintenance: five endpoints read the servlet request for group info, membership, leaving,
 * deletion and read marks, and three direct calls refresh one user's cache and update group or
 * user logo URLs.
 */
package gov.df.fap.api.message;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 聊天群组管理
 */
public interface IMessageGroupManage {

	public Map<String, Object> saveGroupInfo(HttpServletRequest request, HttpServletResponse response);

	public Map<String, Object> addGroupMember(HttpServletRequest request, HttpServletResponse response);

	public Map<String, Object> exitGroup(HttpServletRequest request, HttpServletResponse response);

	public Map<String, Object> delGroup(HttpServletRequest request, HttpServletResponse response);

	public Map<String, Object> setGroupMessageReaded(HttpServletRequest request, HttpServletResponse response);

	public void updateCache(String userId);

	/**
	 * Takes the id and the image URL as plain arguments rather than reading a request.
	 */
	public Map<String, Object> updateGroupLogoImage(String groupId, String groupImageUrl);

	public Map<String, Object> updateUserLogoImage(String userId, String userImageUrl);
}
