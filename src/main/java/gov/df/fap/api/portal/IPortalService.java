/*
 * Portal home-page endpoints, every one taking the servlet request and response: twenty-five
 * return String-keyed maps, the link and portlet edits and the CA check return booleans, and
 * getZCTask returns a raw List. Only initIndex and initBudget declare a checked exception.
 */
package gov.df.fap.api.portal;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 门户首页
 */
public interface IPortalService {

	public Map<String, Object> getYearRgcode(HttpServletRequest req, HttpServletResponse resp);

	public Map<String, Object> userSystemCheck(HttpServletRequest req, HttpServletResponse resp);

	public Map<String, Object> initIndex(HttpServletRequest req, HttpServletResponse resp) throws Exception;

	public Map<String, Object> initBudget(HttpServletRequest req, HttpServletResponse resp) throws Exception;

	public Map<String, Object> getMenuByRole(HttpServletRequest req, HttpServletResponse resp);

	public Map<String, Object> getPortalSettingMenu(HttpServletRequest req, HttpServletResponse resp);

	/**
	 * Its companion registerPwdWrongRecord is a separate endpoint with the same signature.
	 */
	public Map<String, Object> registerPwd(HttpServletRequest req, HttpServletResponse resp);

	public Map<String, Object> registerPwdWrongRecord(HttpServletRequest req, HttpServletResponse resp);

	/**
	 * Paired with switchRoleConfirm; the Confirm suffix also appears at switchAgencyConfirm and
	 * switchRgcodeConfirm, all with the same signature.
	 */
	public Map<String, Object> switchRole(HttpServletRequest req, HttpServletResponse resp);

	public Map<String, Object> switchRoleConfirm(HttpServletRequest req, HttpServletResponse resp);

	public Map<String, Object> switchAgencyConfirm(HttpServletRequest req, HttpServletResponse resp);

	/**
	 * Common operations come as read, read-all, add and remove, all four with the same
	 * request/response signature.
	 */
	public Map<String, Object> getCommonOperation(HttpServletRequest req, HttpServletResponse resp);

	public Map<String, Object> getAllCommonOperation(HttpServletRequest req, HttpServletResponse resp);

	public Map<String, Object> addToCommonOperation(HttpServletRequest req, HttpServletResponse resp);

	public Map<String, Object> removeCommonOperation(HttpServletRequest req, HttpServletResponse resp);

	public Map<String, Object> getDealingThing(HttpServletRequest req, HttpServletResponse resp);

	/**
	 * getDealingConig and getDealingConfigMenu are distinct methods, so the exact spelling selects
	 * which one runs.
	 */
	public Map<String, Object> getDealingConig(HttpServletRequest req, HttpServletResponse resp);

	public Map<String, Object> getDealingConfigMenu(HttpServletRequest req, HttpServletResponse resp);

	/**
	 * Year and region each have a getter, but only region has a confirm call here,
	 * switchRgcodeConfirm.
	 */
	public Map<String, Object> getUserSetyear(HttpServletRequest req, HttpServletResponse resp);

	public Map<String, Object> getUserRgcode(HttpServletRequest req, HttpServletResponse resp);

	public Map<String, Object> switchRgcodeConfirm(HttpServletRequest req, HttpServletResponse resp);

	/**
	 * These four data endpoints declare no exception, unlike initIndex and initBudget.
	 */
	public Map<String, Object> getPayProgress(HttpServletRequest req, HttpServletResponse resp);

	public Map<String, Object> getBudget(HttpServletRequest req, HttpServletResponse resp);

	public Map<String, Object> getFundmonitor(HttpServletRequest req, HttpServletResponse resp);

	public Map<String, Object> getAllCompony(HttpServletRequest req, HttpServletResponse resp);

	/**
	 * Link and portlet edits answer only with a boolean, so nothing beyond success or failure
	 * reaches the caller.
	 */
	public boolean newOrEditLink(HttpServletRequest req, HttpServletResponse resp);

	public boolean deleteLink(HttpServletRequest req, HttpServletResponse resp);

	public boolean deleteLinkPortlet(HttpServletRequest req, HttpServletResponse resp);

	public boolean publishLink(HttpServletRequest req, HttpServletResponse resp);

	/**
	 * Returns boolean here, while IPortalSettingService.publishShortCutLink with the same
	 * arguments returns a List.
	 */
	public boolean publishShortCutLink(HttpServletRequest req, HttpServletResponse resp);

	public boolean deleteshortCutLinkPortlet(HttpServletRequest req, HttpServletResponse resp);

	/** 自查系统的待办 */
	public List getZCTask(HttpServletRequest req, HttpServletResponse resp);

	/** 是否启用 CA 登录 */
	public boolean getCAConfig(HttpServletRequest req, HttpServletResponse resp);
}
