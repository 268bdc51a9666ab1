/*
 * Builds the chart-of-accounts fixture shared by the genCCID and gl tests. Each call first deletes
 * region 390000 rows and the CCID rows of COAs 3901 to 3903, then inserts elements, their values,
 * one user, three COAs and their element details.
 */
package gov.df.fap.service.gl;

import gov.df.fap.service.util.dao.GeneralDAO;

/**
 * 区划 390000 (2026 年度) 的科目体系: 3901 (单位、经济分类), 3902 (单位、经济分类按级次模糊匹配), 3903 (单位);
 * 单位 a391 (301)、a392 (302), 经济分类 e391 (302) 及其下级 e392 (30201)
 */
public class CoaTestData {

	/**
	 * Callers run this in setUp, and because it deletes before inserting it can run before every
	 * test.
	 */
	public static void create(GeneralDAO dao) {
		for (String t : new String[] { "gl_coa", "gl_coa_detail", "sys_element", "ma_ele_agency", "ma_ele_expeco", "sys_user" }) {
			dao.executeBySql("delete from " + t + " where rg_code = '390000'");
		}
		// CCID and translation rows are cleared by coa_id pattern, since these deletes do not
		// filter on rg_code. The pattern '390_' matches 390 followed by exactly one character.
		dao.executeBySql("delete from gl_ccids where coa_id like '390_'");
		dao.executeBySql("delete from gl_ccid_trans where coa_id like '390_'");
		dao.executeBySql("insert into sys_element (chr_id, ele_code, ele_name, ele_source, set_year, rg_code) values"
			+ " ('e39a', 'AGENCY', '单位', 'ma_ele_agency', 2026, '390000'), ('e39e', 'EXPECO', '经济分类', 'ma_ele_expeco', 2026, '390000')");
		dao.executeBySql("insert into ma_ele_agency (chr_id, chr_code, chr_name, parent_id, set_year, rg_code) values"
			+ " ('a391', '301', '单位一', '', 2026, '390000'), ('a392', '302', '单位二', '', 2026, '390000')");
		dao.executeBySql("insert into ma_ele_expeco (chr_id, chr_code, chr_name, parent_id, set_year, rg_code) values"
			+ " ('e391', '302', '商品和服务支出', '', 2026, '390000'), ('e392', '30201', '办公费', 'e391', 2026, '390000')");
		dao.executeBySql("insert into sys_user (user_id, user_code, user_name, set_year, rg_code) values ('u39', '039', '张三', 2026, '390000')");
		dao.executeBySql("insert into gl_coa (coa_id, coa_code, coa_name, create_user, latest_op_user, set_year, rg_code) values"
			+ " ('3901', '01', '指标', 'u39', 'u39', 2026, '390000'), ('3902', '02', '支付', 'u39', 'u39', 2026, '390000'),"
			+ " ('3903', '03', '单位', 'u39', 'u39', 2026, '390000')");
		// Detail d4 gives 3902's EXPECO a level of -2 while every other detail uses 0. The tests
		// rely on that difference for upper-level matching.
		dao.executeBySql("insert into gl_coa_detail (coa_detail_id, coa_id, ele_code, level_num, set_year, rg_code) values"
			+ " ('d1', '3901', 'AGENCY', 0, 2026, '390000'), ('d2', '3901', 'EXPECO', 0, 2026, '390000'), ('d3', '3902', 'AGENCY', 0, 2026, '390000'),"
			+ " ('d4', '3902', 'EXPECO', -2, 2026, '390000'), ('d5', '3903', 'AGENCY', 0, 2026, '390000')");
	}
}
