/*
 * Portal setting operations with uneven signatures: two take nothing, pageUpdate and articleInit
 * take only the request, and the other six take request and response; every one returns a
 * String-keyed map.
 */
package gov.df.fap.api.portal;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 门户设置 (角色页面、菜单定制与发布)
 */
public interface IPortalSetting2Service {

	/**
	 * Unlike IPortalSettingService.getAllRoles, takes no request at all.
	 */
	public Map<String, Object> getAllRole();

	public Map<String, Object> rolePageSetting();

	public Map<String, Object> pageUpdate(HttpServletRequest req);

	public Map<String, Object> roleMenuInit(HttpServletRequest req, HttpServletResponse resq);

	/**
	 * Published counterpart of roleMenuInit, with an identical signature.
	 */
	public Map<String, Object> roleMenuPubInit(HttpServletRequest req, HttpServletResponse resq);

	public Map<String, Object> menuUpdate(HttpServletRequest req, HttpServletResponse resp);

	public Map<String, Object> menuPagePortlet(HttpServletRequest req, HttpServletResponse resp);

	public Map<String, Object> menuToPagePortlet(HttpServletRequest req, HttpServletResponse resp);

	public Map<String, Object> menuDeletePublishMenu(HttpServletRequest req, HttpServletResponse resp);

	public Map<String, Object> articleInit(HttpServletRequest req);
}
