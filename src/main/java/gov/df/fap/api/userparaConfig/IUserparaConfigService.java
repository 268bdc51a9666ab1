/*
 * Three operations, dataQuery, updatePara and initpara, each take the servlet request and response
 * and return a string-keyed result map.
 */
package gov.df.fap.api.userparaConfig;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface IUserparaConfigService {

	Map<String, Object> dataQuery(HttpServletRequest request, HttpServletResponse response);

	Map<String, Object> updatePara(HttpServletRequest request, HttpServletResponse response);

	Map<String, Object> initpara(HttpServletRequest request, HttpServletResponse response);
}
