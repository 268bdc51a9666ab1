/*
 * Input bundle for sending a message: sender, workflow node, action and flow, remark, business
 * objects, rule code, receivers, send type, parent message, title, content, attachment and two
 * flags. It is Serializable, so every field value, including list entries, must also be
 * serializable when the bundle is saved.
 */
package gov.df.fap.bean.message;

import java.io.Serializable;

/**
 * 消息服务参数 (自动任务时序列化保存)
 */
public class MsgServiceParam implements Serializable {

	private static final long serialVersionUID = 1L;

	private String sendUserId;
	/**
	 * Workflow ids are boxed Long and read null when unset.
	 */
	private Long wfNodeId;
	private String wfActionType;
	private Long wfFlowId;
	private String remark;
	/**
	 * Raw list; nothing here checks the type of its entries.
	 */
	private java.util.List businessDtoList;
	private String msgRuleCode;
	/**
	 * Raw list of receiver user ids.
	 */
	private java.util.List receiveUserIdList;
	private String sendType;
	/**
	 * Parent message id as a String, the same type as MsgBaseDTO.parentId.
	 */
	private String msgParentId;
	private String msgTitle;
	private String msgContent;
	private String attachment;
	/**
	 * Boxed Integer, null when unset; canceltype is a primitive int that reads 0.
	 */
	private Integer is_relaterole;
	private int canceltype;

	public String getSendUserId() {
		return sendUserId;
	}

	public void setSendUserId(String sendUserId) {
		this.sendUserId = sendUserId;
	}

	public Long getWfNodeId() {
		return wfNodeId;
	}

	public void setWfNodeId(Long wfNodeId) {
		this.wfNodeId = wfNodeId;
	}

	public String getWfActionType() {
		return wfActionType;
	}

	public void setWfActionType(String wfActionType) {
		this.wfActionType = wfActionType;
	}

	public Long getWfFlowId() {
		return wfFlowId;
	}

	public void setWfFlowId(Long wfFlowId) {
		this.wfFlowId = wfFlowId;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public java.util.List getBusinessDtoList() {
		return businessDtoList;
	}

	public void setBusinessDtoList(java.util.List businessDtoList) {
		this.businessDtoList = businessDtoList;
	}

	public String getMsgRuleCode() {
		return msgRuleCode;
	}

	public void setMsgRuleCode(String msgRuleCode) {
		this.msgRuleCode = msgRuleCode;
	}

	public java.util.List getReceiveUserIdList() {
		return receiveUserIdList;
	}

	public void setReceiveUserIdList(java.util.List receiveUserIdList) {
		this.receiveUserIdList = receiveUserIdList;
	}

	public String getSendType() {
		return sendType;
	}

	public void setSendType(String sendType) {
		this.sendType = sendType;
	}

	public String getMsgParentId() {
		return msgParentId;
	}

	public void setMsgParentId(String msgParentId) {
		this.msgParentId = msgParentId;
	}

	public String getMsgTitle() {
		return msgTitle;
	}

	public void setMsgTitle(String msgTitle) {
		this.msgTitle = msgTitle;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public String getAttachment() {
		return attachment;
	}

	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}

	public Integer getIs_relaterole() {
		return is_relaterole;
	}

	public void setIs_relaterole(Integer is_relaterole) {
		this.is_relaterole = is_relaterole;
	}

	public int getCanceltype() {
		return canceltype;
	}

	public void setCanceltype(int canceltype) {
		this.canceltype = canceltype;
	}
}
