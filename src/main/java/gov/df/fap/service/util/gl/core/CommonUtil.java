/*
 * Static shortcuts to SessionUtil for the current region code, login year and the user_code
 * attribute.
 */
package gov.df.fap.service.util.gl.core;

import gov.df.fap.service.util.sessionmanager.SessionUtil;

/**
 * 当前用户的区划、年度、用户编码
 */
public class CommonUtil {

	public static String getRgCode() {
		return SessionUtil.getRgCode();
	}

	public static String getSetYear() {
		return SessionUtil.getLoginYear();
	}

	public static String getUserCode() {
		return (String) SessionUtil.getUserInfoContext().getAttribute("user_code");
	}
}
