/*
 * Plain bean carrying only the remark text of a log record.
 */
package gov.df.fap.bean.log;

/**
 * 日志 (sys_loginfo)
 */
public class LogDTO {

	private String remark;

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
