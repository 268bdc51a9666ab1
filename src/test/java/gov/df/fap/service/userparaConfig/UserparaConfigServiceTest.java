/*
 * Exercises the user-parameter configuration service against the database for region 510000 and
 * year 2036. It seeds two applications, one enabled and one disabled, and three parameters for T59
 * with different is_visible/is_edit pairs. It then checks three things: the query filter on those
 * flags, an update whose trimmed value shows up in the session parameter map, and that the init
 * listing contains only enabled applications.
 */
package gov.df.fap.service.userparaConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import gov.df.fap.api.userparaConfig.IUserparaConfigService;
import gov.df.fap.service.support.SpringTestBase;
import gov.df.fap.service.util.sessionmanager.SessionUtil;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletRequest;

public class UserparaConfigServiceTest extends SpringTestBase {

	@Autowired
	private IUserparaConfigService userparaConfig;

	@Test
	public void queriesUpdatesAndInits() {
		login("u59", "510000", "2036");
		// Prior rows are deleted first so repeated runs insert the same ids without duplicate-key
		// failures.
		generalDAO.executeBySql("delete from sys_app where sys_id in ('T59', 'T59x')");
		generalDAO.executeBySql("delete from sys_userpara where sys_id = 'T59'");
		generalDAO.executeBySql("insert into sys_app (sys_guid, sys_id, sys_name, enabled) values ('g59', 'T59', '参数系统', '1')");
		generalDAO.executeBySql("insert into sys_app (sys_guid, sys_id, sys_name, enabled) values ('g59x', 'T59x', '停用', '0')");
		String ins = "insert into sys_userpara (chr_id, chr_code, chr_name, chr_value, sys_id, is_visible, is_edit, rg_code, set_year) values (?,?,?,?,'T59',?,?,'510000',2036)";
		// The two trailing values are is_visible then is_edit. The three rows cover the (1,"1"),
		// (1,"0") and (0,"1") combinations.
		generalDAO.executeBySql(ins, new Object[] { "p1", "Para.A", "甲", "1", 1, "1" });
		generalDAO.executeBySql(ins, new Object[] { "p2", "para.b", "乙", "2", 1, "0" });
		generalDAO.executeBySql(ins, new Object[] { "p3", "para.c", "丙", "3", 0, "1" });

		MockHttpServletRequest req = new MockHttpServletRequest();
		// checkItems holds values joined by '@'. Of the three seeded rows, "1" matches one and
		// "1@0" matches two.
		req.addParameter("checkItems", "1");
		req.addParameter("sys_id", "T59");
		List rows = (List) userparaConfig.dataQuery(req, null).get("dataDetail");
		assertEquals(1, rows.size());
		// sys_name comes back as the system id and application name joined by a space.
		assertEquals("T59 参数系统", ((Map) rows.get(0)).get("sys_name"));
		req.setParameter("checkItems", "1@0");
		assertEquals(2, ((List) userparaConfig.dataQuery(req, null).get("dataDetail")).size());

		req = new MockHttpServletRequest();
		req.addParameter("chr_id", "p1");
		// The code has a trailing space and the value is padded. The map lookup below uses
		// "para.a" and expects "9", so the session key is the lower-cased, trimmed code and the
		// value is trimmed.
		req.addParameter("chr_code", "Para.A ");
		req.addParameter("chr_name", "甲");
		req.addParameter("chr_value", " 9 ");
		assertEquals(1, userparaConfig.updatePara(req, null).get("num"));
		assertEquals("9", SessionUtil.getParaMap().get("para.a"));

		boolean enabled = false;
		// Result order is not fixed, so the loop checks every row for the disabled id and ORs
		// together whether the enabled one appears.
		for (Object o : (List) userparaConfig.initpara(null, null).get("lilist")) {
			assertTrue(!"T59x".equals(((Map) o).get("sys_id")));
			enabled |= "T59".equals(((Map) o).get("sys_id"));
		}
		assertTrue(enabled);
	}
}
