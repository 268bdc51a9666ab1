package gov.df.fap.service.util.wf.activiti;

import org.activiti.bpmn.converter.SequenceFlowXMLConverter;

/**
 * 连线 (含审批节点间的跳转、退回线) 与 bpmn xml 的转换, 按 sequenceFlow 读写
 */
public class SequenceJumpFlowXMLConverter extends SequenceFlowXMLConverter {
}
