/*
 * Tests copying one region's configuration to a new region. RegionService.copyRegionConfig checks
 * each copy request and records the target's data source in yy-datasource.xml, and the region-copy
 * service's insertRgInfo builds a whole region from a template, with writeDataSourceXml recording
 * it afterwards. prepareXml writes a yy-datasource.xml at the test classpath root from the copy
 * beside RegionService with an entry for the template region added, and restoreXml puts back the
 * former file or deletes it, so each test starts from that same file. Regions are ele_region rows
 * made by region and newRegion, with is_valid 1 for enabled ones.
 */
package gov.df.fap.service.region;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import gov.df.fap.api.region.IRegionService;
import gov.df.fap.api.regionconfig.IBisConfigCopy;
import gov.df.fap.api.regionconfig.ICopyUser;
import gov.df.fap.api.regionconfig.IRegionConfigCopyExecutor;
import gov.df.fap.api.regionconfig.IRegionConfigCopyManager;
import gov.df.fap.api.regionconfig.IRegionCopy;
import gov.df.fap.api.workflow.activiti.design.IActivitiInit;
import gov.df.fap.bean.region.RgCopyInfo;
import gov.df.fap.service.support.SpringTestBase;
import gov.df.fap.service.util.datasource.MultiDataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.activiti.engine.RepositoryService;
import org.activiti.engine.repository.Model;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * 区划复制: 复制请求的校验与数据源登记 (RegionService), 由模板区划整体创建新区划 (IRegionCopyImplBO)
 */
public class RegionCopyTest extends SpringTestBase {

	/**
	 * Template source region; prepareXml registers its data source for year 2026.
	 */
	private static final String TPL = "870000";

	@Autowired
	private IRegionService regionService;
	@Autowired
	private IRegionCopy regionCopy;
	@Autowired
	private IActivitiInit activitiInit;
	@Autowired
	private MultiDataSource multiDataSource;
	@Autowired
	private IRegionConfigCopyManager copyManager;
	@Autowired
	private ICopyUser copyUser;
	@Autowired
	private IBisConfigCopy bisCopy;
	@Autowired
	@Qualifier("dataSource")
	private DataSource dataSource;

	/** 代码读写的 yy-datasource.xml (类路径根下) 与其原内容 */
	private File xml;
	/**
	 * Null when no file existed before the test, which tells restoreXml to delete the file instead
	 * of rewriting it.
	 */
	private byte[] saved;

	@Before
	public void prepareXml() throws Exception {
		// The classpath root directory comes from the path of the empty-named resource.
		xml = new File(Thread.currentThread().getContextClassLoader().getResource("").getPath(), "yy-datasource.xml");
		saved = xml.exists() ? Files.readAllBytes(xml.toPath()) : null;
		// The starting text is taken from the file beside the loaded RegionService class, not from
		// the one at the classpath root.
		File classes = new File(RegionService.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		String text = new String(Files.readAllBytes(new File(classes, "yy-datasource.xml").toPath()), "UTF-8");
		// 模板区划也登记了数据源
		Files.write(xml.toPath(), text.replace("<map>", "<map><entry key=\"" + TPL + "#2026\"><ref bean=\"dataSource\" /></entry>").getBytes("UTF-8"));
		login("rc_admin", "000000", "2026");
	}

	@After
	public void restoreXml() throws Exception {
		if (saved == null) {
			xml.delete();
		} else {
			Files.write(xml.toPath(), saved);
		}
	}

	@Test
	public void copyRequestsAreCheckedAndTheTargetRecorded() throws Exception {
		region(TPL, 1);
		region("870009", 1);
		String des = newRegion();
		// Each call returns one text: the first failed check's message, or an empty string on
		// success.
		assertEquals("区划复制列表不能为空", regionService.copyRegionConfig(new ArrayList<RgCopyInfo>()));
		assertEquals("来源区划不能为空", copy("", des));
		assertEquals("目标区划不能为空", copy(TPL, ""));
		assertEquals("来源区划[870000]和目标区划不能相同", copy(TPL, TPL));
		assertEquals("来源区划[870008]必须是已启用状态", copy("870008", des));
		// 已启用但 yy-datasource.xml 中没有数据源
		assertEquals("来源区划[870009]必须是已启用状态", copy("870009", des));
		assertEquals("目标区划[870009]必须是未启用状态", copy(TPL, "870009"));
		assertEquals("", copy(TPL, des));
		// Whitespace is allowed between the tags because the file is written back by the code; the
		// template entry must survive that rewrite.
		assertTrue(xmlText().matches("(?s).*<entry key=\"" + des + "#2026\">\\s*<ref bean=\"dataSource\"/>\\s*</entry>.*"));
		assertTrue(xmlText().contains("<entry key=\"" + TPL + "#2026\">"));
	}

	@Test
	public void aNewRegionIsRefusedWithBusinessDataOrWithoutTemplateSource() {
		String des = newRegion();
		// A single gl_ccids row for the target region is enough to count as business data.
		generalDAO.executeBySql("insert into gl_ccids (ccid, rg_code, set_year) values ('1', ?, 2026)", new Object[] { des });
		assertEquals("新创建区划已经存在业务数据，不能重新创建！", regionCopy.insertRgInfo(info("870007", des)).get("checkReg"));
		// 870007 has no entry in the file, so even a fresh target is refused with the
		// missing-data-source message.
		assertEquals("yy-datasource.xml中不存在870007#2026的数据源，请检查！", regionCopy.insertRgInfo(info("870007", newRegion())).get("checkReg"));
	}

	@Test
	public void aTemplateRegionIsCopiedWhole() throws Exception {
		// Clears template rows left by earlier runs from each table the whole-region copy reads.
		for (String t : Arrays.asList("sys_role", "sys_rule", "sys_usermanage", "sys_user_region", "sys_user_role_rule", "sys_user_rule", "ma_ele_bis",
			"sys_wf_flows", "sys_userpara")) {
			generalDAO.executeBySql("delete from " + t + " where rg_code = ?", new Object[] { TPL });
		}
		// The template data source is registered in the live map as well as in the file.
		multiDataSource.getDataSources().put(TPL + "#2026", dataSource);
		String des = newRegion();
		// 模板: 角色 001, 规则, 管理员 870000999 (有角色规则), 预算项目, 当前区划参数, 流程
		generalDAO.executeBySql("insert into sys_role (role_id, role_code, role_name, rg_code, set_year) values ('rc_role', '001', '管理员', ?, 2026)", new Object[] { TPL });
		generalDAO.executeBySql("insert into sys_rule (rule_id, rule_code, rule_name, rg_code, set_year) values (87, 'R87', '全部', ?, 2026)", new Object[] { TPL });
		generalDAO.executeBySql("insert into sys_usermanage (user_id, user_code, user_name, password, set_year, rg_code) values ('rc_user', '870000999', '模板管理员', 'x', 2026, ?)",
			new Object[] { TPL });
		generalDAO.executeBySql("insert into sys_user_region (user_id, rg_code) values ('rc_user', ?)", new Object[] { TPL });
		generalDAO.executeBySql("insert into sys_user_role_rule (user_id, role_id, rule_id, rg_code, set_year) values ('rc_user', 'rc_role', '87', ?, 2026)", new Object[] { TPL });
		generalDAO.executeBySql("insert into sys_user_rule (user_id, rule_id, rg_code, set_year) values ('rc_user', '87', ?, 2026)", new Object[] { TPL });
		generalDAO.executeBySql("insert into ma_ele_bis (chr_id, chr_code, chr_name, set_year, rg_code) values ('rc_bis', '001', '项目', 2026, ?)", new Object[] { TPL });
		generalDAO.executeBySql("insert into sys_userpara (chr_id, chr_code, chr_value, rg_code, set_year) values ('rc_p', 'App_Curr_Region', ?, ?, 2026)", new Object[] { TPL, TPL });
		generalDAO.executeBySql("insert into sys_wf_flows (wf_id, wf_code, wf_name, set_year, rg_code) values (seq_sys_wf_id.nextval, 'RCWF', '复制流程', 2026, ?)", new Object[] { TPL });
		// Activiti model keyed RCWF under the template tenant; its editor source has one
		// ApproveUserTask, and the copy must give the target's flow one sys_wf_nodes row and a
		// model under the target tenant.
		RepositoryService repository = activitiInit.getRepositoryService();
		Model model = repository.newModel();
		model.setKey("RCWF");
		model.setTenantId(TPL);
		repository.saveModel(model);
		repository.addModelEditorSource(model.getId(), ("{\"resourceId\":\"canvas\",\"properties\":{\"process_id\":\"RCWF\",\"processname\":\"复制流程\"},"
			+ "\"childShapes\":[{\"resourceId\":\"t1\",\"stencil\":{\"id\":\"ApproveUserTask\"},\"properties\":{\"overrideid\":\"ApproveUserTask1\",\"name\":\"审核\"}}]}")
			.getBytes("UTF-8"));

		RgCopyInfo info = info(TPL, des);
		// With datasource cleared, insertRgInfo fills it in, and the assertion below expects
		// dataSource.
		info.setDatasource(null);
		Map<String, Object> result = regionCopy.insertRgInfo(info);
		assertEquals("success", result.get("checkReg"));
		assertEquals("dataSource", info.getDatasource());
		assertEquals("success", regionCopy.writeDataSourceXml(info).get("reg"));

		// value asserts exactly one row, so each lookup also checks that nothing was copied twice.
		String roleId = value("select role_id v from sys_role where rg_code = ? and role_code = '001'", des);
		String ruleId = value("select rule_id v from sys_rule where rg_code = ? and rule_code = 'R87'", des);
		assertEquals("1", value("select count(*) v from ma_ele_bis where rg_code = ? and chr_code = '001' and set_year = 2026", des));
		// The new admin's code is the target code followed by 999, with the request's password pw
		// and the name 系统管理员.
		String userId = value("select user_id v from sys_usermanage where user_code = ? and password = 'pw' and user_name = '系统管理员'", des + "999");
		assertEquals("1", value("select count(*) v from sys_user_region where rg_code = ? and user_id = '" + userId + "'", des));
		// The admin's role and rule must be the target's own copies, found by code above, not the
		// template's rc_role and 87.
		assertEquals(roleId + "/" + ruleId, value("select concat(role_id, '/', rule_id) v from sys_user_role_rule where rg_code = ? and user_id = '" + userId + "'", des));
		assertEquals(ruleId, value("select rule_id v from sys_user_rule where rg_code = ? and user_id = '" + userId + "'", des));
		assertEquals(roleId, value("select role_id v from ap_role_page where rg_code = ? and page_id = 'HOME_PAGE_MENU_YWPZ'", des));
		assertEquals("1", value("select count(*) v from sys_wf_nodes n join sys_wf_flows f on f.wf_id = n.wf_id where f.rg_code = ? and f.wf_code = 'RCWF'", des));
		assertEquals(1, repository.createModelQuery().modelKey("RCWF").modelTenantId(des).count());
		assertEquals("1", value("select is_valid v from ele_region where chr_code = ?", des));
		// The copied parameter is keyed ACP followed by the target code and holds the target code
		// as its value.
		assertEquals(des, value("select chr_value v from sys_userpara where rg_code = ? and chr_code = 'ACP" + des + "'", des));
		assertTrue(multiDataSource.getDataSources().containsKey(des + "#2026"));
		assertTrue(xmlText().matches("(?s).*<entry key=\"" + des + "#2026\">\\s*<ref bean=\"dataSource\"/>\\s*</entry>.*"));
	}

	@Test
	public void aFailedCopyIsReportedAndNotRecorded() throws Exception {
		region(TPL, 1);
		final String bad = newRegion();
		String good = newRegion();
		// Executor that fails only for the target bad; copyRegionConfig must still copy good,
		// report both in one message and write only good to the file.
		IRegionConfigCopyExecutor failing = new IRegionConfigCopyExecutor() {
			public int getPriority() {
				return 0;
			}
			public String[] getAppInfo() {
				return new String[] { "T24" };
			}
			public void copyConfig(RgCopyInfo info) throws Exception {
				if (bad.equals(info.getDesRgCode())) {
					throw new Exception("T24");
				}
			}
			public void afterPropertiesSet() {
			}
		};
		copyManager.addRegionConfigCopyExecutor(failing);
		try {
			String result = regionService.copyRegionConfig(Arrays.asList(info(TPL, bad), info(TPL, good)));
			assertTrue(result, result.startsWith("复制区划失败： [\"T24\"]\n[\"T24\"]复制区划成功！"));
		} finally {
			((List) ((List) ReflectionTestUtils.getField(copyManager, "executorQueues")).get(0)).remove(failing);
		}
		assertFalse(xmlText().contains(bad + "#2026"));
		assertTrue(xmlText().contains(good + "#2026"));
	}

	@Test
	public void aMalformedDataSourceFileIsReportedAndKept() throws Exception {
		region(TPL, 1);
		// With a malformed file, both the request path and writeDataSourceXml must throw
		// IllegalStateException and leave the file as it was.
		Files.write(xml.toPath(), "<beans><bean>".getBytes("UTF-8"));
		try {
			copy(TPL, newRegion());
			fail();
		} catch (IllegalStateException e) {
		}
		try {
			regionCopy.writeDataSourceXml(info(TPL, newRegion()));
			fail();
		} catch (IllegalStateException e) {
		}
		assertTrue(xmlText().startsWith("<beans><bean>"));
	}

	@Test
	public void theAdminIsCreatedInTheCopyYearWithItsHomePage() {
		String src = "870024", des = newRegion();
		for (String t : Arrays.asList("sys_usermanage", "sys_user_region")) {
			generalDAO.executeBySql("delete from " + t + " where rg_code = ?", new Object[] { src });
		}
		// 来源管理员无角色规则与个人规则
		generalDAO.executeBySql("insert into sys_usermanage (user_id, user_code, user_name, set_year, rg_code) values ('rc24_user', '870024999', 'x', 2027, ?)", new Object[] { src });
		generalDAO.executeBySql("insert into sys_user_region (user_id, rg_code) values ('rc24_user', ?)", new Object[] { src });
		generalDAO.executeBySql("insert into sys_role (role_id, role_code, role_name, rg_code, set_year) values ('rc24_role', '001', 'x', ?, 2027)", new Object[] { des });
		RgCopyInfo info = info(src, des);
		info.setSet_year("2027");
		copyUser.createRGManager(info);
		assertEquals("2027", value("select set_year v from sys_usermanage where user_code = ?", des + "999"));
		assertEquals("rc24_role", value("select role_id v from ap_role_page where rg_code = ? and set_year = 2027", des));
	}

	@Test
	public void bisBelongingsFollowTheTargetRegionAndYear() {
		String src = "870024", des = newRegion();
		// Each element table gets rc24_a in the source for 2026 and rc24_b in the target for 2027
		// with the same code 24; the copied belonging must point to rc24_b in all three columns.
		generalDAO.executeBySql("delete from ma_ele_bis where chr_id = 'rc24_bis'");
		generalDAO.executeBySql("delete from ma_ele_bis_belong where bis_id = 'rc24_bis'");
		generalDAO.executeBySql("insert into ma_ele_bis (chr_id, chr_code, chr_name, set_year, rg_code) values ('rc24_bis', '001', 'x', 2026, ?)", new Object[] { src });
		generalDAO.executeBySql("insert into ma_ele_bis_belong (bis_id, mb_id, en_id, bi_id, year) values ('rc24_bis', 'rc24_a', 'rc24_a', 'rc24_a', 2026)");
		for (String t : Arrays.asList("ele_manage_branch", "ma_ele_agency", "ele_budget_item")) {
			generalDAO.executeBySql("delete from " + t + " where chr_id like 'rc24%'");
			generalDAO.executeBySql("insert into " + t + " (chr_id, chr_code, set_year, rg_code) values ('rc24_a', '24', 2026, ?), ('rc24_b', '24', 2027, ?)", new Object[] { src, des });
		}
		bisCopy.copyConfig(2026, 2027, src, des);
		assertEquals("rc24_b/rc24_b/rc24_b", value("select concat(mb_id, '/', en_id, '/', bi_id) v from ma_ele_bis_belong where year = 2027 and bis_id in "
			+ "(select chr_id from ma_ele_bis where rg_code = ? and set_year = 2027)", des));
		// 上次中断留下的临时表: 复制失败要报出
		generalDAO.executeBySql("create table bis_belong_bgcopy (x int)");
		try {
			bisCopy.copyConfig(2026, 2027, src, newRegion());
			fail();
		} catch (RuntimeException e) {
		}
	}

	private String copy(String src, String des) {
		return regionService.copyRegionConfig(Arrays.asList(info(src, des)));
	}

	/**
	 * Every request copies year 2026 to 2026 with password pw and data source bean dataSource;
	 * tests change single fields where needed.
	 */
	private static RgCopyInfo info(String src, String des) {
		RgCopyInfo info = new RgCopyInfo();
		info.setSrcRgCode(src);
		info.setDesRgCode(des);
		info.setSrcYear(2026);
		info.setDesYear(2026);
		info.setSet_year("2026");
		info.setDesDefPassword("pw");
		info.setDatasource("dataSource");
		return info;
	}

	/** 未启用的新区划 */
	private String newRegion() {
		// 86 followed by four digits: nanoTime % 10000 + 10000 with the first digit cut, e.g.
		// 1234567 gives 4567, 14567, then 864567.
		String rg = "86" + String.valueOf(System.nanoTime() % 10000 + 10000).substring(1);
		region(rg, 0);
		return rg;
	}

	private void region(String rg, int valid) {
		// Deletes first so a rerun or a repeated code leaves a single row; set_year is always
		// '2026'.
		generalDAO.executeBySql("delete from ele_region where chr_code = ?", new Object[] { rg });
		generalDAO.executeBySql("insert into ele_region (chr_id, chr_code, chr_name, is_valid, enabled, is_deleted, set_year) values (?, ?, ?, ?, 1, 0, '2026')",
			new Object[] { rg, rg, "区划" + rg, Integer.valueOf(valid) });
	}

	/**
	 * Runs a query with one bound value and asserts exactly one row, using the SQL as the failure
	 * message, then returns column v as a String.
	 */
	private String value(String sql, String rg) {
		List rows = generalDAO.findBySql(sql, new Object[] { rg });
		assertEquals(sql, 1, rows.size());
		return (String) ((Map) rows.get(0)).get("v");
	}

	private String xmlText() throws Exception {
		return new String(Files.readAllBytes(xml.toPath()), "UTF-8");
	}
}
