/*
 * Adds a repeat-copy flag and the Activiti RepositoryService to the usual years and regions.
 */
package gov.df.fap.api.regionconfig;

import org.activiti.engine.RepositoryService;

/**
 * 来源区划的流程模型复制到目标区划, 返回应用名称
 */
public interface IWorkFlowsCopy {

	String copyConfig(int srcYear, int desYear, String srcRg, String desRg, boolean isRepeatCopy, RepositoryService repositoryService);
}
