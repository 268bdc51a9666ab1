/*
 * Base for the integration tests. It runs JUnit with the Spring context built by WebContextLoader
 * and injects the shared GeneralDAO. It also provides helpers that set the session user context
 * and define elements in sys_element. Subclasses call login before any service that reads the
 * region or year from SessionUtil.
 */
package gov.df.fap.service.support;

import gov.df.fap.service.util.dao.GeneralDAO;
import gov.df.fap.service.util.sessionmanager.SessionUtil;

import java.util.HashMap;
import java.util.Map;

import org.junit.runner.RunWith;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * 测试基类: 载入 Web 应用同一份 Spring 配置, 并像 DfCommonFilter 那样设置用户上下文
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:applicationContext.xml", loader = WebContextLoader.class)
public abstract class SpringTestBase {

	@Autowired
	protected GeneralDAO generalDAO;

	protected void login(String userId, String rgCode, String setYear) {
		Map ctx = new HashMap();
		ctx.put("user_id", userId);
		ctx.put("rg_code", rgCode);
		ctx.put("set_year", setYear);
		// The map replaces the session context, so region and year take effect for every later
		// SessionUtil call until the next login.
		SessionUtil.getUserInfoContext().setContext(ctx);
	}

	/** 带参数 (名, 值, 名, 值 ...) 的请求 */
	protected static MockHttpServletRequest request(String... params) {
		MockHttpServletRequest req = new MockHttpServletRequest();
		// Arguments are read as name/value pairs. An odd count fails on params[i + 1], and
		// setParameter keeps only the last value given for a repeated name.
		for (int i = 0; i < params.length; i += 2) {
			req.setParameter(params[i], params[i + 1]);
		}
		return req;
	}

	/** 在 sys_element 中定义要素 (2026 年度), 要素值在 eleSource 表中; 先删去该区划原有的定义 */
	protected void defineElement(String rgCode, String eleCode, String eleName, String eleSource) {
		// Deleting first lets reruns avoid a second row. The chr_id is the region plus the code,
		// for example "320000AGENCY".
		generalDAO.executeBySql("delete from sys_element where rg_code = ? and ele_code = ?", new Object[] { rgCode, eleCode });
		generalDAO.executeBySql("insert into sys_element (chr_id, ele_code, ele_name, ele_source, enabled, set_year, rg_code) values (?, ?, ?, ?, 1, 2026, ?)",
			new Object[] { rgCode + eleCode, eleCode, eleName, eleSource, rgCode });
	}
}
