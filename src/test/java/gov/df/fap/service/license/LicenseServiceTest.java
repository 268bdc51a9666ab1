/*
 * Seeds one region, agency set, subsystem, user, role, menu and subsystem-unit row under a per-run
 * region code. It then checks the license service's region list, agency count, subsystem list and
 * user and subsystem counts.
 */
package gov.df.fap.service.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import gov.df.fap.api.license.ILicense;
import gov.df.fap.service.support.SpringTestBase;

import java.util.Map;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class LicenseServiceTest extends SpringTestBase {

	@Autowired
	private ILicense license;

	@Test
	public void counts() {
		// A per-run region code limits the counts to this run's rows. For example, nanoTime
		// 12345678901 leaves 45678901 and gives "745678901".
		String rg = "7" + System.nanoTime() % 100000000;
		String sys = rg;
		String year = "2031";
		// Three agency rows carry two distinct codes, "001" twice and "002" once. getAgencySize is
		// expected to return 2.
		for (String code : new String[] { "001", "001", "002" }) {
			generalDAO.executeBySql("insert into ma_ele_agency (chr_id,chr_code,chr_name,set_year,rg_code) values (?,?,'单位',?,?)", new Object[] {
				code, code, year, rg });
		}
		// The region code doubles as sys_id, deploy folder, user, role and menu id, and the menu
		// code is sys_id plus "01". This chains the user through role and menu to the subsystem.
		generalDAO.executeBySql("insert into sys_app (sys_id,sys_name,enabled,deploy_folder) values (?,'子系统','1',?)", new Object[] { sys, rg });
		generalDAO.executeBySql("insert into sys_usermanage (user_id,user_code,set_year,rg_code) values (?,?,?,?)", new Object[] { rg, rg, year, rg });
		generalDAO.executeBySql("insert into sys_user_role_rule (user_id,role_id,rg_code,set_year) values (?,?,?,?)", new Object[] { rg, rg, rg, year });
		generalDAO.executeBySql("insert into sys_role_menu (role_id,menu_id,rg_code,set_year) values (?,?,?,?)", new Object[] { rg, rg, rg, year });
		generalDAO.executeBySql("insert into sys_menu (menu_id,menu_code) values (?,?)", new Object[] { rg, sys + "01" });
		generalDAO.executeBySql("insert into ur_sys_dw (nd,rg_code) values (?,?)", new Object[] { year, rg });

		// contains compares by Map equality, so a one-entry map {rg_code=rg} matches a row holding
		// only that key.
		assertTrue(license.getAllAdmDivCode(year).contains(single("rg_code", rg)));
		assertEquals(2, license.getAgencySize(year, rg));
		boolean listed = false;
		for (Object app : license.getSysAPP()) {
			listed |= sys.equals(((Map) app).get("sys_id"));
		}
		assertTrue(listed);
		assertEquals(1, license.getSubSysUser(year, rg, rg));
		assertEquals(1, license.getURSubsysNum(year, rg));
	}

	/**
	 * Builds a one-entry map to compare against rows returned by the service.
	 */
	private static Map single(String key, String value) {
		Map m = new java.util.HashMap();
		m.put(key, value);
		return m;
	}
}
