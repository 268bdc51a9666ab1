/*
 * Tests reading and updating the logged-in user's telephone and address through the user info
 * config service. It shows that the update applies only to the row of the current set year.
 */
package gov.df.fap.service.userinfoConfig;

import static org.junit.Assert.assertEquals;
import gov.df.fap.api.userinfoConfig.IUserinfoConfigService;
import gov.df.fap.service.support.SpringTestBase;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletRequest;

public class UserinfoConfigServiceTest extends SpringTestBase {

	@Autowired
	private IUserinfoConfigService userinfoConfig;

	/**
	 * Fetches the user info rows for the session user and asserts there is exactly one, so a year
	 * filter is required when two years exist.
	 */
	private Map own() {
		List rows = (List) userinfoConfig.userinfo(null, null).get("userinfo");
		assertEquals(1, rows.size());
		return (Map) rows.get(0);
	}

	@Test
	public void readsAndUpdatesOwnTelephoneAndAddress() {
		login("u58", "510000", "2034");
		generalDAO.executeBySql("delete from sys_usermanage where user_id = 'u58'");
		generalDAO.executeBySql("insert into sys_usermanage (user_id, set_year, user_code, user_name, telephone, address) values ('u58', 2034, '058', '张三', '110', '旧址')");
		// A second row for the same user in 2035 gives the year check below something to compare
		// against.
		generalDAO.executeBySql("insert into sys_usermanage (user_id, set_year, user_code, user_name, telephone, address) values ('u58', 2035, '058', '张三', '110', '旧址')");
		assertEquals("110", own().get("telephone"));

		MockHttpServletRequest req = new MockHttpServletRequest();
		req.addParameter("telephone", "13800000000");
		req.addParameter("address", "新址");
		// The new values come only from request parameters, and success is reported as flag "1".
		assertEquals("1", userinfoConfig.upuserinfo(req, null).get("flag"));
		assertEquals("13800000000", own().get("telephone"));
		assertEquals("新址", own().get("address"));
		// 其他年度不变
		login("u58", "510000", "2035");
		assertEquals("旧址", own().get("address"));
	}
}
