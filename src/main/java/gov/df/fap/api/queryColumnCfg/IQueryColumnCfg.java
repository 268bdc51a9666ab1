/*
 * Query column settings: save, delete and two list endpoints read the servlet request, while
 * getQueryColumn takes the id directly; all return String-keyed maps.
 */
package gov.df.fap.api.queryColumnCfg;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface IQueryColumnCfg {

	Map<String, Object> saveQueryColumn(HttpServletRequest request, HttpServletResponse response);

	Map<String, Object> delQueryColumn(HttpServletRequest request, HttpServletResponse response);

	Map<String, Object> getQueryColumn(String id);

	/**
	 * getAllQueryColumn and getAllQueryColumns differ only by the final s, so the exact name picks
	 * the endpoint.
	 */
	Map<String, Object> getAllQueryColumn(HttpServletRequest request, HttpServletResponse response);

	Map<String, Object> getAllQueryColumns(HttpServletRequest request, HttpServletResponse response);
}
