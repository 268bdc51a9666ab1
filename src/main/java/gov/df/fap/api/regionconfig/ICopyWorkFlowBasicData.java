/*
 * Contract that writes a flow definition from a parsed designer JSON tree for a target region; the
 * caller supplies the Activiti RepositoryService and the Jackson ObjectMapper.
 */
package gov.df.fap.api.regionconfig;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.activiti.engine.RepositoryService;

/**
 * 按设计器 json 为目标区划写流程定义 (sys_wf_flows, sys_wf_nodes, sys_wf_node_conditions)
 */
public interface ICopyWorkFlowBasicData {

	void createModelView(boolean isNew, String modelId, JsonNode editorNode, RepositoryService repositoryService, ObjectMapper objectMapper, String desRg);
}
