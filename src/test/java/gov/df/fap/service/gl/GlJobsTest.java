/*
 * Tests general-ledger parts on the CoaTestData chart. These are bill validation and journal
 * staging through the cache in IJournalService, PlusSql's condition, order and select-field
 * builders, and CCID translation by the CcidTransAccelerator bean. setUp reseeds the chart, logs
 * in as u39 for 390000/2026, and clears the region's journal, cache, history and balance rows.
 * Most condition checks run the generated fragment against gl_journal through vouIds, so the
 * effect of a fragment is tested and not only its text.
 */
package gov.df.fap.service.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import gov.df.fap.api.gl.coa.CodeCombination;
import gov.df.fap.api.gl.coa.ICoaService;
import gov.df.fap.bean.gl.coa.FCoaDTO;
import gov.df.fap.bean.gl.configure.BusVouAccount;
import gov.df.fap.bean.gl.dto.Condition;
import gov.df.fap.bean.gl.dto.ConditionItem;
import gov.df.fap.bean.gl.dto.JournalDTO;
import gov.df.fap.bean.gl.dto.Order;
import gov.df.fap.bean.rule.FVoucherDTO;
import gov.df.fap.service.gl.coa.impl.CcidAccelerator;
import gov.df.fap.service.gl.coa.impl.CoaDao;
import gov.df.fap.service.gl.core.sqlgen.PlusSql;
import gov.df.fap.service.gl.je.IJournalService;
import gov.df.fap.service.support.SpringTestBase;
import gov.df.fap.service.util.exceptions.gl.GlException;
import gov.df.fap.util.date.DateHandler;
import gov.df.fap.util.xml.XMLData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

public class GlJobsTest extends SpringTestBase {

	@Autowired
	private IJournalService journalService;

	@Autowired
	private PlusSql plusSql;

	@Autowired
	@Qualifier("CcidTransAccelerator")
	private CcidAccelerator transAccelerator;

	@Autowired
	private ICoaService coaService;

	@Autowired
	private CoaDao coaDao;

	@Before
	public void setUp() {
		CoaTestData.create(generalDAO);
		login("u39", "390000", "2026");
		for (String t : new String[] { "gl_journal", "gl_journal_cache", "gl_journal_his", "gl_balance" }) {
			generalDAO.executeBySql("delete from " + t + " where rg_code = '390000'");
		}
	}

	/**
	 * A bill that passes checkBill. Month 13 lets the test see checkBill replace the month.
	 */
	private FVoucherDTO bill() {
		FVoucherDTO v = new FVoucherDTO();
		v.setVou_id("v39");
		v.setBilltype_code("BT39");
		v.setVou_money("100.50");
		v.setCcid("39001");
		v.setRcid("r39");
		v.setSet_year(2026);
		v.setSet_month(13);
		return v;
	}

	@Test
	public void checksABillField() throws Exception {
		FVoucherDTO good = bill();
		journalService.checkBill(good);
		// A valid bill comes back with its month set to the current month.
		assertEquals(DateHandler.getCurrentMonth(), good.getSet_month());
		String[] fields = { "vou_id", "billtype_code", "vou_money", "ccid", "rcid", "set_year" };
		// Runs fields.length + 2 = 8 cases: six blank or zero fields, then a fifteen-digit amount
		// and a null ccid. Each must throw GlException with a message. A ccid of "0" counts as
		// missing.
		for (int i = 0; i < fields.length + 2; i++) {
			FVoucherDTO v = bill();
			if (i == 0) v.setVou_id(null);
			if (i == 1) v.setBilltype_code("");
			if (i == 2) v.setVou_money(null);
			if (i == 3) v.setCcid("0");
			if (i == 4) v.setRcid("");
			if (i == 5) v.setSet_year(0);
			if (i == 6) v.setVou_money("123456789012345");
			if (i == 7) v.setCcid(null);
			try {
				journalService.checkBill(v);
				fail("no GlException for case " + i);
			} catch (GlException e) {
				assertNotNull(e.getMessage());
			}
		}
		// billtype_id is accepted when billtype_code is null.
		FVoucherDTO byId = bill();
		byId.setBilltype_code(null);
		byId.setBilltype_id("bt39");
		journalService.checkBill(byId);
	}

	private JournalDTO journal(String vou, String money, String to) {
		JournalDTO j = new JournalDTO();
		// Starts as "0" so the insert can be seen to assign a real id.
		j.setJournal_id("0");
		j.setVou_id(vou);
		j.setVou_money(money);
		j.setToctrlid(to);
		j.setFromctrlid("s39a");
		j.setSet_year(2026);
		j.setSet_month(3);
		j.setRg_code("390000");
		return j;
	}

	@Test
	public void stagesJournalsInTheCache() throws Exception {
		// Clears the cache first so earlier runs leave no staged rows.
		journalService.clearJournalCache();
		JournalDTO a = journal("v391", "10", "s39b");
		journalService.insertJournalCache(new ArrayList(Arrays.asList(a, journal("v392", "20", "s39c"))));
		// insertJournalCache writes the new id back into the DTO it was given.
		assertTrue(!"0".equals(a.getJournal_id()));
		assertEquals(2, journalService.findJournalWithCache(false).size());
		// The flag selects different results: before insertJournalByCache, false finds 2 and true
		// finds 0, and afterwards true finds 2.
		assertEquals(0, journalService.findJournalWithCache(true).size());
		journalService.insertJournalByCache();
		assertEquals(2, journalService.findJournalWithCache(true).size());

		// The cached amount for v391 is changed to 30. The backup then fills the history table
		// with 2 rows, and the update carries 30.00 into the journal.
		generalDAO.executeBySql("update gl_journal_cache set vou_money = 30 where vou_id = 'v391'");
		journalService.backUpJournalWithCache();
		journalService.updateJournalWithCache();
		journalService.clearJournalCache();
		assertEquals(0, journalService.findJournalWithCache(false).size());
		assertEquals(2, generalDAO.findBySql("select 1 from gl_journal_his where rg_code = '390000'").size());
		// Type 0 matches by toctrlid, so s39b finds only v391. Type 1 matches by fromctrlid, so
		// s39a finds both journals. Type 2 is rejected.
		List toB = journalService.findVoucherByBalance("s39b", 0);
		assertEquals(1, toB.size());
		assertEquals("30.00", ((Map) toB.get(0)).get("vou_money"));
		assertEquals(2, journalService.findVoucherByBalance("s39a", 1).size());
		try {
			journalService.findVoucherByBalance("s39a", 2);
			fail();
		} catch (IllegalArgumentException e) {
		}
	}

	/**
	 * The fragment is appended after the region filter on gl_journal with alias b, so every
	 * fragment must start with " and" or be empty.
	 */
	private List vouIds(String where) {
		List rows = generalDAO.findBySql("select vou_id from gl_journal b where rg_code = '390000'" + where + " order by vou_id");
		List ids = new ArrayList();
		for (Object r : rows) {
			ids.add(((Map) r).get("vou_id"));
		}
		return ids;
	}

	private static ConditionItem item(String field, String oper, String value) {
		return new ConditionItem("and", field, oper, value);
	}

	@Test
	public void buildsConditionSql() {
		generalDAO.executeBySql("insert into gl_journal (journal_id, vou_id, billtype_code, ccid, set_month, fromctrlid, vou_money, rg_code) values"
			+ " ('j1', 'v1', 'BT39A', '11', 1, 's1', 5, '390000'), ('j2', 'v2', 'BT39B', '11', 2, 's2', 15, '390000'),"
			+ " ('j3', 'v3', 'CT39', '13', 3, 's3', 25, '390000')");
		generalDAO.executeBySql("insert into gl_balance (sum_id, ccid, set_month, rg_code) values ('s1', 11, 1, '390000'), ('s2', 11, 2, '390000'),"
			+ " ('s3', 13, 3, '390000')");
		BusVouAccount monthly = new BusVouAccount();
		// The monthly account sets a balance period type and table. The yearly one keeps the
		// defaults.
		monthly.setBalancePeriodType(1);
		monthly.setTableName("gl_balance");
		BusVouAccount yearly = new BusVouAccount();

		// Amounts are 5, 15 and 25, so > 10 leaves v2 and v3.
		assertEquals(Arrays.asList("v2", "v3"), vouIds(plusSql.getConditionSql(yearly, new Condition().addItem(item("vou_money", ">", "10")))));
		// The like item matches BT39A and BT39B, and not in drops v3. No row has an rcid, so this
		// result holds only if the empty rcid item adds no filter.
		assertEquals(Arrays.asList("v1", "v2"), vouIds(plusSql.getConditionSql(yearly, new Condition().addItem(item("billtype_code", "like", "BT39"))
			.addItem(item("vou_id", "not in", "'v3'")).addItem(item("rcid", "=", "")))));
		assertEquals(Arrays.asList("v3"), vouIds(plusSql.getConditionSql(yearly, new Condition().addItem(item("billtype_code", "not like", "BT")))));
		// With ccid in 11,13, v2 is excluded by set_month <> 2, which leaves v1 and v3.
		assertEquals(Arrays.asList("v1", "v3"), vouIds(plusSql.getConditionSql(monthly, new Condition().addItem(item("ccid", "in", "11,13"))
			.addItem(item("set_month", "<>", "2")))));
		// For the yearly account the month item is expected to have no effect, so all 3 rows
		// remain.
		assertEquals(3, vouIds(plusSql.getConditionSql(yearly, new Condition().addItem(item("set_month", "<>", "2")))).size());
		ConditionItem strict = item("ccid", "=", "12");
		strict.setStrictGenerate(true);
		// Strict generation is expected to emit the value as a quoted literal.
		assertEquals(" and ccid = '12'", plusSql.getConditionSql(yearly, new Condition().addItem(strict)));
		// fromctrlid: 按月的余额时取与该余额同一 CCID 的明细
		assertEquals(Arrays.asList("v1", "v2"), vouIds(plusSql.getConditionSql(monthly, new Condition().addItem(item("fromctrlid", "=", "s1")))));
		// For a yearly account fromctrlid is matched directly, so s1 gives only v1.
		assertEquals(Arrays.asList("v1"), vouIds(plusSql.getConditionSql(yearly, new Condition().addItem(item("fromctrlid", "=", "s1")))));
		// 值中带引号
		generalDAO.executeBySql("insert into gl_journal (journal_id, vou_id, billtype_code, ccid, set_month, fromctrlid, vou_money, rg_code) values ('j4', 'v4', 'O''39', '14', 4, 's''4', 1, '390000')");
		generalDAO.executeBySql("insert into gl_balance (sum_id, ccid, set_month, rg_code) values ('s''4', 14, 4, '390000')");
		// Both items must match the value O'39, whose quote is doubled in the generated SQL.
		assertEquals(Arrays.asList("v4"), vouIds(plusSql.getConditionSql(yearly, new Condition().addItem(item("billtype_code", "=", "O'39"))
			.addItem(item("billtype_code", "like", "'3")))));
		assertEquals(Arrays.asList("v4"), vouIds(plusSql.getConditionSql(monthly, new Condition().addItem(item("fromctrlid", "=", "s'4")))));
		// An element item turns = into a prefix like and doubles the quote.
		assertEquals(" and agency_code like 'O''3%'", plusSql.getEleConditionSql(yearly, new Condition().addItem(item("agency_code", "=", "O'3"))));

		Condition ele = new Condition().addItem(item("agency_code", "=", "3")).addItem(item("billtype_code", "=", "BT39A"));
		// getConditionSql leaves agency_code out, and getEleConditionSql keeps only agency_code.
		// So the first gives "" and the second drops BT39A.
		assertEquals("", plusSql.getConditionSql(yearly, new Condition().addItem(item("agency_code", "=", "3"))));
		assertEquals(" and agency_code like '3%'", plusSql.getEleConditionSql(yearly, ele));
		// An Order with true yields desc, and one with false yields a bare column.
		assertEquals(" order by vou_id desc,ccid", plusSql.getOrderStatement(new Condition().addOrder(new Order("vou_id", true)).addOrder(new Order("ccid", false))));

		FCoaDTO coa = coaDao.getCoa("3901");
		String fields = plusSql.generateCcidSelectFields(coa, "c");
		// Running the select proves every generated column exists in gl_ccids.
		assertTrue(fields.startsWith("c.coa_id coa_id,c.ccid ccid,c.agency_id agency_id,"));
		generalDAO.findBySql("select " + fields + " from gl_ccids c");
		// Adding PAYEE_ACCOUNT to 3903 is expected to append its name, number and bank columns.
		generalDAO.executeBySql("insert into gl_coa_detail (coa_id, ele_code, set_year) values ('3903', 'PAYEE_ACCOUNT', 2026)");
		fields = plusSql.generateCcidSelectFields(coaDao.getCoa("3903"), "c");
		assertTrue(fields.endsWith("c.payee_account_name payee_account_name,payee_account_no,payee_account_bank"));
		generalDAO.findBySql("select " + fields + " from gl_ccids c");
	}

	/** 科目体系 3901 中的来源要素组合 (gl_ccids 的行) */
	private XMLData source(String agency, String expeco) {
		XMLData row = new XMLData();
		row.put("coa_id", "3901");
		row.put("agency_id", agency);
		row.put("expeco_id", expeco);
		// getCcidBatchReturn finds or creates the combination and returns it as new_ccid. The full
		// gl_ccids row is then read back.
		String ccid = (String) ((Map) coaService.getCcidBatchReturn(new ArrayList(Arrays.asList(row))).get(0)).get("new_ccid");
		return (XMLData) generalDAO.findBySql("select * from gl_ccids where ccid = ?", new Object[] { ccid }).get(0);
	}

	@Test
	public void translatesCcidsBetweenCharts() throws Exception {
		XMLData src = source("a391", "e392");
		// 3903 has only AGENCY, so the translated row keeps agency code 301 and has no expeco_id.
		// The translation is also recorded in gl_ccid_trans.
		CodeCombination t = transAccelerator.generateCcid(coaDao.getCoa("3903"), src, 2026, false);
		assertEquals("3903", t.getCoaId());
		Map target = (Map) generalDAO.findBySql("select * from gl_ccids where ccid = ?", new Object[] { t.getCcid() }).get(0);
		assertEquals("301", target.get("agency_code"));
		assertEquals(null, target.get("expeco_id"));
		List trans = generalDAO.findBySql("select target_ccid from gl_ccid_trans where coa_id = '3903' and source_ccid = ?", new Object[] { src.get("ccid") });
		assertEquals(String.valueOf(t.getCcid()), ((Map) trans.get(0)).get("target_ccid"));
		// 再次转换由缓存得到, 不再读写转换表
		generalDAO.executeBySql("delete from gl_ccid_trans where coa_id = '3903'");
		assertEquals(t.getCcid(), transAccelerator.generateCcid(coaDao.getCoa("3903"), src, 2026, false).getCcid());
		assertEquals(0, generalDAO.findBySql("select 1 from gl_ccid_trans where coa_id = '3903'").size());
		// 转换表中已有的转换
		XMLData other = new XMLData();
		other.put("ccid", "39777");
		other.put("coa_id", "3901");
		// An existing translation row is returned as is, even though source 39777 has no gl_ccids
		// row.
		generalDAO.executeBySql("insert into gl_ccid_trans (coa_id, source_ccid, target_ccid) values ('3903', 39777, 39888)");
		assertEquals(39888, transAccelerator.generateCcid(coaDao.getCoa("3903"), other, 2026, false).getCcid());
		// 在科目体系自身中即为来源组合
		assertEquals(Long.parseLong((String) src.get("ccid")), transAccelerator.generateCcid(coaDao.getCoa("3901"), src, 2026, false).getCcid());
	}

	@Test
	public void matchesAnUpperLevelElement() throws Exception {
		XMLData parent = new XMLData();
		parent.put("coa_id", "3902");
		parent.put("agency_id", "a392");
		parent.put("expeco_id", "e391");
		String upper = (String) ((Map) coaService.getCcidBatchReturn(new ArrayList(Arrays.asList(parent))).get(0)).get("new_ccid");
		// With matching on, e392 in 3902 resolves to the combination already made for its parent
		// e391 through the -2 level. No new gl_ccids row is added, so the count stays at 1.
		CodeCombination fuzzy = transAccelerator.generateCcid(coaDao.getCoa("3902"), source("a392", "e392"), 2026, true);
		assertEquals(upper, String.valueOf(fuzzy.getCcid()));
		assertEquals(1, generalDAO.findBySql("select 1 from gl_ccids where coa_id = '3902'").size());
		// 上级也没有组合时生成该要素组合
		CodeCombination exact = transAccelerator.generateCcid(coaDao.getCoa("3902"), source("a391", "e392"), 2026, true);
		// For a391 there is no parent-level combination, so the new one keeps the child code
		// 30201.
		Map row = (Map) generalDAO.findBySql("select expeco_code from gl_ccids where ccid = ?", new Object[] { exact.getCcid() }).get(0);
		assertEquals("30201", row.get("expeco_code"));
	}
}
