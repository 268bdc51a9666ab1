/*
 * One query, findTasks, keyed by user, role, region and year; it may throw.
 */
package gov.df.fap.api.workflow;

import java.util.List;

/**
 * 业务系统的待办来源: 返回 FTaskItemDTO 列表
 */
public interface IMessageClient {

	public List findTasks(String userId, String roleId, String region, String setYear) throws Exception;
}
