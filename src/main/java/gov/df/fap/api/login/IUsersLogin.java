/*
 * Login, logout and region-switch endpoints; each takes the servlet request and response and
 * returns a String-keyed map, so inputs and results pass only through the request and the map.
 */
package gov.df.fap.api.login;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 登录、注销与切换区划
 */
public interface IUsersLogin {

	public Map<String, Object> loginsend(HttpServletRequest req, HttpServletResponse resp);

	public Map<String, Object> loginsendForCloud(HttpServletRequest req, HttpServletResponse resp);

	public Map<String, Object> loginMessage(HttpServletRequest request, HttpServletResponse response);

	public Map<String, Object> loginout(HttpServletRequest request, HttpServletResponse response);

	public Map<String, Object> getCaSerial(HttpServletRequest request, HttpServletResponse response);

	public Map<String, Object> changeProvince(HttpServletRequest request, HttpServletResponse response);

	/**
	 * Differs from IPreLogin.getUserNameByCode, which takes code, region and year directly and
	 * returns a List.
	 */
	public Map<String, Object> getUserNameByCode(HttpServletRequest request, HttpServletResponse response);
}
