/*
 * Tests the printable plan voucher built from a bill and its detail rows. The header shows the
 * bill number and each detail line becomes one row of table cells. An unknown bill yields a header
 * with an empty number and no cells. A third test compares the print address with the reportaddr
 * user parameter of the logged-in region and year.
 */
package gov.df.fap.service.commonprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import gov.df.fap.api.commonprint.IPrintBusiness;
import gov.df.fap.service.support.SpringTestBase;

import java.util.Map;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletRequest;

public class PrintBussinessBOTest extends SpringTestBase {

	@Autowired
	private IPrintBusiness printBusiness;

	/**
	 * The parameter is named billId, but callers pass a bill number, which the tests match against
	 * bill_no.
	 */
	private MockHttpServletRequest bill(String billNo) {
		MockHttpServletRequest req = new MockHttpServletRequest();
		req.addParameter("billId", billNo);
		return req;
	}

	@Test
	public void rendersHeaderAndEveryLine() throws Exception {
		generalDAO.executeBySql("delete from aib_czzhbk_detail where bill_id = 'T14B'");
		generalDAO.executeBySql("delete from aib_czzhbk_bill where bill_id = 'T14B'");
		generalDAO.executeBySql("insert into aib_czzhbk_bill (bill_id, bill_no) values ('T14B', 'T14-001')");
		String sql = "insert into aib_czzhbk_detail (detail_id, bill_id, expfunc_code, expfunc_name, agency_code, agency_name, pay_money, file_name) values (?,'T14B',?,?,?,?,?,?)";
		// Amounts are given as strings, one with two decimals and one without, to check how the
		// voucher formats them.
		generalDAO.executeBySql(sql, new Object[] { "T14D1", "2010101", "行政 运行", "101", "财政厅", "1200.50", "财预[2026]1号" });
		generalDAO.executeBySql(sql, new Object[] { "T14D2", "2050201", "学前教育", "102", "教育厅", "300", "财预[2026]2号" });
		String out = printBusiness.getPlanVoucherData(bill("T14-001"));
		assertTrue(out, out.contains("单号: T14-001"));
		// Function code 2010101 is split into 201, 01 and 01. The space in the name becomes
		// &nbsp;, and 1200.50 keeps its two decimals.
		assertTrue(out, out.contains("<td>201</td><td>01</td><td>01</td><td>行政&nbsp;运行</td><td>101</td><td>财政厅</td><td>1200.50</td><td>财预[2026]1号</td>"));
		// An amount of 300 is printed as 300.00.
		assertTrue(out, out.contains("<td>205</td><td>02</td><td>01</td><td>学前教育</td><td>102</td><td>教育厅</td><td>300.00</td><td>财预[2026]2号</td>"));
	}

	@Test
	public void unknownBillRendersEmptyVoucher() throws Exception {
		String out = printBusiness.getPlanVoucherData(bill("T14-none"));
		// "单号: <" shows that the number is empty and followed directly by markup.
		assertTrue(out, out.contains("单号: <"));
		assertFalse(out, out.contains("<td>"));
	}

	@Test
	public void printIPIsTheSystemParameter() throws Exception {
		login("t14", "000000", "2026");
		// The expected address is read straight from sys_userpara; the test needs a reportaddr row
		// for region 000000 in that year.
		Object addr = ((Map) generalDAO.findBySql("select chr_value from sys_userpara where chr_code = 'reportaddr' and rg_code = '000000' and set_year = 2026").get(0)).get("chr_value");
		assertEquals(addr, printBusiness.getPrintIP(new MockHttpServletRequest()));
	}
}
