/*
 * Department template operations for a tree and grid screen; all six methods take the servlet
 * request and response and return a String-keyed map, so parameters come from the request and
 * results go back as map entries.
 */
package gov.df.fap.api.agencymb;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 部门模板设置
 */
public interface IAgencyMbService {

	public Map<String, Object> agencytree(HttpServletRequest request, HttpServletResponse response);

	public Map<String, Object> mbGrid(HttpServletRequest request, HttpServletResponse response);

	public Map<String, Object> insertAgencyMb(HttpServletRequest request, HttpServletResponse response);

	public Map<String, Object> upAgencyMb(HttpServletRequest request, HttpServletResponse response);

	public Map<String, Object> delAgencyMb(HttpServletRequest request, HttpServletResponse response);

	public Map<String, Object> AgencyMbTree(HttpServletRequest request, HttpServletResponse response);
}
