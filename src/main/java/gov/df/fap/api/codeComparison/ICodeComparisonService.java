/*
 * Code comparison settings screen with a left grid, a right area with two grids, and element
 * lists; every method takes the servlet request and response and returns a String-keyed map, so
 * inputs and results pass through the request and the map only.
 */
package gov.df.fap.api.codeComparison;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 编码对照设置 (灵活交换设置) 的界面服务
 */
public interface ICodeComparisonService {

	public Map<String, Object> initliftGrid(HttpServletRequest request, HttpServletResponse response);

	public Map<String, Object> initRightArea(HttpServletRequest request, HttpServletResponse response);

	/**
	 * initRightGrid and initRightHaveGrid are separate endpoints with the same signature, so a
	 * page showing both right grids calls both.
	 */
	public Map<String, Object> initRightGrid(HttpServletRequest request, HttpServletResponse response);

	public Map<String, Object> initRightHaveGrid(HttpServletRequest request, HttpServletResponse response);

	/**
	 * Left-grid writes cover insert and update here and deletion at deleteLeftGrid, while the
	 * right grid has its own insert, update and delete.
	 */
	public Map<String, Object> insertLiftGrid(HttpServletRequest request, HttpServletResponse response);

	public Map<String, Object> updateLiftGrid(HttpServletRequest request, HttpServletResponse response);

	public Map<String, Object> insertRightGrid(HttpServletRequest request, HttpServletResponse response);

	public Map<String, Object> deleteRightGrid(HttpServletRequest request, HttpServletResponse response);

	public Map<String, Object> deleteLeftGrid(HttpServletRequest request, HttpServletResponse response);

	public Map<String, Object> updateRightGrid(HttpServletRequest request, HttpServletResponse response);

	/**
	 * The four element methods form a group separate from the grids: two loaders and an
	 * insert/delete pair.
	 */
	public Map<String, Object> element(HttpServletRequest request, HttpServletResponse response);

	public Map<String, Object> elementHave(HttpServletRequest request, HttpServletResponse response);

	public Map<String, Object> delelement(HttpServletRequest request, HttpServletResponse response);

	public Map<String, Object> insertelement(HttpServletRequest request, HttpServletResponse response);
}
