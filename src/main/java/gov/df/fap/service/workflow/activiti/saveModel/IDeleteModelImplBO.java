/*
 * Deletes the definition of the flow with a given code in the session's region and year. It
 * deletes lines and conditions first, then nodes, then the flow row.
 */
package gov.df.fap.service.workflow.activiti.saveModel;

import gov.df.fap.api.workflow.activiti.saveModel.IDeleteModel;
import gov.df.fap.service.util.dao.GeneralDAO;
import gov.df.fap.service.util.sessionmanager.SessionUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * 删除本区划年度某编码流程的定义: 连线条件、节点与流程
 */
@Service
public class IDeleteModelImplBO implements IDeleteModel {

	@Autowired
	@Qualifier("generalDAO")
	private GeneralDAO dao;

	public void deleteModel(String wfCode) {
		String flows = "select wf_id from sys_wf_flows where wf_code = ? and rg_code = ? and set_year = ?";
		// One array serves all three statements, because each one has the same three placeholders
		// in the same order.
		Object[] params = new Object[] { wfCode, SessionUtil.getRgCode(), SessionUtil.getLoginYear() };
		dao.executeBySql("delete from sys_wf_node_conditions where wf_id in (" + flows + ")", params);
		dao.executeBySql("delete from sys_wf_nodes where wf_id in (" + flows + ")", params);
		// The flow row goes last, because the two earlier deletes find their wf_ids through it.
		dao.executeBySql("delete from sys_wf_flows where wf_code = ? and rg_code = ? and set_year = ?", params);
	}
}
