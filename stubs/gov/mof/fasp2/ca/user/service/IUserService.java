// 代替 fasp2.0 平台的用户服务接口 (bean fasp2.ca.user.service)
package gov.mof.fasp2.ca.user.service;

import gov.mof.fasp2.ca.user.dto.UserDTO;

public interface IUserService {

	public UserDTO login(String code, String password, int type, Object ext);
}
