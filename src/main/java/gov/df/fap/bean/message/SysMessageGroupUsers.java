/*
 * Plain holder for one group member row that pairs a group_id with a user_id and user_name, with
 * getters and setters only. last_ack_msg_time is held as a string, so any ordering or comparison
 * of times is left to callers.
 */
package gov.df.fap.bean.message;

/**
 * 群组成员 (SYS_MESSAGE_GROUP_USERS)
 */
public class SysMessageGroupUsers {

	private String group_id;
	private String user_id;
	private String user_name;
	private String last_ack_msg_time;

	public String getGroup_id() {
		return group_id;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getLast_ack_msg_time() {
		return last_ack_msg_time;
	}

	public void setLast_ack_msg_time(String last_ack_msg_time) {
		this.last_ack_msg_time = last_ack_msg_time;
	}
}
