/*
 * Finds a logged-in user by token, preferring Redis and falling back to the session manager. Also
 * changes a user's password for one year and lists the agency a user belongs to.
 */
package gov.df.fap.service.fapcommon;

import gov.df.fap.api.fapcommon.IUserSync;
import gov.df.fap.bean.sessionvalid.SessionManage;
import gov.df.fap.bean.user.UserDTO;
import gov.df.fap.service.redis.pool.RedisConnect;
import gov.df.fap.service.redis.pool.RedisPool;
import gov.df.fap.service.util.dao.GeneralDAO;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * 登录用户信息: 登录时存入 Redis (userlogininfo:令牌) 与 SessionManage 的用户
 */
@Service("userCommonService")
public class UserCommonService implements IUserSync {

	@Autowired
	@Qualifier("generalDAO")
	private GeneralDAO generalDAO;

	public Object getUser(String tokenid) {
		// Redis is asked only when the connection reports it is running, under "userlogininfo:" +
		// token; a miss there, or Redis being down, falls back to SessionManage.
		Object user = RedisConnect.isRunning() ? RedisPool.getbytype("userlogininfo:" + tokenid, UserDTO.class) : null;
		return user != null ? user : SessionManage.getUser(tokenid);
	}

	public boolean changePasswordById(String userId, String password, String setYear) {
		// True when at least one row changed; an unknown user or year gives false.
		return generalDAO.executeBySql("update sys_usermanage set password=? where user_id=? and set_year=?",
			new Object[] { password, userId, setYear }) > 0;
	}

	public List<Map<String, Object>> getUserOrg(String userId) {
		// Joins on belong_org with a matching year, so a user with rows in several years can yield
		// one agency row per year.
		return generalDAO.findBySql("select a.chr_id, a.chr_code, a.chr_name from sys_usermanage u, ma_ele_agency a"
			+ " where a.chr_id = u.belong_org and a.set_year = u.set_year and u.user_id = ?", new Object[] { userId });
	}
}
