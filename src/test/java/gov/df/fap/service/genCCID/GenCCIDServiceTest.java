/*
 * Tests the CCID generation service on the CoaTestData chart for region 390000, year 2026. It
 * covers the COA grid and its per-COA element details. It covers batch generation into a
 * caller-named work table, including the checks on that table. It also covers recording a manual
 * CCID once and reading it back through the grid and checkCCID.
 */
package gov.df.fap.service.genCCID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import gov.df.fap.api.genCCID.IGenCCIDService;
import gov.df.fap.bean.gl.coa.FCoaDTO;
import gov.df.fap.service.gl.CoaTestData;
import gov.df.fap.service.support.SpringTestBase;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class GenCCIDServiceTest extends SpringTestBase {

	@Autowired
	private IGenCCIDService genCCIDService;

	@Before
	public void setUp() {
		CoaTestData.create(generalDAO);
		login("u39", "390000", "2026");
	}

	@Test
	public void listsCoasWithTheirDetails() {
		List coas = (List) genCCIDService.initCOAGrid(request(), null).get("coainfo");
		// Three COAs are expected. The creating user is shown as the user code in parentheses
		// followed by the user name.
		assertEquals(3, coas.size());
		assertEquals("(039)张三", ((Map) coas.get(0)).get("create_user"));
		List<FCoaDTO> init = (List<FCoaDTO>) genCCIDService.getCoaInitInfo(request(), null).get("coaInitData");
		assertEquals(3, init.size());
		// The second COA is 3902 with two details. Its EXPECO detail carries level -2 from the
		// fixture.
		assertEquals("3902", init.get(1).getCoaId());
		assertEquals(2, init.get(1).size());
		assertEquals("经济分类", init.get(1).get(1).getEleName());
		assertEquals(-2, init.get(1).get(1).getLevelNum());
	}

	@Test
	public void listsCoasOfAUserKeptForTwoYears() {
		// A second sys_user row for u39 in another year must still leave one formatted name for
		// the latest operator.
		generalDAO.executeBySql("insert into sys_user (user_id, user_code, user_name, set_year, rg_code) values ('u39', '039', '张三', 2027, '390000')");
		List coas = (List) genCCIDService.initCOAGrid(request(), null).get("coainfo");
		assertEquals("(039)张三", ((Map) coas.get(2)).get("latest_op_user"));
	}

	@Test
	public void generatesCcidsIntoAWorkTable() {
		generalDAO.executeBySql("drop table if exists gl_ccid_work39");
		generalDAO.executeBySql("create table gl_ccid_work39 (coa_id varchar(38), agency_id varchar(42), expeco_id varchar(42), new_ccid bigint)");
		// Two rows share a391 and e392 and one uses a392, so two distinct combinations should come
		// from three rows.
		generalDAO.executeBySql("insert into gl_ccid_work39 (coa_id, agency_id, expeco_id) values ('3901', 'a391', 'e392'), ('3901', 'a392', 'e392'),"
			+ " ('3901', 'a391', 'e392')");
		Map res = genCCIDService.doBatchGenCCID(request("table_name", "gl_ccid_work39"), null);
		assertNotNull(res.get("success"));
		// Ordered by agency_id, the two a391 rows must share a CCID and the a392 row must get
		// another. gl_ccids then holds 2 rows for 3901.
		List rows = generalDAO.findBySql("select agency_id, new_ccid from gl_ccid_work39 order by agency_id");
		String first = (String) ((Map) rows.get(0)).get("new_ccid");
		assertNotNull(first);
		assertEquals(first, ((Map) rows.get(1)).get("new_ccid"));
		assertTrue(!first.equals(((Map) rows.get(2)).get("new_ccid")));
		List ccids = generalDAO.findBySql("select * from gl_ccids where coa_id = '3901' and ccid = ?", new Object[] { first });
		// The generated combination stores codes and names copied from the element values.
		assertEquals("301", ((Map) ccids.get(0)).get("agency_code"));
		assertEquals("办公费", ((Map) ccids.get(0)).get("expeco_name"));
		assertEquals(2, generalDAO.findBySql("select 1 from gl_ccids where coa_id = '3901'").size());

		// After new_ccid is cleared and generation runs again, the same CCID is expected, so
		// existing combinations are reused and not duplicated.
		generalDAO.executeBySql("update gl_ccid_work39 set new_ccid = null");
		genCCIDService.doBatchGenCCID(request("table_name", "gl_ccid_work39"), null);
		assertEquals(first, ((Map) generalDAO.findBySql("select new_ccid from gl_ccid_work39 order by agency_id").get(0)).get("new_ccid"));

		// A table name containing a semicolon is rejected and an unknown table is reported. A
		// table without a new_ccid column yields an error naming that column and no success entry.
		assertTrue(((String) genCCIDService.doBatchGenCCID(request("table_name", "x;drop table gl_ccids"), null).get("check_error")).contains("不合法"));
		assertTrue(((String) genCCIDService.doBatchGenCCID(request("table_name", "gl_no_such39"), null).get("check_error")).contains("不存在"));
		generalDAO.executeBySql("drop table if exists gl_ccid_work39");
		generalDAO.executeBySql("create table gl_ccid_work39 (coa_id varchar(38), agency_id varchar(42))");
		Map noColumn = genCCIDService.doBatchGenCCID(request("table_name", "gl_ccid_work39"), null);
		assertTrue(((String) noColumn.get("check_error")).contains("new_ccid"));
		assertEquals(null, noColumn.get("success"));
		generalDAO.executeBySql("drop table gl_ccid_work39");
	}

	@Test
	public void recordsAManualCcidOnceAndLooksItUp() {
		// gl_manual_ccids is not cleared by the fixture, so this row is removed first.
		generalDAO.executeBySql("delete from gl_manual_ccids where ccid = 39001");
		generalDAO.executeBySql("insert into gl_ccids (ccid, coa_id, agency_id, agency_code, agency_name, expeco_name, latest_op_date)"
			+ " values (39001, '3901', 'a391', '301', '单位一', '办公费', '2026-01-01')");
		// Two saves of the same CCID plus one non-numeric value must leave exactly one row.
		genCCIDService.saveManualCcid("39001");
		genCCIDService.saveManualCcid("39001");
		genCCIDService.saveManualCcid("39001 or 1=1");
		assertEquals(1, generalDAO.findBySql("select 1 from gl_manual_ccids where ccid = 39001").size());

		// The grid for COA 3901 is expected to select ccid, agency_name and expeco_name, with
		// three view columns and the one manual CCID as data.
		Map grid = genCCIDService.getRightCloumn(request("id", "3901", "pageInfo", "20,0"), null);
		assertEquals("ccid,agency_name,expeco_name", grid.get("sel_column"));
		assertEquals(3, ((List) ((Map) grid.get("regMap")).get("viewDetail")).size());
		List data = (List) grid.get("dataDetail");
		assertEquals(1, data.size());
		assertEquals("单位一", ((Map) data.get(0)).get("agency_name"));

		// checkCCID returns the requested columns for the given CCID.
		List found = (List) genCCIDService.checkCCID(request("data_ccid", "39001", "sel_column", "ccid,agency_code"), null).get("ccidDataInfo");
		assertEquals("301", ((Map) found.get(0)).get("agency_code"));
	}
}
