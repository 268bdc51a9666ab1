/*
 * Holder for one platform message row, with getters and setters plus a public clone. Several flag
 * and count fields are Integer objects rather than ints, so they stay null until set and a caller
 * can tell unset from 0. clone uses Object.clone, which copies field references shallowly; since
 * every field is a String or an Integer, both immutable, the copy can be changed through its
 * setters without affecting the original.
 */
package gov.df.fap.bean.workflow;

/**
 * 平台消息 (sys_message 的列)
 */
public class FMessageDTO implements Cloneable {

	private String msg_id;
	private String msg_title;
	private String msg_content;
	/**
	 * Integer rather than int, so it is null until set, and unboxing it while null throws
	 * NullPointerException.
	 */
	private Integer msg_type_code;
	private String user_id;
	private String role_id;
	private String fromuser;
	private String send_type;
	private String is_temp;
	private Integer is_send;
	private Integer is_receive;
	private Integer send_num;
	private String menu_id;
	private String para_string;
	private String attachment;
	private Integer is_relaterole;

	public String getMsg_id() {
		return msg_id;
	}

	public void setMsg_id(String msg_id) {
		this.msg_id = msg_id;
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

	public Integer getMsg_type_code() {
		return msg_type_code;
	}

	public void setMsg_type_code(Integer msg_type_code) {
		this.msg_type_code = msg_type_code;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getRole_id() {
		return role_id;
	}

	public void setRole_id(String role_id) {
		this.role_id = role_id;
	}

	public String getFromuser() {
		return fromuser;
	}

	public void setFromuser(String fromuser) {
		this.fromuser = fromuser;
	}

	public String getSend_type() {
		return send_type;
	}

	public void setSend_type(String send_type) {
		this.send_type = send_type;
	}

	public String getIs_temp() {
		return is_temp;
	}

	public void setIs_temp(String is_temp) {
		this.is_temp = is_temp;
	}

	public Integer getIs_send() {
		return is_send;
	}

	public void setIs_send(Integer is_send) {
		this.is_send = is_send;
	}

	public Integer getIs_receive() {
		return is_receive;
	}

	public void setIs_receive(Integer is_receive) {
		this.is_receive = is_receive;
	}

	public Integer getSend_num() {
		return send_num;
	}

	public void setSend_num(Integer send_num) {
		this.send_num = send_num;
	}

	public String getMenu_id() {
		return menu_id;
	}

	public void setMenu_id(String menu_id) {
		this.menu_id = menu_id;
	}

	public String getPara_string() {
		return para_string;
	}

	public void setPara_string(String para_string) {
		this.para_string = para_string;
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

	/**
	 * Widens the protected Object.clone to public; the exception cannot occur here because the
	 * class implements Cloneable.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
