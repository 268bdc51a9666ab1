/*
 * Tests data-source configuration. It saves a JSON array of connection rows, reads them back as a
 * list and a tree, links a data source to applications, deletes a source and tests a connection.
 * The connection test makes two checks. First, with nothing listening on the port, the result is
 * "测试失败". Second, a proxy JDBC driver registered with DriverManager captures the URL the service
 * builds.
 */
package gov.df.fap.service.datasourceconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import gov.df.fap.api.datasourceconfig.IDatasourceConfig;
import gov.df.fap.service.support.SpringTestBase;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.sql.Driver;
import java.sql.DriverManager;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletRequest;

public class DataSourceConfigServiceTest extends SpringTestBase {

	@Autowired
	private IDatasourceConfig datasourceConfig;

	private MockHttpServletRequest req(String name, String value) {
		MockHttpServletRequest req = new MockHttpServletRequest();
		req.addParameter(name, value);
		return req;
	}

	private List data(Map m) {
		return (List) m.get("data");
	}

	@Test
	public void savesReadsAndDeletesDataSourcesAndRelations() {
		// Template with three slots: username, name and one optional extra field. The first row
		// gets a fixed guid ds1 and the second gets none.
		String ds = "{\"tablespace\":\"TS\",\"type\":\"oracle\",\"ip\":\"localhost\",\"port\":\"1521\",\"sid\":\"orcl\",\"username\":\"%s\","
			+ "\"passwd\":\"p\",\"updatetime\":\"2026-01-01\",\"name\":\"%s\"%s}";
		String rows = "[" + String.format(ds, "u1", "jndi1", ",\"guid\":\"ds1\"") + "," + String.format(ds, "u2", "jndi2", "") + "]";
		assertEquals("保存成功", datasourceConfig.saveDatasourceConfig(req("datasouceconfig", rows), null).get("msg"));
		assertEquals(2, data(datasourceConfig.initDatasourceConfig(null, null)).size());
		// The name field is stored in column jndiname and the type field in databasetype.
		Map first = (Map) generalDAO.findBySql("select * from sys_appdatasource where guid = 'ds1'").get(0);
		assertEquals("jndi1", first.get("jndiname"));
		assertEquals("oracle", first.get("databasetype"));
		// Tree node names combine the jndi name and the username.
		assertTrue(data(datasourceConfig.getDataSourceTree(null, null)).toString().contains("name=jndi1 u1"));

		generalDAO.executeBySql("delete from sys_app where sys_id = 'T63'");
		generalDAO.executeBySql("insert into sys_app (sys_guid, sys_id, sys_name) values ('g63', 'T63', '数据源系统')");
		assertTrue(data(datasourceConfig.getAppData(null, null)).toString().contains("name=T63 数据源系统"));

		// apps joins application guids with '#'. Saving again with only g63 replaces the earlier
		// set, leaving one relation.
		assertEquals("保存成功", datasourceConfig.saveConfigRelations(req("data", "{\"datasource\":\"ds1\",\"apps\":\"g63#g64\"}"), null).get("msg"));
		datasourceConfig.saveConfigRelations(req("data", "{\"datasource\":\"ds1\",\"apps\":\"g63\"}"), null);
		List rel = data(datasourceConfig.getConfigRelationsByDS(req("id", "ds1"), null));
		assertEquals(1, rel.size());
		assertEquals("g63", ((Map) rel.get(0)).get("id"));

		datasourceConfig.deleteDatasourceConfig(req("guid", "ds1"), null);
		// Deleting ds1 leaves the second saved row.
		assertEquals(1, data(datasourceConfig.initDatasourceConfig(null, null)).size());
	}

	@Test
	public void relationsOfADataSourceWithApostrophe() {
		// The data-source id contains an apostrophe, and the relation must still be saved and read
		// back under it.
		datasourceConfig.saveConfigRelations(req("data", "{\"datasource\":\"O'Brien24\",\"apps\":\"g24\"}"), null);
		assertEquals("[{id=g24}]", data(datasourceConfig.getConfigRelationsByDS(req("id", "O'Brien24"), null)).toString());
	}

	@Test
	public void connectionTestFailsWithNoServer() throws Exception {
		// 驱动在类路径上, 失败来自连接本身
		Class.forName("oracle.jdbc.driver.OracleDriver");
		// Binding port 0 gets a free port from the system. Closing the socket at once leaves a
		// port with no listener, so the connection attempt fails.
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		String row = "[{\"type\":\"oracle\",\"ip\":\"localhost\",\"port\":\"" + port + "\",\"username\":\"u\",\"passwd\":\"p\"}]";
		assertEquals("测试失败", datasourceConfig.testConnection(req("data", row), null).get("msg"));

		// 连接串用配置的 sid: Oracle 驱动连不上后, DriverManager 把它交给下一个驱动
		final String[] url = new String[1];
		// A dynamic proxy Driver that accepts every URL, records the URL passed to connect and
		// returns null from every method except acceptsURL.
		Driver probe = (Driver) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Driver.class }, new InvocationHandler() {
			public Object invoke(Object proxy, Method m, Object[] args) {
				if ("connect".equals(m.getName())) {
					url[0] = (String) args[0];
				}
				// A null from connect tells DriverManager that this driver cannot handle the URL,
				// so the attempt still fails, but only after the URL has been recorded.
				return "acceptsURL".equals(m.getName()) ? Boolean.TRUE : null;
			}
		});
		DriverManager.registerDriver(probe);
		try {
			datasourceConfig.testConnection(req("data", row.replace("}", ",\"sid\":\"DF24\"}")), null);
		} finally {
			// Deregistering in finally keeps the probe from seeing connections made by later
			// tests.
			DriverManager.deregisterDriver(probe);
		}
		// The expected URL has the thin form host:port:sid, taking the sid from the row.
		assertEquals("jdbc:oracle:thin:@localhost:" + port + ":DF24", url[0]);
	}
}
