/*
 * Extends activiti's converter so the ApproveUserTask stencil converts to ApproveUserTask elements
 * and back. The static block registers into the parent's static converter maps when this class is
 * initialized, so the mapping exists only after this subclass has loaded.
 */
package gov.df.fap.service.util.wf.activiti;

import com.fasterxml.jackson.databind.JsonNode;

import gov.df.fap.bean.workflow.activiti.ApproveUserTask;

import java.util.Map;

import org.activiti.bpmn.model.BaseElement;
import org.activiti.bpmn.model.FlowElement;
import org.activiti.bpmn.model.UserTask;
import org.activiti.editor.language.json.converter.UserTaskJsonConverter;

/**
 * 设计器 json 与 BpmnModel 的转换: activiti 的转换器, 另认审批任务 (ApproveUserTask) 图形
 */
public class BpmnJsonConverter extends org.activiti.editor.language.json.converter.BpmnJsonConverter {

	static {
		// The stencil id read from the designer json selects this converter.
		convertersToBpmnMap.put("ApproveUserTask", ApproveUserTaskJsonConverter.class);
		// In the other direction, model elements of class ApproveUserTask are written back with
		// this converter.
		convertersToJsonMap.put(ApproveUserTask.class, ApproveUserTaskJsonConverter.class);
	}

	/** 审批任务图形与 ApproveUserTask 互转 */
	public static class ApproveUserTaskJsonConverter extends UserTaskJsonConverter {

		/**
		 * Returns the fixed id for any element, so the written json names the ApproveUserTask
		 * stencil.
		 */
		protected String getStencilId(BaseElement baseElement) {
			return "ApproveUserTask";
		}

		protected FlowElement convertJsonToElement(JsonNode elementNode, JsonNode modelNode, Map<String, JsonNode> shapeMap) {
			ApproveUserTask task = new ApproveUserTask();
			// The parent builds a plain UserTask from the json, and setValues copies its
			// properties into the subclass instance so the returned element keeps the
			// ApproveUserTask type.
			task.setValues((UserTask) super.convertJsonToElement(elementNode, modelNode, shapeMap));
			return task;
		}
	}
}
