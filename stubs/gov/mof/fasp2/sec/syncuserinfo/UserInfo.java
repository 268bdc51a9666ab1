// 代替 fasp2.0 平台的登录信息
package gov.mof.fasp2.sec.syncuserinfo;

import gov.mof.fasp2.ca.user.dto.UserDTO;

public class UserInfo {

	private final UserDTO user;

	public UserInfo(UserDTO user) {
		this.user = user;
	}

	public UserDTO getUser() {
		return user;
	}
}
