/*
 * Drives the account configuration service through its full cycle on a fixed data set in one
 * region. The service saves, reads, searches, updates and deletes treasury and payee accounts. The
 * tests check both the rows the service returns and the in-memory element cache kept per element
 * code. setUp deletes the rows of both test regions before seeding three account types, one bank
 * and one agency, so every test starts from the same data whatever earlier runs left behind.
 * Helper builders assemble the request parameters the service reads, and first and msg pull single
 * values out of the returned row lists.
 */
package gov.df.fap.service.accountconfig;

import static org.junit.Assert.*;

import gov.df.fap.api.accountconfig.IAccountConfig;
import gov.df.fap.service.dictionary.elecache.MADataCache;
import gov.df.fap.service.support.SpringTestBase;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * 区划 400011: 账户类型 11 (财政, MA_ELE_ACCOUNT, 要素 BAP) 与 49 (单位, MA_ELE_PAYEE_ACCOUNT), 银行 B01, 单位 4111
 */
public class AccountConfigServiceTest extends SpringTestBase {

	@Autowired
	private IAccountConfig accounts;

	@Before
	public void setUp() {
		// The type rows are inserted without a region, so they are cleared by code instead;
		// deleting first keeps the insert below from colliding with rows left by an earlier run.
		generalDAO.executeBySql("delete from ma_ele_account_type where chr_code in ('1', '11', '49')");
		for (String t : new String[] { "ma_ele_account", "ma_ele_payee_account", "ma_ele_bank", "ma_ele_agency" }) {
			generalDAO.executeBySql("delete from " + t + " where rg_code in ('400011', '400012')");
		}
		// Type 1 is the parent of both 11 and 49. Each child names the source table and element
		// code that the tests later pass back as ele_source and ele_code.
		generalDAO.executeBySql("insert into ma_ele_account_type (chr_id, chr_code, chr_name, parent_id, owner_type_id, ele_source, ele_code) values"
			+ " ('t1', '1', '账户', null, 'cz', null, null), ('t11', '11', '零余额账户', 't1', 'cz', 'MA_ELE_ACCOUNT', 'BAP'),"
			+ " ('t49', '49', '收款账户', 't1', 'dw', 'MA_ELE_PAYEE_ACCOUNT', 'PAYEE_ACCOUNT')");
		generalDAO.executeBySql("insert into ma_ele_bank (chr_id, chr_code, chr_name, set_year, rg_code) values ('k1', 'B01', '工商银行', 2026, '400011')");
		generalDAO.executeBySql("insert into ma_ele_agency (chr_id, chr_code, chr_name, set_year, rg_code) values ('a1', '4111', '单位一', 2026, '400011')");
		// The login uses the same region and year as the seeded bank and agency rows, which the
		// list lookups in readsTypesBanksAndAgencies expect to find.
		login("u411", "400011", "2026");
	}

	/**
	 * Returns the value under key in the first row; an empty list throws
	 * IndexOutOfBoundsException, so every use also asserts that the result is not empty.
	 */
	private static Object first(List result, String key) {
		return ((Map) result.get(0)).get(key);
	}

	private static Object msg(List result) {
		return first(result, "msg");
	}

	/**
	 * Builds a save or update request. request(more) supplies the extra pairs first, then the
	 * fixed pairs are applied with setParameter, which replaces any earlier value, so more cannot
	 * override source, type, bank, owner or account number. Display values such as "B01 工商银行"
	 * carry a code and a name separated by a space.
	 */
	private static MockHttpServletRequest account(String source, String type, String owner, String accountNo, String... more) {
		MockHttpServletRequest rq = request(more);
		String[] p = { "ele_source", source, "account_type", type, "bank_code", "B01 工商银行", "bank_id", "k1", "owner_code", owner, "account_no", accountNo };
		// Steps by two because p is a flat key, value, key, value array; an odd length would throw
		// on p[i + 1].
		for (int i = 0; i < p.length; i += 2) {
			rq.setParameter(p[i], p[i + 1]);
		}
		return rq;
	}

	/**
	 * Fixes type 11, source MA_ELE_ACCOUNT and owner "000 财政"; callers still pass ele_code BAP
	 * through more.
	 */
	private static MockHttpServletRequest treasury(String accountNo, String... more) {
		return account("MA_ELE_ACCOUNT", "11 零余额账户", "000 财政", accountNo, more);
	}

	@Test
	public void readsTypesBanksAndAgencies() {
		// The param value joins two type codes with '#'. Type 11 is expected first, with its name
		// returned as code plus name.
		assertEquals("11 零余额账户", first(accounts.getAccountType(request("param", "11#49"), null), "chr_name"));
		// Asking for the parent of type 49 yields type 1, formatted under the key name rather than
		// chr_name.
		assertEquals("1 账户", first(accounts.getParentAccountTypeByID(request("id", "49"), null), "name"));
		assertEquals("MA_ELE_PAYEE_ACCOUNT", first(accounts.getEleSource(request("type", "49"), null), "ele_source"));
		assertEquals("B01 工商银行", first(accounts.getBankList(request(), null), "chr_name"));
		assertEquals("4111 单位一", first(accounts.getAgencyList(request(), null), "chr_name"));
		// An ele_source that is not the source table of any seeded account type must make the call
		// throw IllegalArgumentException.
		try {
			accounts.getAccountListByAgency(request("ele_source", "sys_usermanage", "owner_code", "4", "account_type", "11"), null);
			fail("不是账户类型登记的来源表");
		} catch (IllegalArgumentException e) {
		}
	}

	@Test
	public void addsChangesAndDeletesTreasuryAccount() {
		assertEquals("保存成功", msg(accounts.saveAccount(treasury("6222", "ele_code", "BAP", "code", ""), null)));
		// Saving the same account number again is refused with "账号已存在" and adds no row.
		assertEquals("账号已存在", msg(accounts.saveAccount(treasury("6222", "ele_code", "BAP"), null)));
		// The id passed here is a type code, not a row id. The row comes back with owner and bank
		// joined as display strings, and its chr_id is the generated key used below.
		Map row = (Map) accounts.getAccountByID(request("id", "11"), null).get(0);
		assertEquals("000 财政", row.get("owner"));
		assertEquals("B01 工商银行", row.get("bank"));
		String id = (String) row.get("chr_id");
		// Saving also writes the cache entry under element BAP, with chr_code set to the account
		// number.
		assertEquals("6222", MADataCache.getMaEleDataCacheById("BAP", id).get("chr_code"));

		accounts.saveAccount(treasury("6223", "ele_code", "BAP"), null);
		// Account 6223 now exists, so changing the first account's code to 6223 is refused with
		// "编码已存在".
		String[] upd = { "ele_code", "BAP", "guid", id, "account_name", "改名", "code", "6223" };
		assertEquals("编码已存在", msg(accounts.updateAccount(treasury("6222", upd), null)));
		// Index 7 holds the value paired with "code"; blanking it lets the same update succeed.
		upd[7] = "";
		// create_date is read before and after the update to show that updateAccount keeps the
		// original creation time.
		String created = "select create_date from ma_ele_account where chr_id = '" + id + "'";
		Object createDate = first(generalDAO.findBySql(created), "create_date");
		assertEquals("保存成功", msg(accounts.updateAccount(treasury("6222", upd), null)));
		assertEquals(createDate, first(generalDAO.findBySql(created), "create_date"));
		// Exactly one row matches 6222 with the new name, although account 6223 has the same type,
		// bank and owner.
		assertEquals(1, accounts.advancedQuery(request("ele_source", "MA_ELE_ACCOUNT", "account_type", "11 零余额账户", "bank_code", "B01 工商银行",
			"owner_code", "", "account_no", "6222", "code", "", "account_name", "改名"), null).size());
		assertEquals("改名", MADataCache.getMaEleDataCacheById("BAP", id).get("account_name"));

		// data is a JSON array of the rows to delete, each identified by chr_id.
		assertEquals("删除成功", msg(accounts.delAccount(request("data", "[{\"chr_id\":\"" + id + "\"}]", "ele_source", "MA_ELE_ACCOUNT",
			"ele_code", "BAP", "account_type", "11"), null)));
		// Only account 6223 remains under type 11, and the deleted id is gone from the cache.
		assertEquals(1, accounts.getAccountByID(request("id", "11"), null).size());
		assertNull(MADataCache.getMaEleDataCacheById("BAP", id));
	}

	@Test
	public void searchJoinsBankAndAgencyOfTheAccountsYearAndRegion() {
		// Adds bank and agency rows with the same codes under a second year and a second region.
		// If the search joined on code alone, each account would appear more than once, so counts
		// of one show that the joins also match the account's year and region.
		for (String[] k : new String[][] { { "2027", "400011" }, { "2026", "400012" } }) {
			generalDAO.executeBySql("insert into ma_ele_bank (chr_id, chr_code, chr_name, set_year, rg_code) values ('k2', 'B01', '工商银行', ?, ?)", k);
			generalDAO.executeBySql("insert into ma_ele_agency (chr_id, chr_code, chr_name, set_year, rg_code) values ('a2', '4111', '单位一', ?, ?)", k);
		}
		accounts.saveAccount(treasury("6224", "ele_code", "BAP"), null);
		// A type 49 payee account owned by agency 4111 goes to the other source table and element.
		accounts.saveAccount(account("MA_ELE_PAYEE_ACCOUNT", "49 收款账户", "4111 单位一", "7003", "ele_code", "PAYEE_ACCOUNT", "foreign_code", "F3"), null);
		assertEquals(1, accounts.advancedQuery(request("ele_source", "MA_ELE_ACCOUNT", "account_type", "11 零余额账户", "bank_code", "", "owner_code", "",
			"account_no", "6224"), null).size());
		assertEquals(1, accounts.advancedQuery(request("ele_source", "MA_ELE_PAYEE_ACCOUNT", "account_type", "49 收款账户", "bank_code", "",
			"owner_code", "", "account_no", "7003"), null).size());
		// 不限账户类型
		assertEquals(1, accounts.advancedQuery(request("ele_source", "MA_ELE_PAYEE_ACCOUNT", "account_type", "", "bank_code", "", "owner_code", "",
			"account_no", "7003"), null).size());
	}

	@Test
	public void addsChangesAndDeletesPayeeAccount() {
		// Pairs shared by both saves. The second save uses account number 7002 but repeats the
		// other values and is still refused with "账号已存在", so for payee accounts the duplicate
		// check cannot rest on account_no alone.
		String[] add = { "ele_code", "PAYEE_ACCOUNT", "payee_name", "张三", "is_public", "1", "foreign_code", "F1" };
		assertEquals("保存成功", msg(accounts.saveAccount(account("MA_ELE_PAYEE_ACCOUNT", "49 收款账户", "4111 单位一", "7001", add), null)));
		assertEquals("账号已存在", msg(accounts.saveAccount(account("MA_ELE_PAYEE_ACCOUNT", "49 收款账户", "4111 单位一", "7002", add), null)));
		// The query gives only "411" as owner_code, yet it returns the account owned by agency
		// 4111.
		Map row = (Map) accounts.getAccountListByAgency(request("ele_source", "MA_ELE_PAYEE_ACCOUNT", "owner_code", "411", "account_type", "49"), null).get(0);
		assertEquals("4111 单位一", row.get("owner"));
		// For payee accounts chr_code holds the foreign_code rather than the account number.
		assertEquals("F1", row.get("chr_code"));
		String id = (String) row.get("chr_id");
		assertEquals("张三", MADataCache.getMaEleDataCacheById("PAYEE_ACCOUNT", id).get("payee_name"));

		assertEquals("保存成功", msg(accounts.updateAccount(account("MA_ELE_PAYEE_ACCOUNT", "49 收款账户", "4111 单位一", "7001", "ele_code", "PAYEE_ACCOUNT",
			"guid", id, "payee_name", "李四", "is_public", "0", "foreign_code", "F2"), null)));
		row = (Map) accounts.getAccountByID(request("id", "49"), null).get(0);
		assertEquals("李四", row.get("payee_name"));
		// The bank comes back as the bare name here, unlike the code-plus-name form returned for
		// treasury accounts.
		assertEquals("工商银行", row.get("bank"));
		// advancedQuery also filters on payee fields such as payee_name and is_public when they
		// are given.
		assertEquals(1, accounts.advancedQuery(request("ele_source", "MA_ELE_PAYEE_ACCOUNT", "account_type", "49 收款账户", "bank_code", "",
			"owner_code", "4111 单位一", "payee_name", "李四", "is_public", "0"), null).size());

		accounts.delAccount(request("data", "[{\"chr_id\":\"" + id + "\"}]", "ele_source", "MA_ELE_PAYEE_ACCOUNT", "ele_code", "PAYEE_ACCOUNT",
			"account_type", "49"), null);
		// With its only account deleted, the type 49 listing is empty and the cache no longer
		// holds the id.
		assertTrue(accounts.getAccountByID(request("id", "49"), null).isEmpty());
		assertNull(MADataCache.getMaEleDataCacheById("PAYEE_ACCOUNT", id));
	}
}
