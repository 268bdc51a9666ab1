/*
 * Manual CCID generation screen: six request/response methods load the COA grid and right-hand
 * columns, run a batch and check CCIDs, while saveManualCcid takes one CCID string directly and
 * returns nothing.
 */
package gov.df.fap.api.genCCID;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 手工生成 CCID
 */
public interface IGenCCIDService {

	public Map<String, Object> initCOAGrid(HttpServletRequest request, HttpServletResponse response);

	public Map<String, Object> getCoaInitInfo(HttpServletRequest request, HttpServletResponse response);

	public Map<String, Object> getRightCloumn(HttpServletRequest request, HttpServletResponse response);

	public Map<String, Object> getRightCloumnData(HttpServletRequest request, HttpServletResponse response);

	public Map<String, Object> doBatchGenCCID(HttpServletRequest request, HttpServletResponse response);

	public void saveManualCcid(String ccid);

	public Map<String, Object> checkCCID(HttpServletRequest request, HttpServletResponse response);
}
