/*
 * Tests code comparison. A header names an external system, and its detail rows map an element's
 * outer codes to inner codes and ids; IComparisonListManager applies those rows to objects by
 * property name. The first test builds a header and its agency rows through the service, converts
 * a voucher and its nested detail both ways, and then deletes the header. The second test seeds
 * rows directly and checks that conversions under different headers keep their own rows, even when
 * one runs on another thread while the other is midway. Voucher, Detail and Busy are the bean
 * shapes being converted.
 */
package gov.df.fap.service.comparison;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import gov.df.fap.api.codeComparison.ICodeComparisonService;
import gov.df.fap.api.comparison.IComparisonListManager;
import gov.df.fap.service.support.SpringTestBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletResponse;

public class ComparisonListManagerTest extends SpringTestBase {

	@Autowired
	private ICodeComparisonService codeComparison;

	@Autowired
	private IComparisonListManager compManager;

	/** 带明细的凭证 */
	public static class Voucher {
		private String agency_id, agency_code, agency_name;
		/**
		 * Holds nested objects that the manager converts along with the parent, as the first test
		 * shows.
		 */
		private List details = new ArrayList();
		public String getAgency_id() { return agency_id; }
		public void setAgency_id(String v) { agency_id = v; }
		public String getAgency_code() { return agency_code; }
		public void setAgency_code(String v) { agency_code = v; }
		public String getAgency_name() { return agency_name; }
		public void setAgency_name(String v) { agency_name = v; }
		public List getDetails() { return details; }
	}

	/** 有单位 ID 而没有单位编码属性的明细 */
	public static class Detail extends Voucher {
		private String bis_id;
		public String getBis_id() { return bis_id; }
		public void setBis_id(String v) { bis_id = v; }
	}

	/** 读单位编码时另一请求 (另一线程) 正做转换 */
	public static class Busy extends Voucher {
		/**
		 * The conversion to start on another thread when agency_code is first read. The field is
		 * cleared after that, so later reads return directly.
		 */
		private Runnable other;
		public String getAgency_code() {
			Thread t = other == null ? null : new Thread(other);
			other = null;
			try {
				// join waits for the other conversion to finish, so it runs to completion in the
				// middle of this object's conversion. An interrupt only cuts the wait short.
				if (t != null) { t.start(); t.join(); }
			} catch (InterruptedException e) {
			}
			return super.getAgency_code();
		}
	}

	@Before
	public void setUp() {
		login("u36", "360000", "2026");
		// Detail rows are found through their header ids and must be deleted before the headers.
		generalDAO.executeBySql("delete from sys_comparison_detail where cp_code_id in (select id from sys_code_comparison where rg_code = '360000')");
		for (String t : new String[] { "sys_code_comparison", "ma_ele_agency" }) {
			generalDAO.executeBySql("delete from " + t + " where rg_code = '360000'");
		}
		defineElement("360000", "AGENCY", "单位", "ma_ele_agency");
		generalDAO.executeBySql("insert into ma_ele_agency (chr_id, chr_code, chr_name, parent_id, set_year, rg_code) values ('a361', '601', '单位601', '', 2026, '360000'), ('a362', '602', '单位602', '', 2026, '360000')");
	}

	private final MockHttpServletResponse resp = new MockHttpServletResponse();

	@Test
	public void headerWithTwoMappingsConvertsInAndOut() throws Exception {
		// flag is Integer 1 here, while insertelement below returns the String "1".
		assertEquals(1, codeComparison.insertLiftGrid(request("cp_code", "CP36", "cp_name", "外部系统"), resp).get("flag"));
		Map<String, Object> dup = codeComparison.insertLiftGrid(request("cp_code", "CP36", "cp_name", "重复"), resp);
		assertEquals(0, dup.get("flag"));
		assertEquals("编码已存在", dup.get("message"));
		List heads = (List) codeComparison.initliftGrid(request(), resp).get("liftinfo");
		assertEquals(1, heads.size());
		String id = (String) ((Map) heads.get(0)).get("id");

		// code gives the element as "code@name".
		assertEquals("1", codeComparison.insertelement(request("id", id, "code", "AGENCY@单位"), resp).get("flag"));
		// Both seeded agencies are offered as candidates for mapping.
		assertEquals(2, ((List) codeComparison.initRightGrid(request("id", id, "ele_code", "AGENCY"), resp).get("rigtinfo")).size());
		for (String c : new String[] { "601", "602" }) {
			// inner_chr_id is built from the code's last digit, so 601 gives a361 and 602 gives
			// a362.
			codeComparison.insertRightGrid(request("cp_id", id, "ele_code", "AGENCY", "ele_name", "单位", "inner_chr_code", c, "chr_name", "单位" + c,
				"out_chr_code", "X" + c, "inner_chr_id", "a36" + c.charAt(2)), resp);
		}
		assertEquals("AGENCY", ((Map) ((List) codeComparison.initRightArea(request("id", id), resp).get("tabinfo")).get(0)).get("ele_code"));

		Voucher v = new Voucher();
		v.setAgency_code("X602");
		Voucher d = new Voucher();
		d.setAgency_code("X601");
		v.getDetails().add(d);
		// Converting in replaces outer codes with inner codes and fills id and name from the
		// element table, on the voucher and on each of its details.
		compManager.convertInDTOWithComparison(v, "CP36", null);
		assertEquals("a362", v.getAgency_id());
		assertEquals("602", v.getAgency_code());
		assertEquals("单位601", d.getAgency_name());
		// Converting out restores the outer codes on the voucher and on the detail.
		compManager.convertOutDTOWithComparison(v, "CP36", null);
		assertEquals("X602", v.getAgency_code());
		assertEquals("X601", d.getAgency_code());

		// 没有对照的编码按内码在要素表中查找, 查不到时报错
		List objs = new ArrayList();
		Map m = new HashMap();
		m.put("agency_code", "602");
		objs.add(m);
		// 602 has no mapping as an outer code, so it is looked up as an inner code in the element
		// table, which fills agency_id a362.
		compManager.convertToInner(objs, "CP36", "AGENCY");
		assertEquals("a362", m.get("agency_id"));
		m.put("agency_code", "Z");
		try {
			compManager.convertToInner(objs, "CP36", "AGENCY");
			fail();
		} catch (RuntimeException e) {
			assertEquals("要素AGENCY的编码为：Z的数据在要素表中不存在，请检查数据！", e.getMessage());
		}

		// Deleting with flag 1 also removes the header's detail rows.
		assertEquals(1, codeComparison.deleteLeftGrid(request("id", id, "flag", "1"), resp).get("flag"));
		assertEquals(0, generalDAO.findBySql("select 1 from sys_comparison_detail where cp_code_id = ?", new Object[] { id }).size());
	}

	@Test
	public void eachConversionKeepsItsOwnRules() throws Exception {
		// Both headers map outer code X602: CP36A maps it to agency 602 and to a BIS row, and
		// CP36B maps it to agency 601.
		generalDAO.executeBySql("insert into sys_code_comparison (id, cp_code, set_year, rg_code) values ('c36a', 'CP36A', 2026, '360000'), ('c36b', 'CP36B', 2026, '360000')");
		generalDAO.executeBySql("insert into sys_comparison_detail (id, cp_code_id, ele_code, inner_chr_code, out_chr_code, inner_chr_id) values"
			+ " ('d361', 'c36a', 'AGENCY', '602', 'X602', 'a362'), ('d362', 'c36a', 'BIS', 'B1', 'X602', 'b361'), ('d363', 'c36b', 'AGENCY', '601', 'X602', 'a361')");
		compManager.getSysList();
		// 没有 bis_code 的对象不按上一要素的编码对照项目
		Detail d = new Detail();
		// Only the agency mapping applies to this object: agency_code becomes 602 and bis_id stays
		// null, even though a BIS row shares the outer code.
		d.setAgency_code("X602");
		compManager.convertInDTOWithComparison(d, "CP36A", null);
		assertEquals("602", d.getAgency_code());
		assertEquals(null, d.getBis_id());

		final Voucher b = new Voucher();
		b.setAgency_code("X602");
		Busy a = new Busy();
		a.setAgency_code("X602");
		// Reading a's agency_code starts converting b under CP36B on another thread, which logs in
		// first so that thread has a session.
		a.other = new Runnable() {
			public void run() {
				login("u36", "360000", "2026");
				compManager.convertInDTOWithComparison(b, "CP36B", null);
			}
		};
		compManager.convertInDTOWithComparison(a, "CP36A", null);
		// b gets 601 from CP36B, while a, converted under CP36A around it, still gets 602.
		assertEquals("601", b.getAgency_code());
		assertEquals("602", a.getAgency_code());
	}
}
