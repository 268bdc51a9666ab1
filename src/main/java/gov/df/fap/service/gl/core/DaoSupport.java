/*
 * Thin wrappers over the generalDAO JdbcTemplate: raw SQL updates and executes, a callback that
 * lends a StatementHandler the template-managed Statement, and a single-integer query. The
 * template turns SQLException into Spring DataAccessException.
 */
package gov.df.fap.service.gl.core;

import gov.df.fap.service.gl.core.interfaces.StatementHandler;
import gov.df.fap.service.util.dao.GeneralDAO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.StatementCallback;
import org.springframework.stereotype.Repository;

/**
 * 总账的 JDBC 操作, 在当前事务的连接上执行
 */
@Repository("df.fap.daoSupport")
public class DaoSupport implements DaoOperation {

	@Autowired
	@Qualifier("generalDAO")
	private GeneralDAO generalDAO;

	public int executeUpdate(String sql) {
		return generalDAO.getJdbcTemplate().update(sql);
	}

	/**
	 * The handler's result is returned as is. JdbcTemplate creates and closes the Statement, so
	 * the handler must finish using it before it returns.
	 */
	public Object execute(final StatementHandler handler) {
		return generalDAO.getJdbcTemplate().execute(new StatementCallback() {
			public Object doInStatement(Statement s) throws SQLException, DataAccessException {
				return handler.statementHandle(s);
			}
		});
	}

	public void execute(String sql) {
		generalDAO.getJdbcTemplate().execute(sql);
	}

	/** 第一行第一列的整数, 没有行时为 0 */
	public int queryForInt(String sql) {
		return ((Integer) generalDAO.getJdbcTemplate().query(sql, new ResultSetExtractor() {
			public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
				// Only the first row's first column is read. An empty result gives 0, and so does
				// a SQL NULL, because ResultSet.getInt returns 0 for NULL.
				return new Integer(rs.next() ? rs.getInt(1) : 0);
			}
		})).intValue();
	}
}
