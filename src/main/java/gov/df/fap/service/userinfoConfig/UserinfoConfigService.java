/*
 * Reads the logged-in user's name, code, telephone and address from sys_usermanage, and updates
 * the telephone and address, always matching the session user id and login year. The request is
 * read only for the new contact values, the response is unused, and results go back in a map.
 */
package gov.df.fap.service.userinfoConfig;

import gov.df.fap.api.userinfoConfig.IUserinfoConfigService;
import gov.df.fap.service.util.dao.GeneralDAO;
import gov.df.fap.service.util.sessionmanager.SessionUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * 用户信息管理
 * 
 */
@Service
public class UserinfoConfigService implements IUserinfoConfigService {
    @Autowired
    @Qualifier("generalDAO")
    private GeneralDAO generalDAO;

    public Map<String, Object> userinfo(HttpServletRequest request,
	    HttpServletResponse response) {
	Map<String, Object> map = new HashMap<String, Object>();

	String userid = SessionUtil.getUserInfoContext().getUserID();
	String year = SessionUtil.getLoginYear();
	String sql = "select t.user_name  ,t.user_code , t.telephone , t.address from sys_usermanage t where t.user_id = ? and t.set_year = ?";
	// The raw row list goes out under userinfo; it is empty when no row matches the user and year.
	List list = this.generalDAO.findBySql(sql, new Object[] { userid, year });
	map.put("userinfo", list);
	return map;
    }

    public Map<String, Object> upuserinfo(HttpServletRequest request,
	    HttpServletResponse response) {
	Map<String, Object> map = new HashMap<String, Object>();

	String userid = SessionUtil.getUserInfoContext().getUserID();
	String year = SessionUtil.getLoginYear();
	String telephone = request.getParameter("telephone");
	String address = request.getParameter("address");
	String sql = "update sys_usermanage t set t.telephone = ? , t.address = ? where t.user_id = ? and t.set_year = ?";
	// A missing telephone or address parameter reaches the update as null.
	this.generalDAO.executeBySql(sql, new Object[] { telephone, address,
		userid, year });
	// flag is 1 whatever the update count, so a call that matched no row still reports 1.
	map.put("flag", "1");
	return map;
    }

}
