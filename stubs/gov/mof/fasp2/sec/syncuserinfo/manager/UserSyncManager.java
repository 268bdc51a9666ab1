// 代替 fasp2.0 平台的登录信息管理 (bean fasp.ca.UserSyncManager): 令牌 -> 登录用户, 存于内存
package gov.mof.fasp2.sec.syncuserinfo.manager;

import gov.mof.fasp2.ca.user.dto.UserDTO;
import gov.mof.fasp2.sec.syncuserinfo.UserInfo;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class UserSyncManager implements IUserSyncManager {

	private final Map<String, UserInfo> users = new ConcurrentHashMap<String, UserInfo>();

	public String doLogin(UserDTO user, int year, String province) {
		String tokenid = UUID.randomUUID().toString().replace("-", "");
		users.put(tokenid, new UserInfo(user));
		return tokenid;
	}

	public UserInfo getUser(String tokenid) {
		return tokenid == null ? null : users.get(tokenid);
	}

	public void doLogout(String tokenid) {
		if (tokenid != null) {
			users.remove(tokenid);
		}
	}
}
