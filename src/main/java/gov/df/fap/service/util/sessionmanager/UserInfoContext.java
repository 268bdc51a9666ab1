/*
 * Holds one user's attributes in a map keyed by fixed names such as user_id, rg_code and set_year.
 * The typed getters cast the stored value to String, so a non-String value under those keys throws
 * ClassCastException.
 */
package gov.df.fap.service.util.sessionmanager;

import java.util.HashMap;
import java.util.Map;

/**
 * 当前请求线程的用户上下文, 由 DfCommonFilter 按登录用户填入 (user_id, rg_code, set_year, role_id ...)
 */
public class UserInfoContext {

	private Map context = new HashMap();

	public void setContext(Map context) {
		// A null argument is replaced by a fresh map, so the getters never dereference null.
		this.context = context == null ? new HashMap() : context;
	}

	public Map getContext() {
		return context;
	}

	public Object getAttribute(String key) {
		return context.get(key);
	}

	public void setAttribute(String key, Object value) {
		context.put(key, value);
	}

	public String getUserID() {
		return (String) context.get("user_id");
	}

	public String getRoleID() {
		return (String) context.get("role_id");
	}

	public String getOrgType() {
		return (String) context.get("org_type");
	}

	public String getRgCode() {
		return (String) context.get("rg_code");
	}

	public void setRgCode(String rgCode) {
		context.put("rg_code", rgCode);
	}

	public String getSetYear() {
		return (String) context.get("set_year");
	}

	public void setSetYear(String setYear) {
		context.put("set_year", setYear);
	}
}
