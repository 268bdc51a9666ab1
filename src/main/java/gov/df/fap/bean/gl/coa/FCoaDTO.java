/*
 * Holds one chart-of-accounts header and its ordered list of FCoaDetail entries. size and get give
 * indexed access to that list, and hasAutoLevelElement scans it for level -2. Every header field
 * is a String, including the dates and the set year.
 */
package gov.df.fap.bean.gl.coa;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 科目体系 (gl_coa) 及其明细
 */
public class FCoaDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String coaId;
	private String coaCode;
	private String coaName;
	private String setYear;
	private String coaDesc;
	private String enabled;
	private String createDate;
	private String createUser;
	private String latestOpDate;
	private String latestOpUser;
	private String lastVer;
	private String rgCode;
	private String ccidsTable;
	private String sysAppName;
	/**
	 * Starts as an empty ArrayList, so size and get work before any setter; setCoaDetailList must
	 * not be given null, or size and get throw NullPointerException.
	 */
	private List coaDetail = new ArrayList();

	public List getCoaDetail() {
		return coaDetail;
	}

	/**
	 * Stores the list as given, without copying; bean introspection sees this as a write-only
	 * property named coaDetailList.
	 */
	public void setCoaDetailList(List coaDetail) {
		this.coaDetail = coaDetail;
	}

	public int size() {
		return coaDetail.size();
	}

	/**
	 * Casts the entry to FCoaDetail; an index outside 0..size()-1 throws
	 * IndexOutOfBoundsException.
	 */
	public FCoaDetail get(int i) {
		return (FCoaDetail) coaDetail.get(i);
	}

	/** 是否有按级次模糊匹配的要素 */
	public boolean hasAutoLevelElement() {
		// Stops at the first detail with level -2; e.g. levels 1, -2, 3 return true at index 1,
		// and an empty list returns false.
		for (int i = 0; i < size(); i++) {
			if (get(i).getLevelNum() == -2) {
				return true;
			}
		}
		return false;
	}

	public String getCoaId() {
		return coaId;
	}

	public void setCoaId(String coaId) {
		this.coaId = coaId;
	}

	public String getCoaCode() {
		return coaCode;
	}

	public void setCoaCode(String coaCode) {
		this.coaCode = coaCode;
	}

	public String getCoaName() {
		return coaName;
	}

	public void setCoaName(String coaName) {
		this.coaName = coaName;
	}

	public String getSetYear() {
		return setYear;
	}

	public void setSetYear(String setYear) {
		this.setYear = setYear;
	}

	public String getCoaDesc() {
		return coaDesc;
	}

	public void setCoaDesc(String coaDesc) {
		this.coaDesc = coaDesc;
	}

	public String getEnabled() {
		return enabled;
	}

	public void setEnabled(String enabled) {
		this.enabled = enabled;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getCreateUser() {
		return createUser;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public String getLatestOpDate() {
		return latestOpDate;
	}

	public void setLatestOpDate(String latestOpDate) {
		this.latestOpDate = latestOpDate;
	}

	public String getLatestOpUser() {
		return latestOpUser;
	}

	public void setLatestOpUser(String latestOpUser) {
		this.latestOpUser = latestOpUser;
	}

	public String getLastVer() {
		return lastVer;
	}

	public void setLastVer(String lastVer) {
		this.lastVer = lastVer;
	}

	public String getRgCode() {
		return rgCode;
	}

	public void setRgCode(String rgCode) {
		this.rgCode = rgCode;
	}

	public String getCcidsTable() {
		return ccidsTable;
	}

	public void setCcidsTable(String ccidsTable) {
		this.ccidsTable = ccidsTable;
	}

	public String getSysAppName() {
		return sysAppName;
	}

	public void setSysAppName(String sysAppName) {
		this.sysAppName = sysAppName;
	}
}
