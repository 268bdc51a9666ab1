package gov.df.fap.api.sso;

import java.util.Map;

/**
 * 单点登录校验
 */
public interface ISsoPortalService {

	/** 按令牌取登录用户信息, 取不到时为 null */
	public Map<String, String> checkSso(String tokenid, String value);
}
