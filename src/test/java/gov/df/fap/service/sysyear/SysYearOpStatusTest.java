/*
 * Tests the year-operation status service on sys_year_op_cur_status. Reads and writes are scoped
 * to the region and year of the current login, and only the statuses 0 and 1 are accepted.
 */
package gov.df.fap.service.sysyear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import gov.df.fap.api.sysyear.ISysYearOpStatus;
import gov.df.fap.service.support.SpringTestBase;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

public class SysYearOpStatusTest extends SpringTestBase {

	/**
	 * The qualifier selects the bean named SysYearOpStatus among implementations of the interface.
	 */
	@Autowired
	@Qualifier("SysYearOpStatus")
	private ISysYearOpStatus status;

	@Test
	public void readsAndSetsTheStatus() throws Exception {
		login("u5", "510000", "2032");
		generalDAO.executeBySql("delete from sys_year_op_cur_status where op_id = 5401");
		generalDAO.executeBySql("insert into sys_year_op_cur_status (op_id, op_status, set_year, rg_code) values (5401, 0, 2032, '510000')");
		// Trace: the status starts at 0 and saving 1 succeeds. Saving 2 is refused and leaves 1,
		// and op 5402 has no row, so its save fails and its read gives -1.
		assertEquals(0, status.getSysYearOpStatusByOpId(5401));
		assertTrue(status.saveSysYearOpStatusByOpId(1, 5401));
		assertEquals(1, status.getSysYearOpStatusByOpId(5401));
		// 只允许 0 或 1; 没有的操作为 -1
		assertFalse(status.saveSysYearOpStatusByOpId(2, 5401));
		assertEquals(1, status.getSysYearOpStatusByOpId(5401));
		assertFalse(status.saveSysYearOpStatusByOpId(0, 5402));
		assertEquals(-1, status.getSysYearOpStatusByOpId(5402));
	}

	@Test
	public void savingLeavesOtherYearsAlone() throws Exception {
		generalDAO.executeBySql("delete from sys_year_op_cur_status where op_id = 5404");
		// Both rows share op id and region and differ only in year. The later checks therefore
		// show that the save is scoped by set_year.
		generalDAO.executeBySql("insert into sys_year_op_cur_status (op_id, op_status, set_year, rg_code) values (5404, 0, 2043, '510000'), (5404, 0, 2042, '510000')");
		login("u5", "510000", "2043");
		assertTrue(status.saveSysYearOpStatusByOpId(1, 5404));
		login("u5", "510000", "2042");
		// Saving under 2043 must not touch the 2042 row, which keeps status 0.
		assertEquals(0, status.getSysYearOpStatusByOpId(5404));
	}
}
