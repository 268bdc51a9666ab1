/*
 * Page initialisation endpoints, all taking the servlet request and response and returning
 * String-keyed maps; queryResByRole has a ForMysql twin with an identical signature, so the caller
 * picks which to invoke.
 */
package gov.df.fap.api.init;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 页面初始化资源 (视图、科目体系、关联、按钮与状态)
 */
public interface IInitService {

	public Map<String, Object> queryResByRole(HttpServletRequest request, HttpServletResponse response);

	public Map<String, Object> queryResByRoleForMysql(HttpServletRequest request, HttpServletResponse response);

	public Map<String, Object> ResState(HttpServletRequest request, HttpServletResponse response);

	public Map<String, Object> menuStatuebtn(HttpServletRequest request, HttpServletResponse response);
}
