package gov.df.fap.api.workflow.activiti.saveModel;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.Map;

import org.activiti.engine.RepositoryService;

/**
 * 由设计器 json 生成流程定义 (sys_wf_flows, sys_wf_nodes, sys_wf_node_conditions)
 */
public interface ICreateModel2 {

	/** 本区划年度该编码流程的 wf_id 与各连线的 condition_id, 流程不存在时为空 */
	List<Map> getWfIdAndConditionId(String wfCode);

	/** 按设计器 json 新写流程、节点与连线条件 (同编码的旧定义由调用方先删除) */
	void createModelView(boolean isNew, String modelId, JsonNode editorNode, RepositoryService repositoryService, ObjectMapper objectMapper);
}
