/*
 * Datasource configuration endpoints, each taking the servlet request and response; save and init
 * return String-keyed maps, the other six raw Maps.
 */
package gov.df.fap.api.datasourceconfig;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface IDatasourceConfig {

	Map<String, Object> saveDatasourceConfig(HttpServletRequest rq, HttpServletResponse rp);

	Map<String, Object> initDatasourceConfig(HttpServletRequest rq, HttpServletResponse rp);

	Map deleteDatasourceConfig(HttpServletRequest rq, HttpServletResponse rp);

	Map getAppData(HttpServletRequest rq, HttpServletResponse rp);

	Map getDataSourceTree(HttpServletRequest rq, HttpServletResponse rp);

	/**
	 * Relations are saved and read by separate calls, and getConfigRelationsByDS likewise gets the
	 * datasource only from request parameters.
	 */
	Map saveConfigRelations(HttpServletRequest rq, HttpServletResponse rp);

	Map getConfigRelationsByDS(HttpServletRequest rq, HttpServletResponse rp);

	Map testConnection(HttpServletRequest rq, HttpServletResponse rp);
}
