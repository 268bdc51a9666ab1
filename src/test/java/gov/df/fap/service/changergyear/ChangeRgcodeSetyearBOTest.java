/*
 * Switches the session to a region and year, then checks that the service returns flag 1, that a
 * data source now exists for that pair, and that getRgcodeSetyear reads the same pair back.
 */
package gov.df.fap.service.changergyear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import gov.df.fap.api.changergyear.ChangeRgcodeSetyearInterface;
import gov.df.fap.service.support.SpringTestBase;
import gov.df.fap.service.util.datasource.MultiDataSource;

import java.util.Map;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class ChangeRgcodeSetyearBOTest extends SpringTestBase {

	@Autowired
	private ChangeRgcodeSetyearInterface changeRgcodeSetyear;

	@Autowired
	private MultiDataSource multiDataSource;

	@Test
	public void switchesRegionAndYear() {
		login("u5", "510000", "2031");
		Map flag = changeRgcodeSetyear.ChangeRgcodeSetyear();
		assertEquals(1, flag.get("flag"));
		// isExistsSourceByRgAndYear takes the year first and the region second, the reverse of the
		// order login uses.
		assertTrue(multiDataSource.isExistsSourceByRgAndYear("2031", "510000"));
		Map<String, Object> cur = changeRgcodeSetyear.getRgcodeSetyear();
		assertEquals("510000", cur.get("rgcode"));
		assertEquals("2031", cur.get("setyear"));
	}
}
