package gov.df.fap.api.user;

import java.util.List;

/**
 * 用户的核算帐簿 (bean sys.userSet, 可选)
 */
public interface IUserSet {

	public List findSetByUser(String userId, int year);
}
