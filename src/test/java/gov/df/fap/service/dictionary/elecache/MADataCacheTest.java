/*
 * Checks MADataCache's element value cache for year 2026 and region i8rg34. The entries are read
 * back both through MADataCache and directly through RedisPool. Keys take the form
 * year:region:..., and tearDown deletes the AGENCY and BAC hashes and the table-name hash. That
 * cleanup keeps entries from one test out of the next.
 */
package gov.df.fap.service.dictionary.elecache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import gov.df.fap.service.redis.pool.RedisPool;
import gov.df.fap.service.support.SpringTestBase;
import gov.df.fap.util.xml.XMLData;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MADataCacheTest extends SpringTestBase {

	@Before
	public void setUp() {
		login("u34", "i8rg34", "2026");
	}

	@After
	public void tearDown() {
		RedisPool.del("2026:i8rg34:element:AGENCY");
		RedisPool.del("2026:i8rg34:element:BAC");
		RedisPool.del("2026:i8rg34:elementtablename");
	}

	/**
	 * Sets set_year and rg_code to match the login, since the cache keys use that year and region.
	 */
	private static XMLData row(String id, String code) {
		XMLData m = new XMLData();
		m.put("chr_id", id);
		m.put("chr_code", code);
		m.put("chr_name", "单位" + code);
		m.put("set_year", "2026");
		m.put("rg_code", "i8rg34");
		return m;
	}

	@Test
	public void elementValuesRoundTripThroughRedis() {
		List rows = new ArrayList();
		rows.add(row("a1", "001"));
		rows.add(row("a2", "002"));
		// The batch put must also record the source table under field AGENCY of the
		// elementtablename hash.
		assertTrue(MADataCache.batchPutMaEleDataCache2("AGENCY", "MA_ELE_AGENCY", rows));
		assertEquals("MA_ELE_AGENCY", RedisPool.hget("2026:i8rg34:elementtablename", "AGENCY", String.class));
		// Lookup by code returns a list. Lookup by id returns one map, or null for an unknown id
		// such as a9.
		assertEquals("单位002", ((XMLData) MADataCache.getMaEleDataCacheByCode("AGENCY", "002").get(0)).get("chr_name"));
		assertEquals("001", MADataCache.getMaEleDataCacheById("AGENCY", "a1").get("chr_code"));
		assertNull(MADataCache.getMaEleDataCacheById("AGENCY", "a9"));

		// Putting a1 again replaces its cached value, so the id-list lookup then sees code 011.
		MADataCache.putMaEleDataCache("AGENCY", "a1", row("a1", "011"));
		assertEquals("011", ((XMLData) MADataCache.getMaEleDataCacheByIdlist("AGENCY", "a1").get(0)).get("chr_code"));
		MADataCache.removeMaEleDataCache("AGENCY", "a1");
		assertNull(MADataCache.getMaEleDataCacheByCode("AGENCY", "a1"));
	}

	@Test
	public void accountTypeChoosesElementAndTable() {
		// 账户类型 21: 清算账户视图, 要素 BAC
		MADataCache.putElementSourceCacheMap(row("c1", "601"), "21");
		assertEquals("601", MADataCache.getMaEleDataCacheById("BAC", "c1").get("chr_code"));
		assertEquals("VW_PAYBANKACCOUNT", MADataCache.getTableByAcType(31));
		// Account types 31 and 99 are expected to resolve to these fixed names.
		assertEquals("PAYEE_ACCOUNT", MADataCache.getEleCodeByAcType(99));
		// 尚未载入的要素表
		MADataCache.removeElementSourceCacheMap(new String[] { "c1" }, "MA_ELE_T27");
	}
}
