/*
 * Servlet-level contract: the get, delete and update calls for subsystem info each take the HTTP
 * request and response and return a String-keyed map.
 */
package gov.df.fap.api.subsystem;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface Isubsystem {

	Map<String, Object> getSubsystemInfo(HttpServletRequest request, HttpServletResponse response);

	Map<String, Object> deleSubsystemInfo(HttpServletRequest request, HttpServletResponse response);

	Map<String, Object> updSubsystemInfo(HttpServletRequest request, HttpServletResponse response);
}
