/*
 * Web service interface whose four operations each take one string and return a string.
 */
package gov.df.fap.api.portal;

import javax.jws.WebService;

/**
 * 对外 Web 服务: 令牌校验与用户、部门数据 (json)
 */
@WebService
public interface IntegrateService {

	public String checkValue(String tokenId, String uId);

	public String getAllUserInfoServcie(String nd);

	public String getAllDeptInfoServcie(String nd);

	public String getUserDeptInfoService(String nd);
}
