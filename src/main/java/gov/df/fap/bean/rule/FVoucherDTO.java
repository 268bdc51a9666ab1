/*
 * Voucher bean whose declared properties, together with the undeclared ones held by its FBaseDTO
 * parent, can be flattened into one XMLData map by toXMLData. The getters and setters are plain;
 * toXMLData reads every readable property through a Spring BeanWrapper, so a new field with a
 * getter is picked up by the output with no further change.
 */
package gov.df.fap.bean.rule;

import gov.df.fap.bean.util.FBaseDTO;
import gov.df.fap.util.xml.XMLData;

import java.beans.PropertyDescriptor;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;

/**
 * 业务单据 (凭证)
 */
public class FVoucherDTO extends FBaseDTO {

	private static final long serialVersionUID = 1L;

	private String vou_id;
	private String billtype_code;
	private String vou_money;
	private String agency_code;
	private String mb_code;
	private String rcid;
	private String rg_code;
	private int set_year;
	private int set_month;
	private String billtype_id;
	private String ccid;
	private String last_ver;

	public String getVou_id() {
		return vou_id;
	}

	public void setVou_id(String vou_id) {
		this.vou_id = vou_id;
	}

	public String getBilltype_code() {
		return billtype_code;
	}

	public void setBilltype_code(String billtype_code) {
		this.billtype_code = billtype_code;
	}

	public String getVou_money() {
		return vou_money;
	}

	public void setVou_money(String vou_money) {
		this.vou_money = vou_money;
	}

	public String getAgency_code() {
		return agency_code;
	}

	public void setAgency_code(String agency_code) {
		this.agency_code = agency_code;
	}

	public String getMb_code() {
		return mb_code;
	}

	public void setMb_code(String mb_code) {
		this.mb_code = mb_code;
	}

	public String getRcid() {
		return rcid;
	}

	public void setRcid(String rcid) {
		this.rcid = rcid;
	}

	public String getRg_code() {
		return rg_code;
	}

	public void setRg_code(String rg_code) {
		this.rg_code = rg_code;
	}

	public int getSet_year() {
		return set_year;
	}

	public void setSet_year(int set_year) {
		this.set_year = set_year;
	}

	public int getSet_month() {
		return set_month;
	}

	public void setSet_month(int set_month) {
		this.set_month = set_month;
	}

	public String getBilltype_id() {
		return billtype_id;
	}

	public void setBilltype_id(String billtype_id) {
		this.billtype_id = billtype_id;
	}

	public String getCcid() {
		return ccid;
	}

	public void setCcid(String ccid) {
		this.ccid = ccid;
	}

	public String getLast_ver() {
		return last_ver;
	}

	public void setLast_ver(String last_ver) {
		this.last_ver = last_ver;
	}

	/**
	 * 转为以小写属性名为键的 XMLData (值为空或为 0 的属性不放), 含未声明的属性
	 */
	public XMLData toXMLData() {
		XMLData data = new XMLData();
		BeanWrapper bw = new BeanWrapperImpl(this);
		PropertyDescriptor[] pds = bw.getPropertyDescriptors();
		for (int i = 0; i < pds.length; i++) {
			// Properties with no getter, and the class property that every bean exposes through
			// getClass, give null here and are therefore left out.
			Object value = pds[i].getReadMethod() == null || "class".equals(pds[i].getName()) ? null : bw.getPropertyValue(pds[i].getName());
			// 年度、月份为 0 时视为空, 数字转为字符串
			if (value instanceof Integer) {
				// Only Integer values are converted: set_year 0 is dropped, while set_month 3
				// becomes the string "3"; String properties are kept whenever they are non-null.
				value = ((Integer) value).intValue() == 0 ? null : value.toString();
			}
			if (value != null) {
				// Keys are lowercased, so vou_id stays vou_id, while a camel-case property would
				// lose its capitals.
				data.put(pds[i].getName().toLowerCase(), value);
			}
		}
		// Undeclared properties are added after the declared ones, without the null or zero
		// filtering applied above.
		data.putAll(otherProperties());
		return data;
	}
}
