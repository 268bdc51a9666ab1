/*
 * Task storage by region and year: batch add, filtered query, post-send handling, save, query and
 * delete of serialised objects, and lock-status update and read.
 */
package gov.df.fap.api.message;

import java.util.List;

/**
 * 消息定时任务存储
 */
public interface IMsgTaskService {

	public void batchAddCurrentTasks(List msgDtoList);

	public List getCurrentTasks(String rgCode, String setYear, String isValid, String status);

	public void handleTasksAfterSend(List taskDtoList);

	public boolean saveSerializableObj(Object obj, String rg_code, String set_year);

	public List querySerializableObjs(String rg_code, String set_year);

	public void deleteSerializableObjs(List ids);

	public void updateLockStatus(List lockStatusList);

	public String getLockStatus();
}
