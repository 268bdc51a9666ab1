/*
 * Plain bean for one message task row, with snake_case names unlike MsgBaseDTO; it carries a
 * title, content, sender and receiver along with its own id, message id, batch and status. It does
 * not implement Serializable.
 */
package gov.df.fap.bean.message;

/**
 * 消息任务 (MSG_CURRENT_TASK, MSG_COMPLETE_TASK)
 */
public class MsgTaskDTO {

	private Long id;
	/**
	 * Id of the message this task belongs to, a Long like MsgBaseDTO.id.
	 */
	private Long msg_id;
	private Long batch_id;
	/**
	 * upId keeps camelCase, while the other fields use snake_case.
	 */
	private Long upId;
	private String rg_code;
	/**
	 * Year as a String.
	 */
	private String set_year;
	private String status;
	private String send_type;
	private String msg_title;
	private String msg_content;
	private String from_user_id;
	private String from_user_telecode;
	private String to_user_id;
	private String to_user_telecode;
	/**
	 * Validity flag as a String; no values are checked.
	 */
	private String is_valid;
	/**
	 * Creation date as an unparsed String.
	 */
	private String create_date;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getMsg_id() {
		return msg_id;
	}

	public void setMsg_id(Long msg_id) {
		this.msg_id = msg_id;
	}

	public Long getBatch_id() {
		return batch_id;
	}

	public void setBatch_id(Long batch_id) {
		this.batch_id = batch_id;
	}

	public Long getUpId() {
		return upId;
	}

	public void setUpId(Long upId) {
		this.upId = upId;
	}

	public String getRg_code() {
		return rg_code;
	}

	public void setRg_code(String rg_code) {
		this.rg_code = rg_code;
	}

	public String getSet_year() {
		return set_year;
	}

	public void setSet_year(String set_year) {
		this.set_year = set_year;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSend_type() {
		return send_type;
	}

	public void setSend_type(String send_type) {
		this.send_type = send_type;
	}

	public String getMsg_title() {
		return msg_title;
	}

	public void setMsg_title(String msg_title) {
		this.msg_title = msg_title;
	}

	public String getMsg_content() {
		return msg_content;
	}

	public void setMsg_content(String msg_content) {
		this.msg_content = msg_content;
	}

	public String getFrom_user_id() {
		return from_user_id;
	}

	public void setFrom_user_id(String from_user_id) {
		this.from_user_id = from_user_id;
	}

	public String getFrom_user_telecode() {
		return from_user_telecode;
	}

	public void setFrom_user_telecode(String from_user_telecode) {
		this.from_user_telecode = from_user_telecode;
	}

	public String getTo_user_id() {
		return to_user_id;
	}

	public void setTo_user_id(String to_user_id) {
		this.to_user_id = to_user_id;
	}

	public String getTo_user_telecode() {
		return to_user_telecode;
	}

	public void setTo_user_telecode(String to_user_telecode) {
		this.to_user_telecode = to_user_telecode;
	}

	public String getIs_valid() {
		return is_valid;
	}

	public void setIs_valid(String is_valid) {
		this.is_valid = is_valid;
	}

	public String getCreate_date() {
		return create_date;
	}

	public void setCreate_date(String create_date) {
		this.create_date = create_date;
	}
}
