// 代替 fasp2.0 平台的登录信息管理接口 (bean fasp.ca.UserSyncManager)
package gov.mof.fasp2.sec.syncuserinfo.manager;

import gov.mof.fasp2.ca.user.dto.UserDTO;
import gov.mof.fasp2.sec.syncuserinfo.UserInfo;

public interface IUserSyncManager {

	public String doLogin(UserDTO user, int year, String province);

	public UserInfo getUser(String tokenid);

	public void doLogout(String tokenid);
}
