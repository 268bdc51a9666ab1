/*
 * Tests the workday service on a small calendar. Before each test, the 1998 and 1999 rows are
 * replaced by four days. Their columns are date, year, month, day, weekday and a type of 0 or 1,
 * and only 1999-02-01 has type 0. The tests check the year list, filtering by year, month and
 * type, switching a day's type, and the rest-date lookup by year and month.
 */
package gov.df.fap.service.workday;

import static org.junit.Assert.assertEquals;
import gov.df.fap.api.workday.IWorkdayService;
import gov.df.fap.service.support.SpringTestBase;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class WorkdayServiceTest extends SpringTestBase {

	@Autowired
	private IWorkdayService workdayService;

	@Before
	public void days() {
		// The delete lets every test start from exactly these four days.
		generalDAO.executeBySql("delete from sys_work_day where set_year in (1998, 1999)");
		String[][] days = { { "1998-12-31", "1998", "12", "31", "4", "0" }, { "1999-01-01", "1999", "01", "01", "5", "1" },
			{ "1999-01-02", "1999", "01", "02", "6", "1" }, { "1999-02-01", "1999", "02", "01", "1", "0" } };
		for (String[] d : days) {
			generalDAO.executeBySql("insert into sys_work_day (china_date, set_year, date_month, date_day, week, date_type) values (?,?,?,?,?,?)", d);
		}
	}

	private List dates(Map<String, Object> result, String key) {
		return (List) result.get(key);
	}

	@Test
	public void listsAndFilters() {
		Map<String, Object> all = workdayService.getAlldate(request(), null);
		List years = dates(all, "allyear");
		int n = 0;
		for (Object y : years) {
			String year = (String) ((Map) y).get("set_year");
			// Other years may exist in the table, so only the two seeded years are counted.
			n += "1998".equals(year) || "1999".equals(year) ? 1 : 0;
		}
		assertEquals(2, n);
		// 年 1999, 月不限, 类型不限
		assertEquals(3, dates(workdayService.getdatebycondition(request("year", "1999", "month", "0", "date", "0", "week", "0", "type", "2"), null), "alldate").size());
		// 年 1999 一月
		assertEquals(2, dates(workdayService.getdatebycondition(request("year", "1999", "month", "01", "date", "0", "week", "0", "type", "2"), null), "alldate").size());
		// 年 1999 工作日 (0)
		List work = dates(workdayService.getdatebycondition(request("year", "1999", "month", "0", "date", "0", "week", "0", "type", "0"), null), "alldate");
		// 1999-02-01 is the only 1999 day seeded with type 0.
		assertEquals(1, work.size());
		assertEquals("1999-02-01", ((Map) work.get(0)).get("china_date"));
	}

	@Test
	public void togglesDayType() {
		// 1999-01-01 was seeded as type 1 and reads 0 afterwards, so the call switches the day's
		// type.
		workdayService.updateDatetype(request("year", "1999", "month", "01", "date", "01", "type", "1"), null);
		assertEquals("0", typeOf("1999-01-01"));
		// info is the type and date joined by '@'. Passing 0 switches the same day back to 1.
		workdayService.updateDatetype2(request("info", "0@1999-01-01"), null);
		assertEquals("1", typeOf("1999-01-01"));
	}

	@Test
	public void restDateByYearAndMonth() {
		// currentdate lists year@month pairs joined by '#'. 1998-12 holds one seeded day and
		// 1999-01 two, giving 3.
		List rows = dates(workdayService.getRestDate(request("currentdate", "1998@12#1999@1"), null), "dateinfo");
		assertEquals(3, rows.size());
	}

	private String typeOf(String day) {
		return (String) ((Map) generalDAO.findBySql("select date_type from sys_work_day where china_date=?", new Object[] { day }).get(0)).get("date_type");
	}
}
