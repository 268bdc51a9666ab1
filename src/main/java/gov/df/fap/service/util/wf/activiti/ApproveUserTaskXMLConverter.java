/*
 * Reads and writes approveUserTask elements. Parsing reuses the ordinary user-task parser and then
 * copies its result into an ApproveUserTask. The element name and the type below tie this
 * converter to that element when reading and to that class when writing.
 */
package gov.df.fap.service.util.wf.activiti;

import gov.df.fap.bean.workflow.activiti.ApproveUserTask;

import javax.xml.stream.XMLStreamReader;

import org.activiti.bpmn.converter.UserTaskXMLConverter;
import org.activiti.bpmn.model.BaseElement;
import org.activiti.bpmn.model.BpmnModel;
import org.activiti.bpmn.model.UserTask;

/**
 * 审批任务与 bpmn xml 元素 approveUserTask 的转换, 其余写法同用户任务
 */
public class ApproveUserTaskXMLConverter extends UserTaskXMLConverter {

	public Class<? extends BaseElement> getBpmnElementType() {
		return ApproveUserTask.class;
	}

	protected String getXMLElementName() {
		return "approveUserTask";
	}

	protected BaseElement convertXMLToElement(XMLStreamReader xtr, BpmnModel model) throws Exception {
		ApproveUserTask task = new ApproveUserTask();
		// The parent builds a plain UserTask; setValues copies its fields into the approval task.
		task.setValues((UserTask) super.convertXMLToElement(xtr, model));
		return task;
	}
}
