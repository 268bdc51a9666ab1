package gov.df.fap.bean.workflow.activiti;

import org.activiti.bpmn.model.UserTask;

/**
 * 审批任务: 设计器中 ApproveUserTask 图形对应的用户任务
 */
public class ApproveUserTask extends UserTask {
}
