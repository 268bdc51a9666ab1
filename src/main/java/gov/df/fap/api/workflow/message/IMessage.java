/*
 * Task and message queries by user, role, region and set year, plus sending and marking receipt;
 * every method declares Exception.
 */
package gov.df.fap.api.workflow.message;

import gov.df.fap.bean.util.FPaginationDTO;
import gov.df.fap.bean.workflow.FMessageDTO;
import gov.df.fap.util.data.TableData;

import java.util.List;

/**
 * 待办事项与工作流消息
 */
public interface IMessage {

	public TableData findAllTasks(String UserId, String RoleId, String Region, String set_year) throws Exception;

	public boolean sendMessage(FMessageDTO msg) throws Exception;

	public List findMessage(String user_id, String role_id, String plussql, FPaginationDTO page) throws Exception;

	public boolean setReceiveflag(String msg_id) throws Exception;

	/**
	 * Takes a session id and a count besides the user, region and year.
	 */
	public List findAllTaskByRegion(String userId, String sessionId, int count, String rgcode, String set_year) throws Exception;

	public List getValidRegion() throws Exception;
}
