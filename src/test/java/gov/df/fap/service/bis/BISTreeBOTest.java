/*
 * Tests the business-unit tree seen by a management branch and the code proposed for a new
 * business unit. setUp seeds three top-level units, one public and two private, and links each
 * private unit to its own branch. para replaces a single configuration row, so each test can
 * switch tree filtering and code rules. treeCodes collects the chr_code of every node the tree
 * returns, in order, for list comparison.
 */
package gov.df.fap.service.bis;

import static org.junit.Assert.assertEquals;
import gov.df.fap.api.dictionary.bis.IBISInterface;
import gov.df.fap.api.dictionary.bis.IBISTreeInterface;
import gov.df.fap.api.dictionary.interfaces.IControlDictionary;
import gov.df.fap.service.support.SpringTestBase;
import gov.df.fap.util.xml.XMLData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class BISTreeBOTest extends SpringTestBase {

	@Autowired
	private IBISTreeInterface bisTree;

	@Autowired
	private IBISInterface bisInterface;

	@Autowired
	private IControlDictionary dictionary;

	@Before
	public void setUp() {
		login("u35", "350000", "2026");
		for (String t : new String[] { "ma_ele_bis", "bis_config_parameter" }) {
			generalDAO.executeBySql("delete from " + t + " where rg_code in ('350000', '350001')");
		}
		// Link rows are removed by id prefix, since this delete does not filter them by region.
		generalDAO.executeBySql("delete from ma_ele_bis_belong where bis_id like 'b35%'");
		defineElement("350000", "BIS", "业务单元", "ma_ele_bis");
		bis("b35p", "00000001", null, 1);
		bis("b35q", "00000002", null, 0);
		bis("b35r", "00000003", null, 0);
		// Private unit b35q belongs to branch mb1 and b35r to branch mb2.
		generalDAO.executeBySql("insert into ma_ele_bis_belong (bis_id, mb_id, year) values ('b35q', 'mb1', 2026), ('b35r', 'mb2', 2026)");
	}

	private void bis(String id, String code, String parent, int publicSign) {
		generalDAO.executeBySql("insert into ma_ele_bis (chr_id, chr_code, chr_name, parent_id, public_sign, set_year, rg_code) values (?, ?, ?, ?, ?, 2026, '350000')",
			new Object[] { id, code, "项目" + code, parent, publicSign });
	}

	private void para(String code, String value) {
		// Deleting before inserting keeps one row per code, so a later para call overwrites the
		// earlier value.
		generalDAO.executeBySql("delete from bis_config_parameter where chr_code = ? and rg_code = '350000'", new Object[] { code });
		generalDAO.executeBySql("insert into bis_config_parameter (chr_code, chr_value, set_year, rg_code) values (?, ?, 2026, '350000')", new Object[] { code, value });
	}

	private List<String> treeCodes(String mbId) throws Exception {
		Map<String, Object> cond = new HashMap<String, Object>();
		cond.put("mb_id", mbId);
		List<String> codes = new ArrayList<String>();
		for (XMLData d : bisTree.getBisTree(cond)) {
			codes.add((String) d.get("chr_code"));
		}
		return codes;
	}

	@Test
	public void publicAndPrivateBisOfTheManageBranch() throws Exception {
		para("bis_mb", "1");
		// With bis_mb set to 1, branch mb1 sees public unit 00000001 and its own 00000002, but not
		// 00000003, which belongs to mb2.
		assertEquals("[00000001, 00000002]", treeCodes("mb1").toString());
		// 不按处室过滤时只有公共业务单元
		para("bis_mb", "0");
		assertEquals("[00000001]", treeCodes("mb1").toString());
	}

	@Test
	public void deletedDisabledAndOtherRegionsPublicBisLeftOut() throws Exception {
		para("bis_mb", "0");
		bis("b35d", "00000005", null, 1);
		bis("b35e", "00000007", null, 1);
		bis("b35f", "00000008", null, 1);
		generalDAO.executeBySql("update ma_ele_bis set is_deleted = 1 where chr_id = 'b35d'");
		generalDAO.executeBySql("update ma_ele_bis set enabled = 0 where chr_id = 'b35e'");
		generalDAO.executeBySql("update ma_ele_bis set rg_code = '350001' where chr_id = 'b35f'");
		// The new public units are deleted, disabled, or moved to another region, and all three
		// are excluded, leaving only 00000001.
		assertEquals("[00000001]", treeCodes("mb1").toString());
	}

	private String nextCode(String parentId) {
		XMLData cur = new XMLData();
		cur.put("chr_name", "新项目");
		cur.put("parent_id", parentId);
		// The generator reads the code parameters and returns the proposed chr_code for a new unit
		// under parentId.
		XMLData r = new BisRuleCode(bisInterface).getBisChrCode(cur, dictionary);
		return (String) r.get("chr_code");
	}

	@Test
	public void nextCodeByCodeModeAndSubCodeRule() {
		// Traced for parent b35p (code 00000001): mode 0 and sub-rule 1 both give 00000004, one
		// past the highest top-level code, and sub-rule 0 gives 00000001. Sub-rule 2 appends a
		// three-digit suffix, giving 001 and then 002 once 00000001001 exists.
		para("bis_codemode", "0");
		assertEquals("00000004", nextCode("b35p"));
		para("bis_codemode", "1");
		para("bis_subcoderule", "0");
		assertEquals("00000001", nextCode("b35p"));
		para("bis_subcoderule", "1");
		assertEquals("00000004", nextCode("b35p"));
		para("bis_subcoderule", "2");
		assertEquals("00000001001", nextCode("b35p"));
		bis("b35s", "00000001001", "b35p", 0);
		assertEquals("00000001002", nextCode("b35p"));
		// 没有名称时不继续
		assertEquals("0", new BisRuleCode(bisInterface).getBisChrCode(new XMLData(), dictionary).get("isContinue"));
	}
}
