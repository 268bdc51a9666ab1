/*
 * Two request-driven operations, userinfo and upuserinfo, each take the servlet request and
 * response and return a result map.
 */
package gov.df.fap.api.userinfoConfig;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface IUserinfoConfigService {

	Map<String, Object> userinfo(HttpServletRequest request, HttpServletResponse response);

	Map<String, Object> upuserinfo(HttpServletRequest request, HttpServletResponse response);
}
