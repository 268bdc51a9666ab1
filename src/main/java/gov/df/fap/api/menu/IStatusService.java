/*
 * Menu status maintenance: getAllStatus takes nothing and returns a raw List, and the other seven
 * read the servlet request and return String-keyed maps.
 */
package gov.df.fap.api.menu;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 菜单状态
 */
public interface IStatusService {

	List getAllStatus();

	/**
	 * insertMenuStatues and insertmenuStatus differ only in spelling and case, so the exact name
	 * selects the operation.
	 */
	Map<String, Object> insertMenuStatues(HttpServletRequest request, HttpServletResponse response);

	Map<String, Object> updateMenuStatues(HttpServletRequest request, HttpServletResponse response);

	Map<String, Object> StatuesGrid(HttpServletRequest request, HttpServletResponse response);

	/**
	 * Likewise delStatus and delmenuStatus are distinct methods.
	 */
	Map<String, Object> delStatus(HttpServletRequest request, HttpServletResponse response);

	Map<String, Object> menuStatusTree(HttpServletRequest request, HttpServletResponse response);

	Map<String, Object> insertmenuStatus(HttpServletRequest request, HttpServletResponse response);

	Map<String, Object> delmenuStatus(HttpServletRequest request, HttpServletResponse response);
}
