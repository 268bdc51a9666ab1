/*
 * Servlet handlers that read the request and answer with a String-keyed map: a view by guid, its
 * detail, the view tree or all menu views, and update or delete of a menu view.
 */
package gov.df.fap.api.view;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 视图管理
 */
public interface IViewService {

	Map<String, Object> getViewByGuid(HttpServletRequest request, HttpServletResponse response);

	Map<String, Object> getViewTree(HttpServletRequest request, HttpServletResponse response);

	Map<String, Object> updateMenuView(HttpServletRequest request, HttpServletResponse response);

	Map<String, Object> delMenuView(HttpServletRequest request, HttpServletResponse response);

	Map<String, Object> getViewDetail(HttpServletRequest request, HttpServletResponse response);

	Map<String, Object> getAllMenuView(HttpServletRequest request, HttpServletResponse response);

	/**
	 * Unlike the handlers, this takes a view id directly and returns a raw List.
	 */
	List getSysMenuViewByViewId(String viewId);

	Map<String, Object> test(HttpServletRequest request, HttpServletResponse response);
}
