/*
 * Reads a parameter by its code and set code, optionally also by region and year.
 */
package gov.df.fap.api.util.paramanage;

/**
 * 系统参数 (sys_userpara)
 */
public interface IParaManage {

	public String getPara(String paraCode, String setCode);

	public String getPara(String paraCode, String setCode, String rg_code, String set_year);
}
