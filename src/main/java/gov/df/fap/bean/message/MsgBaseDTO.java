/*
 * Plain bean for one message entity: ids of the entry, its upper entry, batch and parent,
 * validity, region and year, sender and receiver ids and telecodes, title and content, rule code,
 * status, menu, a parameter string, creation date and attachment. Unlike MsgServiceParam, it does
 * not implement Serializable, so it cannot go through Java serialization as it stands.
 */
package gov.df.fap.bean.message;

/**
 * 消息实体 (MSG_ENTITY)
 */
public class MsgBaseDTO {

	/**
	 * Numeric ids are boxed Long, so they read null until set.
	 */
	private Long id;
	private Long upId;
	private Long batchId;
	/**
	 * parentId is a String, while the other ids are Long.
	 */
	private String parentId;
	private String isValid;
	private String rgCode;
	/**
	 * Year is a String here, not an int as in JournalDTO.
	 */
	private String setYear;
	/**
	 * sendType is a free String; no allowed values are checked.
	 */
	private String sendType;
	private String fromUserId;
	/**
	 * Telecodes sit beside the user ids for both the sender and the receiver.
	 */
	private String fromUserTelecode;
	private String toUserId;
	private String toUserTelecode;
	private String title;
	private String content;
	/**
	 * Rule code, also carried by MsgServiceParam.
	 */
	private String msgRuleCode;
	private String status;
	private String menuId;
	/**
	 * Parameters packed into one string; nothing here parses it.
	 */
	private String paraString;
	/**
	 * Creation date is kept as an unparsed String.
	 */
	private String createDate;
	private String attachment;
	/**
	 * Boxed Integer, so null marks unset; canceltype below is a primitive int and reads 0 when
	 * unset.
	 */
	private Integer is_relaterole;
	private int canceltype;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getUpId() {
		return upId;
	}

	public void setUpId(Long upId) {
		this.upId = upId;
	}

	public Long getBatchId() {
		return batchId;
	}

	public void setBatchId(Long batchId) {
		this.batchId = batchId;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getIsValid() {
		return isValid;
	}

	public void setIsValid(String isValid) {
		this.isValid = isValid;
	}

	public String getRgCode() {
		return rgCode;
	}

	public void setRgCode(String rgCode) {
		this.rgCode = rgCode;
	}

	public String getSetYear() {
		return setYear;
	}

	public void setSetYear(String setYear) {
		this.setYear = setYear;
	}

	public String getSendType() {
		return sendType;
	}

	public void setSendType(String sendType) {
		this.sendType = sendType;
	}

	public String getFromUserId() {
		return fromUserId;
	}

	public void setFromUserId(String fromUserId) {
		this.fromUserId = fromUserId;
	}

	public String getFromUserTelecode() {
		return fromUserTelecode;
	}

	public void setFromUserTelecode(String fromUserTelecode) {
		this.fromUserTelecode = fromUserTelecode;
	}

	public String getToUserId() {
		return toUserId;
	}

	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}

	public String getToUserTelecode() {
		return toUserTelecode;
	}

	public void setToUserTelecode(String toUserTelecode) {
		this.toUserTelecode = toUserTelecode;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMsgRuleCode() {
		return msgRuleCode;
	}

	public void setMsgRuleCode(String msgRuleCode) {
		this.msgRuleCode = msgRuleCode;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMenuId() {
		return menuId;
	}

	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}

	public String getParaString() {
		return paraString;
	}

	public void setParaString(String paraString) {
		this.paraString = paraString;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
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
