/*
 * Looks up a user by code as a UserDTO, and checks a code and password pair.
 */
package gov.df.fap.api.usercenter;

import gov.df.fap.bean.user.UserDTO;

/**
 * 用户中心
 */
public interface UserCenterService {

	public UserDTO findByUsercode(String usercode);

	public boolean validate(String usercode, String password);
}
