/*
 * Exercises condition-query settings. genExpression turns a JSON array of condition lines into a
 * SQL where fragment and a display text; saveQuery, getQueryScheme, checkQueryName and deleteQuery
 * manage named schemes together with their lines and menu rows. The expression tests run the
 * generated fragment against sys_app rows they insert. The scheme tests switch users with login to
 * check that private schemes stay with their creator and public ones are shared, and the last test
 * starts a second save from inside the first to check that the two schemes are stored apart.
 */
package gov.df.fap.service.queryConditionCfg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import gov.df.fap.api.queryConditionCfg.IQueryConditionCfg;
import gov.df.fap.service.support.SpringTestBase;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletRequest;

public class QueryConditionCfgBOTest extends SpringTestBase {

	@Autowired
	private IQueryConditionCfg queryConditionCfg;

	/** 一行条件设置: 左括号, 左项 (sql/名称), 运算符, 右项 (sql/名称), 右括号, 逻辑运算, 显示方式 */
	private String line(String lp, String left, String op, String right, String rp, String logic, String mode) {
		// left_paraname is 名 followed by the left SQL, so display text can be told apart from SQL;
		// right_paraname repeats the right value and inner_value is always "0".
		return String.format("{\"left_pare\":\"%s\",\"left_para_sql\":\"%s\",\"left_paraname\":\"名%s\",\"operator\":\"%s\",\"right_para_sql\":\"%s\","
			+ "\"right_paraname\":\"%s\",\"right_pare\":\"%s\",\"logic_operator\":\"%s\",\"col_disp_mode\":\"%s\",\"inner_value\":\"0\"}", lp, left,
			left, op, right, right, rp, logic, mode);
	}

	/**
	 * Takes name, value pairs; an odd number of arguments throws ArrayIndexOutOfBoundsException on
	 * the last name.
	 */
	private MockHttpServletRequest req(String... kv) {
		MockHttpServletRequest req = new MockHttpServletRequest();
		for (int i = 0; i < kv.length; i += 2) {
			req.addParameter(kv[i], kv[i + 1]);
		}
		return req;
	}

	private int count(String sql) {
		// Expects the DAO to return the count as a String under alias n, which is then parsed.
		return Integer.parseInt((String) ((Map) generalDAO.findBySql("select count(*) n from " + sql).get(0)).get("n"));
	}

	@Test
	public void buildsTheWhereFromEachOperatorFamily() {
		generalDAO.executeBySql("delete from sys_app where sys_id like 'T57%'");
		String ins = "insert into sys_app (sys_guid, sys_id, sys_name, version, sys_desc, enabled) values (?,?,?,?,?,?)";
		generalDAO.executeBySql(ins, new Object[] { "g57a", "T57a", "方案甲", "3", "2026-03-01 10:00:00", "1" });
		generalDAO.executeBySql(ins, new Object[] { "g57b", "T57b", "方案乙", "9", "2026-03-01 10:00:00", "1" });
		generalDAO.executeBySql(ins, new Object[] { "g57c", "T57c", "方案丙", "4", "2025-03-01 10:00:00", "1" });
		// Seven lines, one per operator family, with a parenthesis opened on the first and closed
		// on the sixth; 至 separates range bounds, and an open upper end yields only a lower bound.
		// Of the three rows only T57a passes: T57b fails version 9 outside 1..5 and the nolike 乙,
		// T57c fails the 2026-01-01 lower bound.
		String setting = "[" + line("(", "t.sys_name", "like", "方案", "", "and", "") + "," + line("", "t.sys_id", "in", "T57a,T57b,T57c", "", "and", "")
			+ "," + line("", "t.version", "between", "1至5", "", "and", "doubledecimal") + ","
			+ line("", "t.sys_desc", "betweenequal", "2026-01-01至", "", "and", "doubletime") + ","
			+ line("", "t.sys_name", "nolike", "乙", "", "and", "") + "," + line("", "t.sys_id", "not in", "T57x", ")", "and", "") + ","
			+ line("", "t.enabled", "=", "1", "", "", "") + "]";
		Map<String, Object> r = queryConditionCfg.genExpression(req("expSettingInformation", setting), null);
		// Whitespace is collapsed to single spaces so the contains checks do not depend on the
		// generator's spacing.
		String sql = ((String) r.get("sqlExpression")).replaceAll("\\s+", " ");
		assertTrue(sql, sql.contains("t.version >= '1' and t.version <= '5' and t.sys_desc >= '2026-01-01 00:00:00' and"));
		assertTrue(sql, sql.contains("t.sys_id not in ('T57x') ) and t.enabled = '1'"));
		// The fragment begins with and, so it can be appended to where 1=1 and must select exactly
		// T57a.
		assertEquals(1, count("sys_app t where 1=1" + sql));
		// The display text uses the left_paraname values, so it starts with 名t.sys_name rather
		// than the column.
		assertTrue(((String) r.get("sqlExpressionShow")).replaceAll("\\s+", " ").startsWith(" and ( 名t.sys_name like '%方案%'"));
	}

	@Test
	public void isNullTakesNoRightValue() {
		generalDAO.executeBySql("delete from sys_app where sys_id like 'N57%'");
		generalDAO.executeBySql("insert into sys_app (sys_guid, sys_id, sys_name) values ('g57n', 'N57n', '空')");
		// is null and is not null lines carry empty right values, yet the fragment must still run
		// and match the one seeded row, whose sys_desc is null and sys_name set.
		String setting = "[" + line("", "t.sys_id", "like", "N57", "", "and", "") + "," + line("", "t.sys_desc", "is null", "", "", "and", "") + ","
			+ line("", "t.sys_name", "is not null", "", "", "", "") + "]";
		String sql = (String) queryConditionCfg.genExpression(req("expSettingInformation", setting), null).get("sqlExpression");
		assertEquals(1, count("sys_app t where 1=1" + sql));
	}

	@Test
	public void savesChangesChecksAndDeletesAScheme() {
		login("u57", "510000", "2038");
		generalDAO.executeBySql("delete from SYS_CONDITION_QUERY_DEFINE where query_name like '方案57%'");
		String one = line("", "t.sys_id", "=", "T57a", "", "", "");
		Map<String, Object> saved = queryConditionCfg.saveQuery(
			req("menu_id", "m57", "settingInfo", " and 名 = 'T57a'* and t.sys_id = 'T57a'*[" + one + "," + one + "]*0*描述*方案57*###"), null);
		assertEquals("saveSuccess", saved.get("reg"));
		List schemes = (List) queryConditionCfg.getQueryScheme(req("menu_id", "m57"), null).get("sel_query_scheme");
		assertEquals(1, schemes.size());
		// script_expression holds the SQL part, not the display part.
		assertEquals(" and t.sys_id = 'T57a'", ((Map) schemes.get(0)).get("script_expression"));
		Map define = (Map) generalDAO.findBySql("select * from SYS_CONDITION_QUERY_DEFINE where query_name = '方案57'").get(0);
		String id = (String) define.get("id");
		assertEquals("510000", define.get("rg_code"));
		assertEquals("2038", define.get("set_year"));
		assertEquals("u57", define.get("create_user"));
		// Both lines are stored under the scheme id with the login's region and year.
		assertEquals(2, count("SYS_CONDITION_QUERY_LINES where id = '" + id + "' and set_year = 2038 and rg_code = '510000'"));
		// 其他用户看不到私有方案
		login("u57b", "510000", "2038");
		assertEquals(0, ((List) queryConditionCfg.getQueryScheme(req("menu_id", "m57"), null).get("sel_query_scheme")).size());

		login("u57", "510000", "2038");
		Map<String, Object> changed = queryConditionCfg.saveQuery(
			req("menu_id", "m57", "settingInfo", " and 名 = 'T57b'* and t.sys_id = 'T57b'*[" + one + "]*1*描述*方案57b*" + id), null);
		assertEquals("updateSuccess", changed.get("reg"));
		assertEquals(1, count("SYS_CONDITION_QUERY_LINES where id = '" + id + "'"));
		// reg is true while the name is taken and absent once the scheme is deleted.
		assertEquals(true, queryConditionCfg.checkQueryName(req("queryName", "方案57b"), null).get("reg"));
		// 公共方案其他用户也能看到
		login("u57b", "510000", "2038");
		assertEquals(1, ((List) queryConditionCfg.getQueryScheme(req("menu_id", "m57"), null).get("sel_query_scheme")).size());

		assertEquals("success", queryConditionCfg.deleteQuery(req("queryID", id), null).get("reg"));
		assertEquals(null, queryConditionCfg.checkQueryName(req("queryName", "方案57b"), null).get("reg"));
		// Deleting the scheme also removes its lines and menu rows.
		assertEquals(0, count("SYS_CONDITION_QUERY_LINES where id = '" + id + "'") + count("SYS_CONDITION_QUERY_MENU where id = '" + id + "'"));
	}

	@Test
	public void aSaveInTheMiddleOfAnotherKeepsBothApart() {
		login("u28", "510000", "2038");
		generalDAO.executeBySql("delete from SYS_CONDITION_QUERY_DEFINE where query_name like '方案28%'");
		final String one = "[" + line("", "t.sys_id", "=", "T28", "", "", "") + "]";
		// getParameter is overridden so that reading menu_id saves scheme 28b in full while scheme
		// 28a's save is still reading its parameters; each scheme must keep its own expression.
		MockHttpServletRequest a = new MockHttpServletRequest() {
			public String getParameter(String name) {
				if ("menu_id".equals(name)) {
					// 另一请求在本请求读参数之间保存
					queryConditionCfg.saveQuery(req("menu_id", "m28b", "settingInfo", "b*b*" + one + "*0*乙*方案28b*###"), null);
				}
				return super.getParameter(name);
			}
		};
		a.addParameter("menu_id", "m28a");
		a.addParameter("settingInfo", "a*a*" + one + "*0*甲*方案28a*###");
		assertEquals("saveSuccess", queryConditionCfg.saveQuery(a, null).get("reg"));
		assertEquals(1, count("SYS_CONDITION_QUERY_DEFINE where query_name = '方案28a' and script_expression = 'a'"));
		assertEquals(1, count("SYS_CONDITION_QUERY_DEFINE where query_name = '方案28b' and script_expression = 'b'"));
	}
}
