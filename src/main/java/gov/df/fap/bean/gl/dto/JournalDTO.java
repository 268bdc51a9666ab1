/*
 * Plain bean for one journal row: journal and voucher ids, bill type, two combination ids, amount,
 * year and month, control ids and region.
 */
package gov.df.fap.bean.gl.dto;

import java.io.Serializable;

/**
 * 账务明细 (gl_journal)
 */
public class JournalDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Id of this row; vou_id points to its voucher.
	 */
	private String journal_id;
	private String vou_id;
	private String billtype_code;
	private String ccid;
	private String rcid;
	/**
	 * Amount kept as a String, so callers parse it; no numeric check happens here.
	 */
	private String vou_money;
	/**
	 * Year and month are ints and read 0 when unset.
	 */
	private int set_year;
	private int set_month;
	private String fromctrlid;
	private String toctrlid;
	/**
	 * Region code, a String like the other ids.
	 */
	private String rg_code;

	public String getJournal_id() {
		return journal_id;
	}

	public void setJournal_id(String journal_id) {
		this.journal_id = journal_id;
	}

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

	public String getCcid() {
		return ccid;
	}

	public void setCcid(String ccid) {
		this.ccid = ccid;
	}

	public String getRcid() {
		return rcid;
	}

	public void setRcid(String rcid) {
		this.rcid = rcid;
	}

	public String getVou_money() {
		return vou_money;
	}

	public void setVou_money(String vou_money) {
		this.vou_money = vou_money;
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

	public String getFromctrlid() {
		return fromctrlid;
	}

	public void setFromctrlid(String fromctrlid) {
		this.fromctrlid = fromctrlid;
	}

	public String getToctrlid() {
		return toctrlid;
	}

	public void setToctrlid(String toctrlid) {
		this.toctrlid = toctrlid;
	}

	public String getRg_code() {
		return rg_code;
	}

	public void setRg_code(String rg_code) {
		this.rg_code = rg_code;
	}
}
