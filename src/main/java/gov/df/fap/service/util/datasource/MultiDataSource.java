/*
 * Routes connections per region and year. getConnection looks up the source keyed "rg#year" from
 * the session's region and login year, and falls back to the default source when no key matches.
 * The map is shared and changes at runtime through getDataSources, as GeneralDAO.changeRgYear
 * does.
 */
package gov.df.fap.service.util.datasource;

import gov.df.fap.service.util.sessionmanager.SessionUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.AbstractDataSource;

/**
 * 多区划多年度数据源: 每个 "区划#年度" 一个数据源 (列在 yy-datasource.xml 中),
 * 按当前用户的区划和年度取连接, 未列出的取默认数据源
 */
public class MultiDataSource extends AbstractDataSource {

	/**
	 * A ConcurrentHashMap, so adding a null key or value throws NullPointerException.
	 */
	private final Map<String, DataSource> dataSources = new ConcurrentHashMap<String, DataSource>();

	private DataSource defaultDataSource;

	public void setDataSources(Map<String, DataSource> sources) {
		// Adds to the current entries rather than replacing the map.
		dataSources.putAll(sources);
	}

	/** 当前的数据源表 (可直接增删) */
	public Map<String, DataSource> getDataSources() {
		return dataSources;
	}

	public void setDefaultDataSource(DataSource defaultDataSource) {
		this.defaultDataSource = defaultDataSource;
	}

	public DataSource getDataSource(String rgCode, String setYear) {
		DataSource ds = dataSources.get(rgCode + "#" + setYear);
		return ds == null ? defaultDataSource : ds;
	}

	/** 当前区划某一年度的数据源 */
	public DataSource getDataSourceWithYear(Integer setYear) {
		return getDataSource(SessionUtil.getRgCode(), String.valueOf(setYear));
	}

	/**
	 * Takes the year first and the region second, the reverse of getDataSource's order.
	 */
	public boolean isExistsSourceByRgAndYear(String setYear, String rgCode) {
		return dataSources.containsKey(rgCode + "#" + setYear);
	}

	public Connection getConnection() throws SQLException {
		// The session's region and year are read on each call, so the same bean serves different
		// users' pairs.
		return getDataSource(SessionUtil.getRgCode(), SessionUtil.getLoginYear()).getConnection();
	}

	public Connection getConnection(String username, String password) throws SQLException {
		return getDataSource(SessionUtil.getRgCode(), SessionUtil.getLoginYear()).getConnection(username, password);
	}
}
