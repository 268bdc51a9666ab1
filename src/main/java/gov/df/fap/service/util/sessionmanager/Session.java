/*
 * Captures the creating thread's user context at construction, so later reads ignore the current
 * thread.
 */
package gov.df.fap.service.util.sessionmanager;

/**
 * 用户会话: 持有用户上下文, 新建时为当前线程的用户上下文
 */
public class Session {

	private UserInfoContext userInfoContext = SessionUtil.getUserInfoContext();

	public UserInfoContext getUserInfoContext() {
		return userInfoContext;
	}
}
