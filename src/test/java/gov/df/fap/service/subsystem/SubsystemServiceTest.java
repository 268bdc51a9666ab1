/*
 * Tests the subsystem service with a request-driven add, rename and delete of subsystem T53. Rows
 * are passed as JSON arrays in the new_rows and upd_rows parameters. The results are checked by
 * scanning the full grid returned by getSubsystemInfo.
 */
package gov.df.fap.service.subsystem;

import static org.junit.Assert.assertEquals;
import gov.df.fap.api.subsystem.Isubsystem;
import gov.df.fap.service.support.SpringTestBase;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletRequest;

public class SubsystemServiceTest extends SpringTestBase {

	@Autowired
	private Isubsystem subsystem;

	/**
	 * Scans every row in gridData and returns the first one with the given sys_id, or null if none
	 * has it.
	 */
	private Map app(String sysId) {
		for (Object o : (List) subsystem.getSubsystemInfo(null, null).get("gridData")) {
			if (sysId.equals(((Map) o).get("sys_id"))) {
				return (Map) o;
			}
		}
		return null;
	}

	@Test
	public void addChangeAndDelete() {
		MockHttpServletRequest req = new MockHttpServletRequest();
		req.addParameter("upd_rows", "[]");
		// 数值 (非字符串) 的 JSON 值
		req.addParameter("new_rows", "[{\"$_#_@_id\":\"r1\",\"sys_id\":\"T53\",\"sys_name\":\"子系统\",\"enabled\":1,\"version\":null}]");
		// The flag value is compared exactly as the service spells it.
		assertEquals("successs", subsystem.updSubsystemInfo(req, null).get("flag"));
		Map row = app("T53");
		// The numeric enabled value is read back as the string "1", and the JSON null version as
		// an empty string.
		assertEquals("1", row.get("enabled"));
		assertEquals("", row.get("version"));

		req = new MockHttpServletRequest();
		req.addParameter("new_rows", "[]");
		// The update is keyed by the sys_guid read back after insertion. The numeric version 2 is
		// read back as "2".
		req.addParameter("upd_rows", "[{\"sys_guid\":\"" + row.get("sys_guid") + "\",\"sys_name\":\"改名\",\"version\":2}]");
		assertEquals("successs", subsystem.updSubsystemInfo(req, null).get("flag"));
		assertEquals("改名", app("T53").get("sys_name"));
		assertEquals("2", app("T53").get("version"));

		req = new MockHttpServletRequest();
		// Ids are sent as one comma-separated list with a second id that matches no row. The
		// asserted count is 2 even so.
		req.addParameter("sys_guid", row.get("sys_guid") + ",nothing");
		Map<String, Object> del = subsystem.deleSubsystemInfo(req, null);
		assertEquals(2, del.get("num"));
		assertEquals(null, app("T53"));
	}
}
