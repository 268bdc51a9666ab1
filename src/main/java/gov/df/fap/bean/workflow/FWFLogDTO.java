/*
 * Plain holder for one workflow log entry: wf_id, node code, creating user and operation date, all
 * strings with getters and setters only, so operation_date stays in whatever text form it was set
 * with.
 */
package gov.df.fap.bean.workflow;

/**
 * 单据的工作流日志 (一次操作一条)
 */
public class FWFLogDTO {

	private String wf_id;

	private String node_code;

	private String create_user;

	private String operation_date;

	public String getWf_id() {
		return wf_id;
	}

	public void setWf_id(String wf_id) {
		this.wf_id = wf_id;
	}

	public String getNode_code() {
		return node_code;
	}

	public void setNode_code(String node_code) {
		this.node_code = node_code;
	}

	public String getCreate_user() {
		return create_user;
	}

	public void setCreate_user(String create_user) {
		this.create_user = create_user;
	}

	public String getOperation_date() {
		return operation_date;
	}

	public void setOperation_date(String operation_date) {
		this.operation_date = operation_date;
	}
}
