/*
 * Checks how saved query columns are shown per user and year. A private column is listed only to
 * its creator under sel_all_column, while a public one is also listed to other users and appears
 * under sel_all_columns. Each test first deletes its own set_year rows so the counts start from
 * zero.
 */
package gov.df.fap.service.queryColumnCfg;

import static org.junit.Assert.assertEquals;
import gov.df.fap.api.queryColumnCfg.IQueryColumnCfg;
import gov.df.fap.service.support.SpringTestBase;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletRequest;

public class QueryColumnCfgBOTest extends SpringTestBase {

	@Autowired
	private IQueryColumnCfg queryColumnCfg;

	/**
	 * Builds a save request whose data parameter holds one column inside a params array; when id
	 * is given, the save updates that column instead of inserting a new one.
	 */
	private MockHttpServletRequest column(String id, String name, int isPrivate) {
		MockHttpServletRequest req = new MockHttpServletRequest();
		req.addParameter("data", "{\"params\":[{\"col_name\":\"" + name + "\",\"col_title\":\"标题\",\"col_ref_model\":\"\","
			+ "\"col_disp_mode\":\"text\",\"is_enabled\":\"1\",\"is_private\":\"" + isPrivate + "\"}]}");
		if (id != null) {
			req.addParameter("id", id);
		}
		return req;
	}

	/**
	 * sel_all_column is read from getAllQueryColumn, and any other key from getAllQueryColumns.
	 */
	private List list(String key) {
		Map<String, Object> r = "sel_all_column".equals(key) ? queryColumnCfg.getAllQueryColumn(null, null) : queryColumnCfg
			.getAllQueryColumns(null, null);
		return (List) r.get(key);
	}

	@Test
	public void savesListsAndDeletesColumns() {
		login("u56", "510000", "2033");
		generalDAO.executeBySql("delete from SYS_CONDITION_QUERY_COLUMN where set_year = 2033");
		Map<String, Object> saved = queryColumnCfg.saveQueryColumn(column(null, "AGENCY_CODE", 0), null);
		assertEquals(true, saved.get("flag"));
		String id = (String) saved.get("id");
		List own = list("sel_all_column");
		assertEquals(1, own.size());
		assertEquals(id, ((Map) own.get(0)).get("id"));
		// A private column is missing from sel_all_columns even for its owner.
		assertEquals(0, list("sel_all_columns").size());
		login("other", "510000", "2033");
		assertEquals(0, list("sel_all_column").size());

		// 改为公共列, 其他用户也能看到
		login("u56", "510000", "2033");
		// Same id with is_private 1 turns the existing column public and renames it, rather than
		// adding a second row.
		queryColumnCfg.saveQueryColumn(column(id, "FUND_CODE", 1), null);
		login("other", "510000", "2033");
		assertEquals("FUND_CODE", ((Map) list("sel_all_column").get(0)).get("col_name"));
		assertEquals(1, list("sel_all_columns").size());

		MockHttpServletRequest del = new MockHttpServletRequest();
		del.addParameter("id", id);
		assertEquals(true, queryColumnCfg.delQueryColumn(del, null).get("flag"));
		assertEquals(0, list("sel_all_columns").size());
	}

	@Test
	public void savesEachColumnOfOneRequest() {
		login("u28", "510000", "2028");
		generalDAO.executeBySql("delete from SYS_CONDITION_QUERY_COLUMN where set_year = 2028");
		MockHttpServletRequest req = column(null, "AGENCY_CODE", 0);
		// one is the single column object: from the second '{' up to length - 2, which drops the
		// closing "]}" of "}]}" and keeps the object's own '}'.
		String data = req.getParameter("data"), one = data.substring(data.indexOf('{', 1), data.length() - 2);
		req.setParameter("data", "{\"params\":[" + one + "," + one.replace("AGENCY", "FUND") + "]}");
		// With two columns in one request, the returned id belongs to the FUND_CODE column, which
		// is listed second.
		String id = (String) queryColumnCfg.saveQueryColumn(req, null).get("id");
		List own = list("sel_all_column");
		assertEquals(2, own.size());
		assertEquals(id, ((Map) own.get(1)).get("id"));
	}
}
