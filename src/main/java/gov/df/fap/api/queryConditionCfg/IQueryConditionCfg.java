/*
 * Query scheme endpoints on the servlet request and response, plus getDescExpressionBySetting,
 * which turns a list of setting maps and a flag into a description String without any request.
 */
package gov.df.fap.api.queryConditionCfg;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface IQueryConditionCfg {

	Map<String, Object> getQueryScheme(HttpServletRequest request, HttpServletResponse response);

	Map<String, Object> genExpression(HttpServletRequest request, HttpServletResponse response);

	/**
	 * Needs only the setting list and the flag, so it can be called outside a web request.
	 */
	String getDescExpressionBySetting(List<Map> setting, boolean flag);

	Map<String, Object> saveQuery(HttpServletRequest request, HttpServletResponse response);

	Map<String, Object> deleteQuery(HttpServletRequest request, HttpServletResponse response);

	Map<String, Object> checkQueryName(HttpServletRequest request, HttpServletResponse response);
}
