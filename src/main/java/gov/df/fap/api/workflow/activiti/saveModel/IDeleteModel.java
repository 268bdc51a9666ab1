package gov.df.fap.api.workflow.activiti.saveModel;

/**
 * 删除流程定义 (sys_wf_flows, sys_wf_nodes, sys_wf_node_conditions)
 */
public interface IDeleteModel {

	void deleteModel(String wfCode);
}
