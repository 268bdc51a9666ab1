package gov.df.fap.api.fapcommon;

import java.util.List;
import java.util.Map;

/**
 * 登录用户信息 (bean userCommonService)
 */
public interface IUserSync {

	/** 令牌对应的登录用户 (gov.df.fap.bean.user.UserDTO), 未登录时为 null */
	public Object getUser(String tokenid);

	public boolean changePasswordById(String userId, String password, String setYear);

	/** 用户所属单位 */
	public List<Map<String, Object>> getUserOrg(String userId);
}
