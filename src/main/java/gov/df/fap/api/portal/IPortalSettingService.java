/*
 * Portal setting operations answering with plain Strings, raw Lists or String-keyed maps;
 * getStarttype takes no arguments, getAllRoles and getPageSelect take only the request, and the
 * rest take request and response.
 */
package gov.df.fap.api.portal;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 门户设置
 */
public interface IPortalSettingService {

	public String getStarttype();

	public Map<String, Object> getPublishMenuByRole(HttpServletRequest req, HttpServletResponse resp);

	public Map<String, Object> getAllRoles(HttpServletRequest req);

	public List getRolePage(HttpServletRequest req, HttpServletResponse resp);

	/**
	 * Add, edit and delete of role pages all answer with a String rather than a map.
	 */
	public String addRolePage(HttpServletRequest req, HttpServletResponse resp);

	public String editRolePage(HttpServletRequest req, HttpServletResponse resp);

	public String deleteRolePage(HttpServletRequest req, HttpServletResponse resp);

	public List getUserName(HttpServletRequest req, HttpServletResponse resp);

	/**
	 * addLink and editLink also return a String, while link deletion sits in IPortalService and
	 * returns a boolean.
	 */
	public String addLink(HttpServletRequest req, HttpServletResponse resp);

	public List getPageSelect(HttpServletRequest req);

	public List getAllPublishPage(HttpServletRequest req, HttpServletResponse resp);

	public List publishShortCutLink(HttpServletRequest req, HttpServletResponse resp);

	public String editLink(HttpServletRequest req, HttpServletResponse resp);

	public List getSelectPgPletId(HttpServletRequest req, HttpServletResponse resp);
}
