/*
 * Shared SQL access for the service layer. findBySql runs on a JdbcTemplate over the injected
 * dataSource, and ROW_MAPPER turns each row into an XMLData. The bean, insert, delete and batch
 * helpers build on it, matching names to Map keys or bean properties without regard to case
 * through keyOf, propertyOf and valueOf. The region-year variants go through the multiDataSource
 * bean instead. getSession hands out a GovSession proxy; closeSession unwraps that proxy before
 * releasing the real session.
 */
package gov.df.fap.service.util.dao;

import gov.df.fap.service.util.datasource.MultiDataSource;
import gov.df.fap.service.util.sessionmanager.SessionUtil;
import gov.df.fap.util.xml.XMLData;

import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.engine.SessionImplementor;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.orm.hibernate3.HibernateTemplate;
import org.springframework.orm.hibernate3.SessionFactoryUtils;
import org.springframework.stereotype.Component;

/**
 * 通用数据访问: 按 SQL 查询 (行为以小写列名为键、字符串为值的 XMLData) 与执行
 */
@Component("generalDAO")
public class GeneralDAO {

	/**
	 * Created in setDataSource; every query and update without an explicit region and year goes
	 * through it.
	 */
	private JdbcTemplate jdbcTemplate;

	@Autowired
	public void setDataSource(@Qualifier("dataSource") DataSource dataSource) {
		this.jdbcTemplate = new JdbcTemplate(dataSource);
	}

	@Autowired
	@Qualifier("hibernateTemplate")
	private HibernateTemplate hibernateTemplate;

	/**
	 * Hibernate 会话: 事务中为事务的会话 (与 findBySql 同一连接), 否则新开, 用后以 closeSession 关闭.
	 * 先经 hibernateTemplate 取一次会话, 由它检查是否通过事务代理调用
	 */
	public Session getSession() {
		hibernateTemplate.execute(new HibernateCallback() {
			public Object doInHibernate(Session session) throws HibernateException {
				return null;
			}
		});
		// true allows a new session when none is bound to the thread. Such a session must be
		// handed back through closeSession.
		Session session = SessionFactoryUtils.getSession(hibernateTemplate.getSessionFactory(), true);
		// The proxy exposes only the GovSession interface; each call is routed through
		// SessionHandler.
		return (Session) Proxy.newProxyInstance(GovSession.class.getClassLoader(), new Class[] { GovSession.class }, new SessionHandler(session));
	}

	public void closeSession(Object session) {
		Session s = (Session) session;
		// Only this class's own proxy is unwrapped; any other Session is released as passed.
		if (Proxy.isProxyClass(s.getClass()) && Proxy.getInvocationHandler(s) instanceof SessionHandler) {
			s = ((SessionHandler) Proxy.getInvocationHandler(s)).session;
		}
		// releaseSession closes the session unless it belongs to the current Spring transaction.
		SessionFactoryUtils.releaseSession(s, hibernateTemplate.getSessionFactory());
	}

	/** GovSession: 其余方法交给 Hibernate 会话 */
	private static class SessionHandler implements InvocationHandler {

		private final Session session;

		SessionHandler(Session session) {
			this.session = session;
		}

		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			// connectionNoProxy returns the connection held by Hibernate's connection manager.
			// Every other method is forwarded to the real session.
			if ("connectionNoProxy".equals(method.getName())) {
				return ((SessionImplementor) session).getJDBCContext().getConnectionManager().getConnection();
			}
			try {
				return method.invoke(session, args);
			} catch (InvocationTargetException e) {
				// The target exception is rethrown so callers see the session's own exception, not
				// the reflection wrapper.
				throw e.getTargetException();
			}
		}
	}

	public JdbcTemplate getJdbcTemplate() {
		return jdbcTemplate;
	}

	/** 行: 小写列名 -> 字符串值 (二进制列为 byte[]) */
	static final RowMapper ROW_MAPPER = new RowMapper() {
		public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
			ResultSetMetaData md = rs.getMetaData();
			XMLData row = new XMLData();
			for (int i = 1; i <= md.getColumnCount(); i++) {
				int type = md.getColumnType(i);
				// Binary column types come back as byte[]. Every other type, including numbers and
				// dates, comes back as a String.
				Object value = (type == Types.BLOB || type == Types.BINARY || type == Types.VARBINARY || type == Types.LONGVARBINARY) ? rs
					.getBytes(i) : rs.getString(i);
				// 序列 seq.nextval 的列名按 Oracle 取点后部分 (nextval)
				String label = md.getColumnLabel(i).toLowerCase();
				// A label with no dot stays whole, because lastIndexOf gives -1 and substring(0)
				// keeps the entire label.
				row.put(label.substring(label.lastIndexOf('.') + 1), value);
			}
			return row;
		}
	};

	public List findBySql(String sql) {
		return findBySql(sql, (Object[]) null);
	}

	public List findBySql(String sql, Object[] params) {
		// A null params array is bound as an empty one.
		return jdbcTemplate.query(sql, params == null ? new Object[0] : params, ROW_MAPPER);
	}

	/** 在 "区划#年度" 的数据源 (multiDataSource) 上查询 */
	public List findBySql(String sql, Object[] params, int year, String rg) {
		// A new JdbcTemplate is built per call. The key is rg and year joined by "#", and a pair
		// with no listed source falls back to the default data source.
		return new JdbcTemplate(multiDataSource().getDataSource(rg, String.valueOf(year))).query(sql, params == null ? new Object[0] : params, ROW_MAPPER);
	}

	/** "区划#年度" 数据源 (multiDataSource) 的新连接, 由调用方关闭 */
	public Connection getConnectionByRGYear(int year, String rg) throws SQLException {
		// Not managed by any template or transaction: the caller must close it.
		return multiDataSource().getDataSource(rg, String.valueOf(year)).getConnection();
	}

	private static MultiDataSource multiDataSource() {
		return (MultiDataSource) SessionUtil.getServerBean("multiDataSource");
	}

	public List findBeanBySql(String sql, Class clazz) {
		return findBeanBySql(sql, null, clazz);
	}

	/**
	 * 查询结果按列名 (不区分大小写) 填入 JavaBean 的同名属性
	 */
	public List findBeanBySql(String sql, Object[] params, Class clazz) {
		// Matching lowercases only the property name. Property roleCode looks up key "rolecode",
		// so underscores in column names are not removed.
		List rows = findBySql(sql, params);
		List beans = new ArrayList(rows.size());
		try {
			for (Object o : rows) {
				Object bean = clazz.newInstance();
				BeanWrapper bw = new BeanWrapperImpl(bean);
				Map row = (Map) o;
				for (PropertyDescriptor pd : bw.getPropertyDescriptors()) {
					String key = pd.getName().toLowerCase();
					if (pd.getWriteMethod() != null && row.get(key) != null) {
						// Values are Strings or byte[]. BeanWrapper converts them to the
						// property's type and throws if it cannot.
						bw.setPropertyValue(pd.getName(), row.get(key));
					}
				}
				beans.add(bean);
			}
		} catch (InstantiationException e) {
			// Reflection failures when creating the bean are rethrown unchecked.
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return beans;
	}

	public int executeBySql(String sql) {
		return executeBySql(sql, null);
	}

	public int executeBySql(String sql, Object[] params) {
		return jdbcTemplate.update(sql, params == null ? new Object[0] : params);
	}

	/**
	 * 批量执行: 每个对象 (Map 或 JavaBean) 按 fields 的顺序取值绑定
	 */
	public int[] executeBatchBySql(String sql, String[] fields, List items) {
		List<Object[]> args = new ArrayList<Object[]>();
		for (Object item : items) {
			// For a Map a missing field binds null. For a bean a missing readable property throws
			// from valueOf.
			Object[] values = new Object[fields.length];
			for (int i = 0; i < fields.length; i++) {
				values[i] = valueOf(item, fields[i]);
			}
			args.add(values);
		}
		// An empty list returns an empty array without touching the database.
		return args.isEmpty() ? new int[0] : jdbcTemplate.batchUpdate(sql, args);
	}

	/**
	 * 批量插入: 对象中与表列同名 (不区分大小写) 的属性写入该表
	 */
	public int[] batchSaveDataBySql(String table, List items) {
		// Items are inserted one statement at a time, not as a JDBC batch. result[i] is the row
		// count for items.get(i).
		int[] result = new int[items.size()];
		for (int i = 0; i < items.size(); i++) {
			result[i] = saveDataBySql(table, items.get(i));
		}
		return result;
	}

	public int saveDataBySql(String table, Object item) {
		List<String> cols = new ArrayList<String>();
		List<Object> values = new ArrayList<Object>();
		// The table's columns drive the insert, so item fields with no matching column are
		// ignored. For a Map, a key that is present counts even when its value is null.
		for (String col : columnsOf(table)) {
			if (hasValue(item, col)) {
				cols.add(col);
				values.add(valueOf(item, col));
			}
		}
		StringBuffer sql = new StringBuffer("insert into ").append(table).append(" (");
		StringBuffer marks = new StringBuffer();
		for (int i = 0; i < cols.size(); i++) {
			sql.append(i == 0 ? "" : ",").append(cols.get(i));
			marks.append(i == 0 ? "?" : ",?");
		}
		// For columns [id, name] this yields "insert into t (id,name) values (?,?)".
		sql.append(") values (").append(marks).append(")");
		return jdbcTemplate.update(sql.toString(), values.toArray());
	}

	/**
	 * 按主键字段删除
	 */
	public int deleteDataBySql(String table, Object item, String[] keyFields) {
		// "1=1" lets every key append " and k=?". With no key fields the clause stays 1=1 and
		// matches every row.
		StringBuffer sql = new StringBuffer("delete from ").append(table).append(" where 1=1");
		Object[] values = new Object[keyFields.length];
		for (int i = 0; i < keyFields.length; i++) {
			sql.append(" and ").append(keyFields[i]).append("=?");
			values[i] = valueOf(item, keyFields[i]);
		}
		return jdbcTemplate.update(sql.toString(), values);
	}

	/**
	 * 切换当前用户的区划和年度; 该 区划#年度 尚无数据源时登记 (取默认数据源)
	 */
	public int changeRgYear(String rgCode, String setYear) {
		// The session's region and year are changed first, so later findBySql calls routed through
		// MultiDataSource use the new pair.
		SessionUtil.setRgcode(rgCode);
		SessionUtil.setDefaultYear(setYear);
		MultiDataSource mds = multiDataSource();
		if (!mds.isExistsSourceByRgAndYear(setYear, rgCode)) {
			// The pair is registered with whatever getDataSource returns for it, i.e. the default
			// source when none is listed. The method returns 1 in every path that does not throw.
			mds.getDataSources().put(rgCode + "#" + setYear, mds.getDataSource(rgCode, setYear));
		}
		return 1;
	}

	/** 表的列名 (小写) */
	public List<String> columnsOf(String table) {
		// "where 1=0" returns no rows, only metadata. The table name is concatenated unbound.
		return jdbcTemplate.query("select * from " + table + " where 1=0", new org.springframework.jdbc.core.ResultSetExtractor<List<String>>() {
			public List<String> extractData(ResultSet rs) throws SQLException {
				List<String> cols = new ArrayList<String>();
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					cols.add(rs.getMetaData().getColumnLabel(i).toLowerCase());
				}
				return cols;
			}
		});
	}

	private static String keyOf(Map m, String name) {
		// The first key equal to name ignoring case wins; among keys that differ only in case, the
		// winner depends on the map's iteration order.
		for (Iterator it = m.keySet().iterator(); it.hasNext();) {
			Object k = it.next();
			if (k != null && k.toString().equalsIgnoreCase(name)) {
				return k.toString();
			}
		}
		return null;
	}

	private static String propertyOf(BeanWrapper bw, String name) {
		for (PropertyDescriptor pd : bw.getPropertyDescriptors()) {
			// Only properties with a getter count, since valueOf must read them.
			if (pd.getName().equalsIgnoreCase(name) && pd.getReadMethod() != null) {
				return pd.getName();
			}
		}
		return null;
	}

	private static boolean hasValue(Object item, String name) {
		if (item instanceof Map) {
			// Key presence decides, not a non-null value.
			return keyOf((Map) item, name) != null;
		}
		return propertyOf(new BeanWrapperImpl(item), name) != null;
	}

	/** Map 的键或 JavaBean 的属性, 名称不区分大小写 */
	static Object valueOf(Object item, String name) {
		if (item instanceof Map) {
			String key = keyOf((Map) item, name);
			return key == null ? null : ((Map) item).get(key);
		}
		BeanWrapper bw = new BeanWrapperImpl(item);
		String prop = propertyOf(bw, name);
		if (prop == null) {
			throw new RuntimeException("no property " + name + " in " + item.getClass().getName());
		}
		return bw.getPropertyValue(prop);
	}
}
