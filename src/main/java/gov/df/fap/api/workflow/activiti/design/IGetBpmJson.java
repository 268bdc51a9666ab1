/*
 * Builds Jackson ObjectNode data for a process diagram: the model JSON from a model id, then
 * overlays built from workflow log entries and the current nodes of one entity.
 */
package gov.df.fap.api.workflow.activiti.design;

import com.fasterxml.jackson.databind.node.ObjectNode;

import gov.df.fap.bean.workflow.FWFLogDTO;

import java.util.List;
import java.util.Map;

/**
 * 流程监控: 模型 json、单据流程图的高亮数据
 */
public interface IGetBpmJson {

	ObjectNode getBpmJsonData(String modelId);

	String getSysWfFlowsCode(String wfid);

	ObjectNode setBpmJsonData(ObjectNode bpmJsonData, String idInfo, String entityId, List<FWFLogDTO> logList, List<Map> currentNodeNameAndId);

	/**
	 * Takes the instance id and deployment id along with the log list and two lists of map rows.
	 */
	ObjectNode getHighlightsProcessInstance(String id, String deploymentId, List<FWFLogDTO> logList, List<Map> list, List<Map> queryFlowDataTask);

	List queryFlowDataTask(String wfId, String entityId);

	List<Map> getCurrentNodeName(String entityId);
}
