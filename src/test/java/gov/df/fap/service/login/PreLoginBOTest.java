/*
 * Tests the pre-login service: user lookups under the switch01 parameter, system and plugin
 * queries, book sets and user parameters, region listing, account locking and unlocking, and
 * expired-session cleanup. Every row uses a per-run region code rg, so lookups see only this run's
 * data.
 */
package gov.df.fap.service.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import gov.df.fap.api.framework.IPreLogin;
import gov.df.fap.bean.sysdb.EleBookSet;
import gov.df.fap.bean.sysdb.SysRegion;
import gov.df.fap.service.support.SpringTestBase;
import gov.df.fap.service.util.sessionmanager.SessionUtil;

import java.util.Map;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class PreLoginBOTest extends SpringTestBase {

	@Autowired
	private IPreLogin preLogin;

	/**
	 * "8" followed by eight zero-padded digits of nanoTime, for example 4567 gives "800004567".
	 */
	private final String rg = String.format("8%08d", System.nanoTime() % 100000000);

	/**
	 * Inserts a user into table with org_type rg, which sys_orgtype maps to AGENCY, and links the
	 * user to region rg.
	 */
	private void user(String table, String id) {
		generalDAO.executeBySql("insert into " + table + " (user_id,user_code,user_name,enabled,org_type,set_year,rg_code) values (?,?,'u',1,?,2026,?)",
			new Object[] { id, id, rg, rg });
		generalDAO.executeBySql("insert into sys_user_region (user_id,rg_code) values (?,?)", new Object[] { id, rg });
	}

	@Test
	public void lookUps() throws Exception {
		// The org type code is rg, so users created by user(...) are expected to resolve
		// org_ele_code AGENCY.
		generalDAO.executeBySql("insert into sys_orgtype (orgtype_code,ele_code) values (?,'AGENCY')", new Object[] { rg });
		user("sys_usermanage", "m" + rg);
		user("sys_user", "s" + rg);
		// 登录前无用户上下文: 默认区划与年度载入的 switch01 为 0, 用户取自 sys_usermanage
		login(null, null, null);
		assertEquals("AGENCY", ((Map) preLogin.getUserNameByCode("m" + rg, rg, "2026").get(0)).get("org_ele_code"));
		assertEquals("m" + rg, preLogin.getUserIdbyCode("m" + rg));
		// 登录区划内按区划查用户, 用该区划的参数
		login("x", rg, "2026");
		// switch01 is set in the logged-in session's parameter map. With "1" the next lookups find
		// the user that exists only in sys_user.
		SessionUtil.getParaMap().put("switch01", "0");
		assertEquals("m" + rg, preLogin.getUserIdbyCodeYear("m" + rg, 2026));
		SessionUtil.getParaMap().put("switch01", "1");
		assertEquals(1, preLogin.getUserNameByCode("s" + rg, rg, "2026").size());
		assertEquals("s" + rg, preLogin.getUserIdbyCodeYearFromMulDataSource("s" + rg, 2026));
		assertTrue(preLogin.queryBusiYear().contains("2026"));
		// Region 000000 and year 2026 are expected to have a data source.
		assertTrue(preLogin.isExistsSourceByRgAndYear("2026", "000000"));

		// The subsystem id takes the first nine characters of rg.
		String sys = rg.substring(0, 9);
		generalDAO.executeBySql("insert into sys_app (sys_id,sys_name,enabled,jar_names) values (?,'子系统',1,'a.jar')", new Object[] { sys });
		// Plugin state 'stop' puts the subsystem in the not-started list, where ids come back
		// wrapped in single quotes.
		generalDAO.executeBySql("insert into sys_plugs_state (pro_id,state) values (?,'stop')", new Object[] { sys });
		assertEquals("子系统", preLogin.getSystemNameById(sys));
		assertEquals("子系统", preLogin.getValueFromSysapp(sys).get("sys_name"));
		assertTrue(preLogin.getSysidOfPart().contains(sys));
		assertTrue(preLogin.getSysIdByNoStartApp().contains("'" + sys + "'"));

		generalDAO.executeBySql("insert into ma_ele_st (chr_id,chr_code,chr_name,is_leaf,enabled,set_year,rg_code) values (?,?,'帐簿',1,1,2026,?)",
			new Object[] { rg, rg, rg });
		EleBookSet set = (EleBookSet) preLogin.queryBookSet(2026).get(0);
		assertEquals("帐簿", set.getChr_name());
		generalDAO.executeBySql("insert into sys_userpara (chr_id,chr_code,chr_value,rg_code,set_year) values (?,'t3_para','v',?,2026)",
			new Object[] { rg, rg });
		// With a null region the parameter is read for the logged-in region rg.
		assertEquals("v", preLogin.getSysPara("t3_para", null));
		// A parameter that does not exist yields an empty string, not null.
		assertEquals("", preLogin.getSysPara("t3_none", null, rg, "2026"));
	}

	@Test
	public void regions() throws Exception {
		generalDAO.executeBySql("insert into ele_region (chr_code,chr_code1,chr_name,is_top,is_valid) values (?,?,'省',1,1)", new Object[] { rg, rg });
		String name = null;
		// Keeps the name of the last region whose code equals rg.
		for (Object r : preLogin.queryRegion()) {
			name = rg.equals(((SysRegion) r).getRg_code()) ? ((SysRegion) r).getRg_name() : name;
		}
		assertEquals("省", name);
		assertTrue(preLogin.getInitAppCurRegion().getRg_code() != null);
	}

	@Test
	public void lockAndUnlock() {
		String id = "k" + rg;
		user("sys_usermanage", id);
		// Locking is expected to return a remark that mentions automatic unlocking (自动解锁).
		Map locked = preLogin.lockedUserAccount(id, "2026", rg, 3, "u");
		assertTrue(((String) locked.get("remark")).contains("自动解锁"));
		assertTrue(preLogin.checkUserAccount(id, "2026", rg).containsKey("locked_date_str"));
		// Moving locked_date into the past lets the next check unlock the account. It reports
		// sucess_open_lock, spelled as the service returns it, and clears locked_date to "".
		generalDAO.executeBySql("update sys_usermanage set locked_date='2020-01-01 00:00:00' where user_id=?", new Object[] { id });
		assertEquals("sucess", preLogin.checkUserAccount(id, "2026", rg).get("sucess_open_lock"));
		assertEquals("", ((Map) generalDAO.findBySql("select locked_date from sys_usermanage where user_id=?", new Object[] { id }).get(0))
			.get("locked_date"));
		// A user marked as ever locked gets an is_ever_locked_str entry from the check.
		generalDAO.executeBySql("update sys_usermanage set is_ever_locked='1' where user_id=?", new Object[] { id });
		assertTrue(preLogin.checkUserAccount(id, "2026", rg).containsKey("is_ever_locked_str"));
	}

	@Test
	public void removeInvalidateSession() {
		// A session with an old login date is expected to be moved from sys_session into
		// sys_session_bak.
		generalDAO.executeBySql("insert into sys_session (session_id,user_id,login_date) values (?,'u','2020-01-01 00:00:00')", new Object[] { rg });
		preLogin.removeInvalidateSession();
		assertEquals(0, generalDAO.findBySql("select * from sys_session where session_id=?", new Object[] { rg }).size());
		assertEquals(1, generalDAO.findBySql("select * from sys_session_bak where session_id=?", new Object[] { rg }).size());
	}
}
