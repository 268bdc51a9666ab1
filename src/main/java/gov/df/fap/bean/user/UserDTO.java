/*
 * Login user bean that can be filled from a column map and read back as a name-to-value map, both
 * through a Spring BeanWrapper. The map constructor copies only entries whose key exactly matches
 * a writable property, so row keys must be the lower-case underscored names used here. mapping
 * returns one entry for every property with a setter. Every property is a String, which is what
 * lets mapping cast each value to String.
 */
package gov.df.fap.bean.user;

import java.beans.PropertyDescriptor;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;

/**
 * 登录用户 (sys_usermanage 的一行)
 */
public class UserDTO {

	private String user_id;
	private String user_code;
	private String user_name;
	private String password;
	private String org_type;
	private String belong_org;
	private String belong_name;
	private String belong_type;
	private String is_ever_locked;
	private String rg_code;
	private String set_year;
	private String user_ip;

	/**
	 * Leaves every field null, for callers that fill it through the setters.
	 */
	public UserDTO() {
	}

	/** 由 sys_usermanage 的一行 (小写列名) 构造 */
	public UserDTO(Map<String, Object> row) {
		BeanWrapper bw = new BeanWrapperImpl(this);
		for (Map.Entry<String, Object> e : row.entrySet()) {
			// Null values, and keys with no matching setter such as upper-case column names, are
			// skipped rather than raising an error.
			if (e.getValue() != null && bw.isWritableProperty(e.getKey())) {
				// Each value is stored as its toString text, so a numeric set_year of 2024 becomes
				// "2024".
				bw.setPropertyValue(e.getKey(), e.getValue().toString());
			}
		}
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_code() {
		return user_code;
	}

	public void setUser_code(String user_code) {
		this.user_code = user_code;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getOrg_type() {
		return org_type;
	}

	public void setOrg_type(String org_type) {
		this.org_type = org_type;
	}

	public String getBelong_org() {
		return belong_org;
	}

	public void setBelong_org(String belong_org) {
		this.belong_org = belong_org;
	}

	public String getBelong_name() {
		return belong_name;
	}

	public void setBelong_name(String belong_name) {
		this.belong_name = belong_name;
	}

	public String getBelong_type() {
		return belong_type;
	}

	public void setBelong_type(String belong_type) {
		this.belong_type = belong_type;
	}

	public String getIs_ever_locked() {
		return is_ever_locked;
	}

	public void setIs_ever_locked(String is_ever_locked) {
		this.is_ever_locked = is_ever_locked;
	}

	public String getRg_code() {
		return rg_code;
	}

	public void setRg_code(String rg_code) {
		this.rg_code = rg_code;
	}

	public String getSet_year() {
		return set_year;
	}

	public void setSet_year(String set_year) {
		this.set_year = set_year;
	}

	public String getUser_ip() {
		return user_ip;
	}

	public void setUser_ip(String user_ip) {
		this.user_ip = user_ip;
	}

	/** 各属性的 名称 -> 值 */
	public Map<String, String> mapping() {
		Map<String, String> map = new HashMap<String, String>();
		BeanWrapper bw = new BeanWrapperImpl(this);
		for (PropertyDescriptor pd : bw.getPropertyDescriptors()) {
			// Requiring a setter leaves out the read-only class property, so the map has one entry
			// per field, with null for fields never set.
			if (pd.getWriteMethod() != null) {
				map.put(pd.getName(), (String) bw.getPropertyValue(pd.getName()));
			}
		}
		return map;
	}
}
