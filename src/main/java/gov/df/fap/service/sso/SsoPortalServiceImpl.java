/*
 * Turns a login token into a map of user attributes. checkSso fetches the small-transaction
 * service and the user-sync bean on first use, looks up the user inside a new small transaction,
 * then converts the result with mapping(). Both dependencies sit in static fields shared by all
 * instances.
 */
package gov.df.fap.service.sso;

import gov.df.fap.api.fapcommon.IUserSync;
import gov.df.fap.api.sso.ISsoPortalService;
import gov.df.fap.bean.user.UserDTO;
import gov.df.fap.service.util.sessionmanager.SessionUtil;
import gov.df.fap.util.factory.ServiceFactory;
import gov.df.fap.util.trans.SmallTransExecute;
import gov.df.fap.util.trans.SmallTransService;

import java.util.HashMap;
import java.util.Map;

/** 
 * @see gov.df.fap.api.sso.ISsoPortalService
 */
public class SsoPortalServiceImpl implements ISsoPortalService{

	static IUserSync iUserSyncManager;
	private static SmallTransService smallTransExecutor=null;
	
	public static SmallTransService getSmallTransExecutor() 
	{
		if(smallTransExecutor==null)
		{
			smallTransExecutor = (SmallTransService) SessionUtil.getServerBean("smallTransService");
		}
		return smallTransExecutor;
	}
	
	/**
	 * 通用sso登陆,根据token 获取用户信息
	 * 
	 * @param  tokenid   用户令牌
	 * @param  value   未使用
	 * 
	 * @return   Map<String, String>是封装用户信息的Mapping格式,获取失败时为null
	 */
	@Override
	public Map<String, String> checkSso(final String  tokenid, String value){
		// The return value is ignored; the call only makes sure the static field used at the
		// newTransExecute call is filled.
		getSmallTransExecutor();
		// The anonymous class cannot assign a local variable, so the looked-up user is passed back
		// through this final map.
		final Map map = new HashMap();
		if(iUserSyncManager == null){
			iUserSyncManager = (IUserSync)ServiceFactory.getBean("userCommonService");
		}
    	try {
			smallTransExecutor.newTransExecute(new SmallTransExecute() {
				public void doExecute() throws Exception {
					UserDTO userdto = (UserDTO) iUserSyncManager.getUser(tokenid);
					map.put("user", userdto);
				}
			});
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}
    	
		try {
			// Returns null when no user was found for the token or when mapping() throws.
			return map.get("user")==null?null: ((UserDTO)map.get("user")).mapping();
		}catch (Exception e) {
			return null;
		}
	}

}
