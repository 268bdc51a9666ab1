/*
 * Declares one lookup returning the enabled scheduled jobs; it may throw.
 */
package gov.df.fap.api.systemmanager.autotask.ibs;

import java.util.List;

/**
 * 定时任务
 */
public interface ISysAutoTask {

	public List findAllEnableJob() throws Exception;
}
