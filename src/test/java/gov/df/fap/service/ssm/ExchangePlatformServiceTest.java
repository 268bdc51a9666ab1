/*
 * Round-trip test of the exchange platform: it writes two sys_app rows through writeData and reads
 * them back through readData on both the exchange and the temp platform services.
 */
package gov.df.fap.service.ssm;

import static org.junit.Assert.assertEquals;
import gov.df.fap.api.ssm.IExchangePlatform;
import gov.df.fap.api.ssm.IPlatformTemp;
import gov.df.fap.service.support.SpringTestBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class ExchangePlatformServiceTest extends SpringTestBase {

	@Autowired
	private IExchangePlatform exchangePlatform;

	@Autowired
	private IPlatformTemp platformTemp;

	@Test
	public void writesAndReadsATable() {
		// Removes rows left by earlier runs so the counts below are exact.
		generalDAO.executeBySql("delete from sys_app where sys_id like 'T55%'");
		List<Map> rows = new ArrayList<Map>();
		for (String id : new String[] { "T55a", "T55b" }) {
			Map row = new HashMap();
			row.put("SYS_GUID", id);
			row.put("sys_id", id);
			row.put("sys_name", "交换" + id);
			// A key that is not a column of sys_app is included, and writing both rows must still
			// succeed.
			row.put("not_a_column", "x");
			rows.add(row);
		}
		assertEquals(2, exchangePlatform.writeData("sys_app", rows).length);
		// The condition text is appended to the query that reads the table under alias t. The
		// order by makes T55b the second row.
		List read = exchangePlatform.readData("sys_app", " and t.sys_id like 'T55%' order by t.sys_id");
		assertEquals(2, read.size());
		assertEquals("交换T55b", ((Map) read.get(1)).get("sys_name"));
		assertEquals(1, platformTemp.readData("sys_app", " and t.sys_id = 'T55a'").size());
	}
}
