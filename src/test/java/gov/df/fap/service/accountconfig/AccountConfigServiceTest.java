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

/**
 * 区划 400011: 账户类型 11 (财政, MA_ELE_ACCOUNT, 要素 BAP) 与 49 (单位, MA_ELE_PAYEE_ACCOUNT), 银行 B01, 单位 4111
 */
public class AccountConfigServiceTest extends SpringTestBase {

	@Autowired
	private IAccountConfig accounts;

	@Before
	public void setUp() {
		generalDAO.executeBySql("delete from ma_ele_account_type where chr_code in ('1', '11', '49')");
		for (String t : new String[] { "ma_ele_account", "ma_ele_payee_account", "ma_ele_bank", "ma_ele_agency" }) {
			generalDAO.executeBySql("delete from " + t + " where rg_code = '400011'");
		}
		generalDAO.executeBySql("insert into ma_ele_account_type (chr_id, chr_code, chr_name, parent_id, owner_type_id, ele_source, ele_code) values"
			+ " ('t1', '1', '账户', null, 'cz', null, null), ('t11', '11', '零余额账户', 't1', 'cz', 'MA_ELE_ACCOUNT', 'BAP'),"
			+ " ('t49', '49', '收款账户', 't1', 'dw', 'MA_ELE_PAYEE_ACCOUNT', 'PAYEE_ACCOUNT')");
		generalDAO.executeBySql("insert into ma_ele_bank (chr_id, chr_code, chr_name, enabled, set_year, rg_code) values ('k1', 'B01', '工商银行', 1, 2026, '400011')");
		generalDAO.executeBySql("insert into ma_ele_agency (chr_id, chr_code, chr_name, enabled, set_year, rg_code) values ('a1', '4111', '单位一', 1, 2026, '400011')");
		login("u411", "400011", "2026");
	}

	private static String msg(List result) {
		return (String) ((Map) result.get(0)).get("msg");
	}

	private static String[] base(String source, String type, String owner, String accountNo) {
		return new String[] { "ele_source", source, "account_type", type, "bank_code", "B01 工商银行", "bank_id", "k1", "owner_code", owner,
			"account_no", accountNo, "isDefault", "1", "enabled", "1", "start_date", "2026-01-01", "end_date", "", "remark", "" };
	}

	private static String[] with(String[] a, String... b) {
		String[] r = new String[a.length + b.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	@Test
	public void readsTypesBanksAndAgencies() {
		List types = accounts.getAccountType(request("param", "11#49"), null);
		assertEquals(2, types.size());
		assertEquals("11 零余额账户", ((Map) types.get(0)).get("chr_name"));
		assertEquals("1 账户", ((Map) accounts.getParentAccountTypeByID(request("id", "49"), null).get(0)).get("name"));
		assertEquals("MA_ELE_PAYEE_ACCOUNT", ((Map) accounts.getEleSource(request("type", "49"), null).get(0)).get("ele_source"));
		assertEquals("B01 工商银行", ((Map) accounts.getBankList(request(), null).get(0)).get("chr_name"));
		assertEquals("4111 单位一", ((Map) accounts.getAgencyList(request(), null).get(0)).get("chr_name"));
		try {
			accounts.getAccountListByAgency(request("ele_source", "sys_usermanage", "owner_code", "4", "account_type", "11"), null);
			fail("不是账户类型登记的来源表");
		} catch (IllegalArgumentException e) {
		}
	}

	@Test
	public void addsChangesAndDeletesTreasuryAccount() {
		String[] add = with(base("MA_ELE_ACCOUNT", "11 零余额账户", "000 财政", "6222"), "ele_code", "BAP", "code", "", "account_name", "零余额");
		assertEquals("保存成功", msg(accounts.saveAccount(request(add), null)));
		assertEquals("账号已存在", msg(accounts.saveAccount(request(add), null)));
		List list = accounts.getAccountByID(request("id", "11"), null);
		assertEquals(1, list.size());
		Map row = (Map) list.get(0);
		assertEquals("000 财政", row.get("owner"));
		assertEquals("B01 工商银行", row.get("bank"));
		String id = (String) row.get("chr_id");
		assertEquals("6222", MADataCache.getMaEleDataCacheById("BAP", id).get("chr_code"));

		accounts.saveAccount(request(with(base("MA_ELE_ACCOUNT", "11 零余额账户", "000 财政", "6223"), "ele_code", "BAP", "code", "", "account_name", "另一")), null);
		String[] upd = with(base("MA_ELE_ACCOUNT", "11 零余额账户", "000 财政", "6222"), "ele_code", "BAP", "guid", id, "account_name", "改名");
		assertEquals("编码已存在", msg(accounts.updateAccount(request(with(upd, "code", "6223")), null)));
		assertEquals("保存成功", msg(accounts.updateAccount(request(with(upd, "code", "")), null)));
		list = accounts.advancedQuery(request("ele_source", "MA_ELE_ACCOUNT", "account_type", "11 零余额账户", "bank_code", "B01 工商银行",
			"owner_code", "", "account_no", "6222", "code", "", "account_name", "改名"), null);
		assertEquals(1, list.size());
		assertEquals("改名", MADataCache.getMaEleDataCacheById("BAP", id).get("account_name"));

		assertEquals("删除成功", msg(accounts.delAccount(request("data", "[{\"chr_id\":\"" + id + "\"}]", "ele_source", "MA_ELE_ACCOUNT",
			"ele_code", "BAP", "account_type", "11"), null)));
		assertEquals(1, accounts.getAccountByID(request("id", "11"), null).size());
		assertNull(MADataCache.getMaEleDataCacheById("BAP", id));
	}

	@Test
	public void addsChangesAndDeletesPayeeAccount() {
		String[] add = with(base("MA_ELE_PAYEE_ACCOUNT", "49 收款账户", "4111 单位一", "7001"), "ele_code", "PAYEE_ACCOUNT", "payee_name", "张三",
			"is_public", "1", "foreign_code", "F1");
		assertEquals("保存成功", msg(accounts.saveAccount(request(add), null)));
		assertEquals("账号已存在", msg(accounts.saveAccount(request(add), null)));
		List list = accounts.getAccountListByAgency(request("ele_source", "MA_ELE_PAYEE_ACCOUNT", "owner_code", "411", "account_type", "49"), null);
		assertEquals(1, list.size());
		Map row = (Map) list.get(0);
		assertEquals("4111 单位一", row.get("owner"));
		assertEquals("F1", row.get("chr_code"));
		String id = (String) row.get("chr_id");
		assertEquals("张三", MADataCache.getMaEleDataCacheById("PAYEE_ACCOUNT", id).get("payee_name"));

		String[] upd = with(base("MA_ELE_PAYEE_ACCOUNT", "49 收款账户", "4111 单位一", "7001"), "ele_code", "PAYEE_ACCOUNT", "guid", id,
			"payee_name", "李四", "is_public", "0", "foreign_code", "F2");
		assertEquals("保存成功", msg(accounts.updateAccount(request(upd), null)));
		row = (Map) accounts.getAccountByID(request("id", "49"), null).get(0);
		assertEquals("李四", row.get("payee_name"));
		assertEquals("工商银行", row.get("bank"));
		assertEquals(1, accounts.advancedQuery(request("ele_source", "MA_ELE_PAYEE_ACCOUNT", "account_type", "49 收款账户", "bank_code", "",
			"owner_code", "4111 单位一", "payee_name", "李四", "is_public", "0"), null).size());

		accounts.delAccount(request("data", "[{\"chr_id\":\"" + id + "\"}]", "ele_source", "MA_ELE_PAYEE_ACCOUNT", "ele_code", "PAYEE_ACCOUNT",
			"account_type", "49"), null);
		assertTrue(accounts.getAccountByID(request("id", "49"), null).isEmpty());
		assertNull(MADataCache.getMaEleDataCacheById("PAYEE_ACCOUNT", id));
	}
}
