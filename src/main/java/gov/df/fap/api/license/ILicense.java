/*
 * License statistics by year and region: two list lookups and three int counts, of which
 * getSubSysUser also takes a deploy folder.
 */
package gov.df.fap.api.license;

import java.util.List;

/**
 * 许可统计
 */
public interface ILicense {

	public List getAllAdmDivCode(String set_year);

	public int getAgencySize(String set_year, String rg_code);

	public List getSysAPP();

	public int getSubSysUser(String set_year, String rg_code, String deploy_folder);

	public int getURSubsysNum(String year, String rg_code);
}
