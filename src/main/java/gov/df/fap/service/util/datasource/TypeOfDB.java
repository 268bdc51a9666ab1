/*
 * Records the database product name, lowercased, once at startup from one connection of the
 * dataSource bean. It answers isOracle and isMySQL by substring match. Other classes such as
 * PagingUtilService call these static methods to choose SQL syntax.
 */
package gov.df.fap.service.util.datasource;

import java.sql.Connection;

import javax.annotation.PostConstruct;
import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * 当前数据库类型, 由连接的产品名判断 (MariaDB 按 MySQL 处理)
 */
@Component
public class TypeOfDB {

	/**
	 * Static and empty until init runs, so both checks return false before startup finishes.
	 */
	private static String productName = "";

	@Autowired
	@Qualifier("dataSource")
	private DataSource dataSource;

	@PostConstruct
	public void init() throws Exception {
		// The connection is closed in finally, even if reading the metadata fails.
		Connection conn = dataSource.getConnection();
		try {
			productName = conn.getMetaData().getDatabaseProductName().toLowerCase();
		} finally {
			conn.close();
		}
	}

	public static boolean isOracle() {
		return productName.indexOf("oracle") >= 0;
	}

	public static boolean isMySQL() {
		return productName.indexOf("mysql") >= 0 || productName.indexOf("mariadb") >= 0;
	}
}
