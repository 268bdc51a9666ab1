package gov.df.fap.service.support;

import gov.df.fap.service.util.dao.GeneralDAO;
import gov.df.fap.service.util.sessionmanager.SessionUtil;

import java.util.HashMap;
import java.util.Map;

import org.junit.runner.RunWith;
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
		SessionUtil.getUserInfoContext().setContext(ctx);
	}
}
