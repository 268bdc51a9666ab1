package gov.df.fap.api.workflow.activiti.saveModel;

import org.activiti.engine.RepositoryService;

/**
 * 读取流程模型
 */
public interface IGetModelBaseData {

	/** 区划下该编码流程的模型 json (设计器内容) */
	byte[] getActByteData(String wfCode, String rgCode, RepositoryService repositoryService);
}
