/*
 * Lookups run before login, such as years, users, systems, book sets, regions, system parameters
 * and stored files, plus account locking and session cleanup. Several throw a checked exception,
 * and the two account-state calls return raw HashMaps.
 */
package gov.df.fap.api.framework;

import gov.df.fap.bean.sysdb.SysRegion;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 登录前的查询与账号锁定
 */
public interface IPreLogin {

	public List queryBusiYear() throws Exception;

	public List getUserNameByCode(String userCode, String rgCode, String setYear) throws Exception;

	public String getSystemNameById(String sysid) throws Exception;

	/**
	 * Year is an int here, while getUserIdbyCodeYear takes an Integer and so can receive null.
	 */
	public List getBookSetByUserId(String userId, int year) throws Exception;

	public List queryBookSet(int year) throws Exception;

	public String getUserSysLoginImgById(String userSysId) throws Exception;

	public String getSysPara(String paraCode, String setCode);

	/**
	 * Region comes before year in this overload, whereas the account-state methods take year
	 * before region.
	 */
	public String getSysPara(String paraCode, String setCode, String rg_code, String set_year);

	public List queryRegion() throws Exception;

	public String getUserIdbyCode(String userCode);

	/**
	 * Same arguments as getUserIdbyCodeYear below, but this one declares SQLException.
	 */
	public String getUserIdbyCodeYearFromMulDataSource(String userCode, Integer setYear) throws SQLException;

	public String getUserIdbyCodeYear(String userCode, Integer setYear);

	public byte[] getFileAtServer(String url) throws IOException;

	public Map getValueFromSysapp(String sysid);

	public String getSysidByuserIdAndRoleId(String userId, String roleId);

	public String getSysidOfPart();

	public String getSysIdByNoStartApp();

	public SysRegion getInitAppCurRegion();

	public HashMap lockedUserAccount(String user_id, String setYear, String rg_code, int errorNum, String userName);

	/**
	 * Arguments run year then region, in the opposite order to the method name.
	 */
	public boolean isExistsSourceByRgAndYear(String year, String rgCode);

	public HashMap checkUserAccount(String user_id, String setYear, String rg_code);

	/** 备份并删除一天前登录的会话 */
	public void removeInvalidateSession();
}
