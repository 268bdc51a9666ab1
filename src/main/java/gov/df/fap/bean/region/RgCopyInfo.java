/*
 * Serializable holder for one region copy request: source and target region codes and years, a
 * target data source name, a default password for the target and an existRg flag. It only stores
 * what callers set and does no checking.
 */
package gov.df.fap.bean.region;

import java.io.Serializable;

/**
 * 区划复制请求: 来源与目标区划、年度, 目标数据源, 新管理员默认密码
 */
public class RgCopyInfo implements Serializable {

	/**
	 * Fixed serial version, so serialized instances stay readable while fields keep compatible
	 * types.
	 */
	private static final long serialVersionUID = 1L;

	private String srcRgCode;
	private String desRgCode;
	private int srcYear;
	private int desYear;
	/**
	 * String year held alongside the int srcYear and desYear; nothing here keeps them consistent.
	 */
	private String set_year;
	private String datasource;
	private String desDefPassword;
	/**
	 * Defaults to false until set.
	 */
	private boolean existRg;

	public String getSrcRgCode() {
		return srcRgCode;
	}

	public void setSrcRgCode(String srcRgCode) {
		this.srcRgCode = srcRgCode;
	}

	public String getDesRgCode() {
		return desRgCode;
	}

	public void setDesRgCode(String desRgCode) {
		this.desRgCode = desRgCode;
	}

	public int getSrcYear() {
		return srcYear;
	}

	public void setSrcYear(int srcYear) {
		this.srcYear = srcYear;
	}

	public int getDesYear() {
		return desYear;
	}

	public void setDesYear(int desYear) {
		this.desYear = desYear;
	}

	public String getSet_year() {
		return set_year;
	}

	public void setSet_year(String set_year) {
		this.set_year = set_year;
	}

	public String getDatasource() {
		return datasource;
	}

	public void setDatasource(String datasource) {
		this.datasource = datasource;
	}

	public String getDesDefPassword() {
		return desDefPassword;
	}

	public void setDesDefPassword(String desDefPassword) {
		this.desDefPassword = desDefPassword;
	}

	public boolean isExistRg() {
		return existRg;
	}

	public void setExistRg(boolean existRg) {
		this.existRg = existRg;
	}
}
