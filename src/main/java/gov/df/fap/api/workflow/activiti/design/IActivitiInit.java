package gov.df.fap.api.workflow.activiti.design;

import org.activiti.engine.RepositoryService;

/**
 * 取 activiti 的 repositoryService (按当前区划年度的数据源)
 */
public interface IActivitiInit {

	/**
	 * The service returned depends on the current region and year, so it can differ between calls.
	 */
	RepositoryService getRepositoryService();
}
