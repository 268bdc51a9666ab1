/*
 * Serves the login screen's lookups (users, regions, book sets, subsystem ids, parameters) and its
 * account-lock bookkeeping, mostly through the injected GeneralDAO, with session values and server
 * beans taken from SessionUtil. Several user queries pick their table from the session parameter
 * "switch01": "0" reads sys_usermanage and any other value reads sys_user. Auto-locking works as a
 * pair: lockedUserAccount stamps locked_date after failed passwords, and checkUserAccount later
 * reads that stamp, clearing it through isBigEquals24Hours once Tools reports a positive day span.
 * The region list is cached in a static field shared by all instances, and removeInvalidateSession
 * archives day-old sessions before deleting them.
 */
package gov.df.fap.service.login;

import gov.df.fap.api.framework.IPreLogin;
import gov.df.fap.api.user.IUserSet;
import gov.df.fap.api.util.paramanage.IParaManage;
import gov.df.fap.bean.sysdb.EleBookSet;
import gov.df.fap.bean.sysdb.SysRegion;
import gov.df.fap.service.util.UUIDRandom;
import gov.df.fap.service.util.dao.GeneralDAO;
import gov.df.fap.service.util.datasource.MultiDataSource;
import gov.df.fap.service.util.sessionmanager.SessionUtil;
import gov.df.fap.util.BeanUtils;
import gov.df.fap.util.Tools;
import gov.df.fap.util.file.FileUtil;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * 登录前的查询与账号锁定处理
 */
@Service
public class PreLoginBO implements IPreLogin {

	/**
	 * Injected by bean name "generalDAO" and replaceable through setDao; every SQL statement in
	 * this class except the multi-data-source lookup runs through it.
	 */
	@Autowired
	@Qualifier("generalDAO")
	private GeneralDAO dao;

	/**
	 * Region cache shared across instances; only queryRegion assigns it, and nothing here resets
	 * it, so region changes appear only after a restart.
	 */
	private static List rgCodeList = null;

	public PreLoginBO() {

	}

	/**
	 * 取业务年度列表方法
	 * @return 业务年度列表
	 * @throws Exception 
	 */
	public List queryBusiYear() throws Exception {
		// The year list comes from SessionUtil's parsed context configuration, not from the
		// database.
		return SessionUtil.getAllSetYearbyPubliContextXML();
	}

	/**
	 * 根据用户编码取用户列表
	 * @return 用户列表
	 * @throws Exception
	 */
	public List getUserNameByCode(String userCode, String rgCode, String setYear)
			throws Exception {
		// "0" selects the sys_usermanage table and any other value selects sys_user; both queries
		// return the same columns.
		String switch01 = (String)SessionUtil.getParaMap().get("switch01");
		String hql = "";
		if(switch01.equals("0")) {
			// The Tools.addDbLink suffix is appended to the user and org-type tables only, so
			// sys_user_region is always read from the local schema.
			hql = "select sysuser.*,org.ele_code org_ele_code,sur.rg_code from sys_usermanage"
					+ Tools.addDbLink()
					+ " sysuser,"
					+ "sys_orgtype"
					+ Tools.addDbLink()
					+ " org,sys_user_region sur where sysuser.user_id=sur.user_id and"
					+ " sysuser.ENABLED = 1 and sysuser.org_type=org.orgtype_code and sysuser.USER_CODE = ? and sur.rg_code=? and sysuser.set_year = ? ";
		} else {
			hql = "select sysuser.*,org.ele_code org_ele_code,sur.rg_code from sys_user"
					+ Tools.addDbLink()
					+ " sysuser,"
					+ "sys_orgtype"
					+ Tools.addDbLink()
					+ " org,sys_user_region sur where sysuser.user_id=sur.user_id and"
					+ " sysuser.ENABLED = 1 and sysuser.org_type=org.orgtype_code and sysuser.USER_CODE = ? and sur.rg_code=? AND SYSUSER.set_year = ?";
		}

		List result = null;
		// Arguments bind in placeholder order: user code, region code, then year.
		result = dao.findBySql(hql, new Object[] { userCode, rgCode, setYear });
		// A null DAO result becomes an empty list, so callers can iterate without a null check.
		if (result == null)
			return new ArrayList();
		else
			return result;
	}

	public String getSystemNameById(String sysid) throws Exception {
		// Only enabled apps count; the first row's sys_name is returned, or "" when nothing
		// matches.
		String sql = "select sys_name from sys_app where sys_id=? and enabled=1";
		List result = null;
		result = dao.findBySql(sql, new Object[] { sysid });
		if (result.size() <= 0)
			return "";
		else
			return (String) ((Map) result.get(0)).get("sys_name");
	}

	/**
	 * 取核算帐簿列表方法
	 * 
	 * @return 取所有核算帐簿列表
	 * @throws Exception
	 */
	public List getBookSetByUserId(String userId, int year) throws Exception {
		IUserSet userSet = null;
		// A RuntimeException while fetching the "sys.userSet" bean is swallowed and treated as "no
		// bean", which sends the call to the SQL fallback.
		try {
			userSet = (IUserSet) SessionUtil.getServerBean("sys.userSet");
		} catch (RuntimeException e) {
		}
		if (userSet != null) {
			// When the bean exists, it does the per-user lookup and its result is returned
			// unchanged.
			return userSet.findSetByUser(userId, year);
		}
		// The fallback ignores userId and the region: it returns every enabled leaf book set of
		// the year, ordered by chr_code.
		String sql = "select * from MA_ELE_ST" + Tools.addDbLink()
				+ " where enabled=1 and set_year=? and is_leaf=1 order by chr_code";
		List result = null;
		result = dao.findBySql(sql, new Object[] {new Integer(year)});

		List res = null;
		if (result.size() > 0) {
			res = new ArrayList();
			EleBookSet bookset = null;
			Iterator it = result.iterator();
			while (it.hasNext()) {
				Map map = (Map) it.next();
				// Each row map gets a table_name entry naming the EleBookSet mapping before
				// BeanUtils.populate turns it into a bean, so the returned list holds EleBookSet
				// objects, not maps.
				map.put("table_name", "mappingfiles.sysdb.EleBookSet");
				bookset = (EleBookSet) BeanUtils.populate(map);
				res.add(bookset);
			}
			return res;
		} else {
			// With no rows, the DAO's own empty list is returned instead of a new one.
			return result;
		}
	}

	public List queryBookSet(int year) throws Exception {
		IUserSet userSet = null;
		try {
			userSet = (IUserSet) SessionUtil.getServerBean("sys.userSet");
		} catch (RuntimeException e) {
		}
		// Unlike getBookSetByUserId, an available "sys.userSet" bean makes this method return an
		// empty list rather than delegate.
		if (userSet != null) {
			return new ArrayList();
		}
		String sql = "select * from MA_ELE_ST" + Tools.addDbLink()
				+ " where enabled=1 and set_year=? and rg_code=? and is_leaf=1 order by chr_code";
		List result = null;
		result = dao.findBySql(sql, new Object[] {
				new Integer(year), SessionUtil.getRgCode() });

		List res = null;
		if (result.size() > 0) {
			res = new ArrayList();
			EleBookSet bookset = null;
			Iterator it = result.iterator();
			while (it.hasNext()) {
				Map map = (Map) it.next();
				map.put("table_name", "mappingfiles.sysdb.EleBookSet");
				bookset = (EleBookSet) BeanUtils.populate(map);
				res.add(bookset);
			}
			return res;
		} else {
			return result;
		}
	}

	public String getUserSysLoginImgById(String userSysId) throws Exception {
		// Same pattern as getSystemNameById: first enabled row's login_img, or "" when there is
		// none.
		String sql = "select login_img from sys_user_sys where user_sys_id=? and enabled=1";
		List result = null;
		result = dao.findBySql(sql, new Object[] { userSysId });
		if (result.size() <= 0)
			return "";
		else
			return (String) ((Map) result.get(0)).get("login_img");
	}

	/**
	 * 获得系统参数
	 * 
	 * @param paraCode
	 * @param setCode
	 * @return 参数值,没有时返回空串
	 */
	public String getSysPara(String paraCode, String setCode) {
		// The parameter service is looked up on every call, and a null value is turned into "".
		IParaManage paraMan = (IParaManage) SessionUtil
				.getServerBean("sys.paraManService");
		String result = "";
		result = paraMan.getPara(paraCode, setCode);
		return result == null ? "" : result;
	}

	public String getSysPara(String paraCode, String setCode, String rg_code,
			String set_year) {
		IParaManage paraMan = (IParaManage) SessionUtil
				.getServerBean("sys.paraManService");
		String result = "";
		result = paraMan.getPara(paraCode, setCode, rg_code, set_year);
		return result == null ? "" : result;
	}

	/**
	 * 获得地区列表
	 * 
	 * @return
	 * @throws Exception
	 */
	public List queryRegion() throws Exception {
		String sql = " SELECT CHR_CODE1,CHR_CODE,CHR_NAME,IS_TOP FROM ELE_REGION WHERE IS_VALID=1 ORDER BY CHR_CODE";
		List result = null;
		List res = new ArrayList();
		// Fast path without locking: a non-empty cache is returned as is.
		if (rgCodeList != null && rgCodeList.size() > 0) {
			return rgCodeList;
		}
		synchronized (this) {
			// Re-checked inside the lock so that a thread that waited does not reload a list
			// another holder of the same lock has just filled.
			if (rgCodeList == null || rgCodeList.size() <= 0) {
				result = dao.findBySql(sql);
				Map map = null;
				SysRegion sr = null;
				if (result != null && result.size() > 0) {
					for (int i = 0; i < result.size(); i++) {
						map = (Map) result.get(i);
						sr = new SysRegion();
						// Each SysRegion takes chr_code as its region code, chr_name as its name,
						// and also copies is_top and chr_code1.
						sr.setRg_code(map.get("chr_code").toString());
						sr.setRg_name(map.get("chr_name").toString());
						sr.setIs_top(map.get("is_top").toString());
						sr.setChr_code1(map.get("chr_code1").toString());
						res.add(sr);
					}
				}
				// An empty query result caches an empty list, which fails the size test above, so
				// the next call queries again.
				rgCodeList = res;
			}
		}
		return rgCodeList;
	}

	/**
	 * 根据用户编码取当前登录年度的用户id
	 * 
	 * @return 用户id,没有时返回空串
	 */
	public String getUserIdbyCode(String userCode) {
		// The year comes from the session's login year, and no region filter is applied, unlike
		// getUserIdbyCodeYear.
		String switch01 = (String)SessionUtil.getParaMap().get("switch01");
		String hql = "";
		if(switch01.equals("0")) {
			hql = "select sysuser.USER_ID from sys_usermanage sysuser where sysuser.ENABLED = 1 and sysuser.USER_CODE = ? and set_year=? ";
		} else {
			hql = "select sysuser.USER_ID from sys_user sysuser where sysuser.ENABLED = 1 and sysuser.USER_CODE = ? and set_year=? ";
		}
		List result = null;
		result = dao.findBySql(hql, new Object[] { userCode,
				SessionUtil.getLoginYear() });
		// With several matching rows, the first row's user_id wins; "" is returned when there is
		// none.
		if (result.size() == 0)
			return "";
		Map map = (Map) result.get(0);
		return (String) map.get("user_id");
	}

	/**
	 * 根据数据源取得用户信息
	 * 
	 * @param userCode
	 * @param setYear
	 * @return
	 * @throws SQLException
	 */
	public String getUserIdbyCodeYearFromMulDataSource(String userCode,
			Integer setYear) throws SQLException {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String userId = null;
		try {
			MultiDataSource mt = (MultiDataSource) SessionUtil
					.getServerBean("multiDataSource");
			// The connection comes from the data source that MultiDataSource maps to the given
			// year, not from the DAO's default source.
			DataSource ds = mt.getDataSourceWithYear(setYear);
			String rgCode = SessionUtil.getRgCode();
			String hql;
			String switch01 = (String)SessionUtil.getParaMap().get("switch01");
			// Without the switch parameter, the method returns "" before opening any connection.
			if(switch01 == null) return "";
			if(switch01.equals("0")) {
				hql = "select sysuser.USER_ID from sys_usermanage sysuser ,sys_user_region ur where sysuser.ENABLED = 1 and ur.user_id=sysuser.user_id and sysuser.USER_CODE = ? and set_year=?  and ur.rg_code =?";
			} else {
				hql = "select sysuser.USER_ID from sys_user sysuser where sysuser.ENABLED = 1 and sysuser.USER_CODE = ? and set_year=? and rg_code = ?";
			}
			conn = ds.getConnection();
			ps = conn.prepareStatement(hql);
			ps.setString(1, userCode);
			ps.setInt(2, setYear);
			// The region is bound third and always comes from the session, not from a parameter.
			ps.setString(3, rgCode);
			rs = ps.executeQuery();
			// Every row overwrites userId, so the last matching row's id is returned, or null when
			// nothing matches.
			while (rs.next()) {
				userId = rs.getString("user_id");
			}
		} catch (Exception e) {
			// Any failure, including a bean or SQL error, is only printed, and the method then
			// returns whatever userId held, normally null.
			e.printStackTrace();
		} finally {
			// Result set, statement and connection are closed in reverse order of opening; errors
			// while closing are ignored.
			try {
				if(rs != null) {
					rs.close();
				}
				if(ps != null) {
					ps.close();
				}
				if(conn != null) {
					conn.close();
				}
			} catch (SQLException e) {
			}
		}
		return userId;
	}

	/**
	 * 根据用户编码、业务年度和当前区域取用户id
	 * 
	 * @return 用户id,没有时返回空串
	 */
	public String getUserIdbyCodeYear(String userCode, Integer setYear) {
		String hql;
		String switch01 = (String)SessionUtil.getParaMap().get("switch01");
		if(switch01 == null) return "";
		if(switch01.equals("0")) {
			hql = "select sysuser.USER_ID from sys_usermanage sysuser ,sys_user_region ur where sysuser.ENABLED = 1 and ur.user_id=sysuser.user_id and sysuser.USER_CODE = ? and set_year=?  and ur.rg_code =?";
		} else {
			hql = "select sysuser.USER_ID from sys_user sysuser where sysuser.ENABLED = 1 and sysuser.USER_CODE = ? and set_year=? and rg_code = ?";
		}
		String rgCode = SessionUtil.getRgCode();
		List result = null;
		// The same query as the multi-data-source variant, but run through the DAO's default data
		// source and returning the first row rather than the last.
		result = dao.findBySql(hql, new Object[] { userCode, setYear, rgCode });
		if (result.size() == 0)
			return "";
		Map map = (Map) result.get(0);
		return (String) map.get("user_id");
	}

	/**
	 * 读取服务端指定文件内容
	 * 
	 * @param url
	 *            文件路径
	 * @return 文件内容
	 * @throws IOException
	 */
	public byte[] getFileAtServer(String url) throws IOException {
		// The path is passed straight to FileUtil.file2Bytes and the whole file is returned as a
		// byte array.
		byte[] byteFile = FileUtil.file2Bytes(url);
		return byteFile;
	}

	public Map getValueFromSysapp(String sysid) {
		String sql = "select sys_name,is_dstore,is_offline, application_handle from sys_app where sys_id=? and enabled=1";
		List result = null;
		// Returns the first enabled row's map (sys_name, is_dstore, is_offline,
		// application_handle) or a new empty HashMap.
		result = dao.findBySql(sql, new Object[] { sysid });
		if (result.size() <= 0)
			return new HashMap();
		else
			return (Map) result.get(0);

	}

	public String getSysidByuserIdAndRoleId(String userId, String roleId) {
		// Collects the distinct subsystem ids reachable through the role's menu modules whose
		// plugin state is 'start', leaving out '000' and '001'; user and role rows must also agree
		// on region and year.
		String sql = "select distinct sm.sys_id from sys_user_role_rule su, sys_role_menu_module sr, sys_module sm, sys_plugs_state sp where sm.sys_id not in ('000', '001') and sm.sys_id = sp.pro_id"
				+ " and sp.state = 'start' and su.role_id = sr.role_id and su.rg_code = sr.rg_code and su.set_year = sr.set_year and sr.module_id = sm.module_id and su.user_id = ? and sr.role_id = ?";
		List result = dao.findBySql(sql, new Object[] { userId, roleId });
		if (result.size() > 0) {
			StringBuffer sb = new StringBuffer();
			int end = result.size();
			for (int i = 0; i < end; i++) {
				Map m = (Map) result.get(i);
				sb.append((String) m.get("sys_id"));
				// A comma goes between ids only, so rows "101" and "102" give "101,102"; null is
				// returned when there are no rows.
				if (i + 1 < end) {
					sb.append(",");
				}
			}
			return sb.toString();
		}
		return null;
	}

	/**
	 * 获取配置了jar包的子系统id,以逗号分隔
	 * 
	 * @return
	 */
	public String getSysidOfPart() {
		// Lists apps that have jar_names set, except '001', '009' and '004', joined by commas the
		// same way; null when none.
		String sql = "select sys_id from sys_app t where t.sys_id not in ('001','009','004') and t.jar_names is not null";
		List result = dao.findBySql(sql);
		if (result.size() > 0) {
			StringBuffer sb = new StringBuffer();
			int end = result.size();
			for (int i = 0; i < end; i++) {
				Map m = (Map) result.get(i);
				sb.append((String) m.get("sys_id"));
				if (i + 1 < end) {
					sb.append(",");
				}
			}
			return sb.toString();
		}
		return null;
	}

	/**
	 * 只要是没有启动的都返回
	 */
	public String getSysIdByNoStartApp() {
		StringBuffer sb = new StringBuffer();
		sb.append("select  t.pro_id sys_id from sys_plugs_state t where t.state='stop'");
		List list = dao.findBySql(sb.toString());
		if (list != null && list.size() > 0) {
			String[] sysIdArray = new String[list.size()];
			Map tMap = null;
			for (int k = 0; k < list.size(); k++) {
				tMap = (Map) list.get(k);
				sysIdArray[k] = (String) tMap.get("sys_id");
			}
			// Ids of plugins in state 'stop' are formatted by Tools.arrToSqlString.
			return Tools.arrToSqlString(sysIdArray);
		}
		// With no stopped plugins, the quoted text 'null' is returned instead of an empty string,
		// so the result is still a SQL literal.
		return "'null'";
	}

	public GeneralDAO getDao() {
		return dao;
	}

	public void setDao(GeneralDAO dao) {
		this.dao = dao;
	}

	/**
	 * 初始化应用切换到的区域
	 */
	public SysRegion getInitAppCurRegion() {
		SysRegion sr = null;
		// Only the first top-level region is used, with just its code and name set; null when no
		// region has is_top=1.
		String sql = " select * from ele_region where is_top=1 ";
		List result = dao.findBySql(sql);
		if (result.size() > 0) {
			Map map = (Map) result.get(0);
			sr = new SysRegion();
			sr.setRg_code(map.get("chr_code").toString());
			sr.setRg_name(map.get("chr_name").toString());
		}
		return sr;
	}

	/**
	 * 
	 * 当用户连续三次错误的密码,自动锁定账号
	 * @param user_id当前用户的id
	 * @param setYear当前业务年度
	 * @param rg_code当前区域
	 * @param errorNum当前操作错误的总次数
	 * @return 自动锁定用户账号的提示信息
	 */
	public HashMap lockedUserAccount(String user_id, String setYear,
			String rg_code, int errorNum, String userName) {
		HashMap lockedStats = new HashMap();
		String serverTime;
		// An empty string here means no locked_date was found for this user id in any year.
		String lockedDate = getLockedDate(user_id);
		// The lock is stamped when errorNum is exactly 3, or whenever no lock is recorded. For
		// example, errorNum 5 with an existing lock writes nothing and reports the stored time,
		// while errorNum 3 with an existing lock overwrites the stamp and adds no remark.
		if (errorNum == 3 || lockedDate.equals("")) {
			serverTime = Tools.getCurrDate();
			// The update is limited to the given year and to users linked to the given region,
			// while getLockedDate reads by user id alone.
			String updateSql = " update sys_usermanage um set um.locked_date=?"
					+ " where um.user_id=? and um.set_year=?"
					+ " and exists (select 1 from sys_user_region rg where "
					+ "rg.user_id=um.user_id  and rg.rg_code=?)";
			dao.executeBySql(updateSql, new Object[] { serverTime, user_id, setYear, rg_code });
			String operSql = "insert into sys_loginfo (log_id,user_name,log_type,oper_time,rg_code,set_year,remark) values(?,?,?,?,?,?,?)";
			// Each new stamp also writes a sys_loginfo row of log_type "1" with the same server
			// time.
			dao.executeBySql(operSql, new Object[] { UUIDRandom.generate(),
					userName, "1", serverTime, rg_code, setYear,
					"当前用户" + userName + "于" + serverTime + " 自动锁定" });
			/** 第三次输入错误且之前未锁定 */
			if (errorNum == 3 && lockedDate.equals("")) {
				// The remark's unlock time is based on the time just written; the branch at 489
				// uses the stored time instead.
				lockedStats.put("remark", returnTimes(serverTime));
			}
			/** 输入错误的次数> 3且之前未锁定 */
			if (errorNum > 3 && lockedDate.equals("")) {
				lockedStats.put("remark", returnTimes1(serverTime));
			}
		}
		/** 输入错误的次数> 3且已有锁定时间 */
		if (errorNum > 3 && !(lockedDate.equals(""))) {
			lockedStats.put("remark", returnTimes(lockedDate));
		}
		return lockedStats;
	}

	/**
	 * Builds the lock message with an unlock time one day after the given time, via
	 * Tools.timeSpanAfterDays; returns null if that call throws.
	 */
	private String returnTimes(String times) {
		String returnTimesStr = null;
		try {
			/** 解锁时间为锁定时间加一天 */
			returnTimesStr = "由于您连续三次输入错误密码,您的账号已自动锁定24小时,账号将在:【 "
					+ Tools.timeSpanAfterDays(times, 1) + "】自动解锁;您也可以联系管理员进行手工解锁!";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnTimesStr;
	}

	/**
	 * Produces exactly the same text as returnTimes.
	 */
	private String returnTimes1(String times) {
		String returnTimesStr = null;
		try {
			returnTimesStr = "由于您连续三次输入错误密码,您的账号已自动锁定24小时,账号将在:【 "
					+ Tools.timeSpanAfterDays(times, 1) + "】自动解锁;您也可以联系管理员进行手工解锁!";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnTimesStr;
	}

	private String getLockedDate(String user_id) {
		String lockedDate = "";
		String sql = " select locked_date from sys_usermanage  where user_id=?";
		List result = dao.findBySql(sql, new Object[] { user_id });
		// Only the first row is read, and a null column stays "", so having no row and having no
		// stamp look the same.
		if (result.size() > 0) {
			Map map = (Map) result.get(0);
			lockedDate = map.get("locked_date") == null ? lockedDate : map
					.get("locked_date").toString().trim();
		}
		return lockedDate;
	}

	public boolean isExistsSourceByRgAndYear(String year, String rgCode) {
		boolean isExistsSource = false;
		MultiDataSource mt = (MultiDataSource) SessionUtil
				.getServerBean("multiDataSource");
		// Delegates entirely to the multiDataSource bean.
		isExistsSource = mt.isExistsSourceByRgAndYear(year, rgCode);
		return isExistsSource;
	}

	/**
	 * 
	 * 检查账号是否被手工锁定
	 */
	public HashMap checkUserAccount(String user_id, String setYear,
			String rg_code) {
		HashMap map = new HashMap();
		String lockedDate = "";
		String sql = " select  um.is_ever_locked,um.locked_date from sys_usermanage um  inner join "
				+ "sys_user_region  rg on um.user_id=rg.user_id  where rg.rg_code=?"
				+ "  and um.user_id=?"
				+ "  and um.set_year=?";
		// Arguments follow the placeholder order: region, user id, then year.
		List result = dao.findBySql(sql, new Object[] { rg_code, user_id, setYear });

		if (result.size() > 0) {
			Map mapResult = (Map) result.get(0);
			lockedDate = mapResult.get("locked_date") == null ? ""
					: mapResult.get("locked_date").toString();
			/**
			 * 该账号是否被手工锁定
			 * */
			if (mapResult.get("is_ever_locked").toString().equals("1")) {
				map.put("is_ever_locked_str",
						"您的账号已被手工锁定,暂时不能登录,请联系管理员进行手工解锁！");
				return map;
			}
			// Only a non-empty stored stamp leads to the 24-hour check; otherwise an empty map
			// means the account is not locked.
			if (lockedDate != null && lockedDate != "" && !lockedDate.equals("")) {
				/**
				 * 检查该账号是否锁定时间是否超过了24小时
				 */
				if (isBigEquals24Hours(lockedDate.trim(), user_id.trim(),
						setYear.trim(), rg_code.trim())) {
					// Callers tell the outcomes apart by key: is_ever_locked_str,
					// sucess_open_lock, locked_date_str, or no key at all.
					map.put("sucess_open_lock", "sucess");
					return map;
				} else {
					String returnTimesStr = "";
					try {
						returnTimesStr = "由于您连续三次输入错误密码,您的账号已自动锁定24小时,账号将在:【 "
								+ Tools.timeSpanAfterDays(lockedDate, 1)
								+ "】自动解锁;您也可以联系管理员进行手工解锁!";
					} catch (Exception e) {
						e.printStackTrace();
					}
					map.put("locked_date_str", returnTimesStr);
					return map;
				}

			} else {
				return map;
			}
		}
		return map;
	}

	/**
	 * 锁定时间距当前服务器时间超过一天时清除锁定时间
	 * 
	 * @return 已解锁返回true
	 */
	private boolean isBigEquals24Hours(String lockedDate, String user_id,
			String setYear, String rg_code) {
		boolean isBigEquals24Hours = false;
		String currentServerTime = "";
		try {
			currentServerTime = Tools.getCurrDate();
			// A positive day span between the stamp and the current server time clears the lock; a
			// span of 0 leaves it in place and returns false.
			if (Tools.spanDaysByDateTime(lockedDate, currentServerTime) > 0) {
				// Setting locked_date to '' makes later reads treat the account as unlocked,
				// because a null or empty value both become "".
				String updateSql = " update sys_usermanage um set um.locked_date='' where um.user_id=? and um.set_year=?"
						+ " and exists (select 1 from sys_user_region rg where "
						+ "rg.user_id=um.user_id  and rg.rg_code=?)";
				dao.executeBySql(updateSql, new Object[] { user_id, setYear, rg_code });
				isBigEquals24Hours = true;
				return isBigEquals24Hours;
			}
		} catch (Exception e) {
			// A failure while parsing times or updating keeps the account locked by returning
			// false.
			e.printStackTrace();
			return isBigEquals24Hours;
		}
		isBigEquals24Hours = false;
		return isBigEquals24Hours;
	}

	/**
	 * 备份并删除一天前登录的session
	 */
	@Override
	public void removeInvalidateSession() {
		Calendar now = Calendar.getInstance();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The cutoff is one day before now, formatted as yyyy-MM-dd HH:mm:ss and compared with
		// login_date.
		now.add(Calendar.DAY_OF_YEAR, -1);
		String nowDate = formatter.format(now.getTime());
		String sql = "insert into sys_session_bak (select * from sys_session ss where ss.login_date<?)";
		// Copying before deleting, with the same cutoff, means each removed session is first kept
		// in sys_session_bak; swapping the two statements would lose them.
		dao.executeBySql(sql, new Object[] { nowDate });

		sql = "delete from sys_session where login_date<?";
		dao.executeBySql(sql, new Object[] { nowDate });
	}

}
