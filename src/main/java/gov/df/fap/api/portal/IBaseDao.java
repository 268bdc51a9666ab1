/*
 * Statement execution contract: each operation takes a statement name and optionally a parameter
 * object, and every method declares SQLException.
 */
package gov.df.fap.api.portal;

import java.sql.SQLException;
import java.util.List;

/**
 * MyBatis 语句的执行 (statement 为 命名空间.语句id)
 */
public interface IBaseDao {

	public Object insert(String statement, Object parameter) throws SQLException;

	public Object insert(String statement) throws SQLException;

	/**
	 * update and delete return an int, while insert returns an Object.
	 */
	public int update(String statement, Object parameter) throws SQLException;

	public int update(String statement) throws SQLException;

	public int delete(String statement, Object parameter) throws SQLException;

	public int delete(String statement) throws SQLException;

	public Object queryForObject(String statement, Object parameter) throws SQLException;

	public Object queryForObject(String statement) throws SQLException;

	public List queryForList(String statement, Object parameter) throws SQLException;

	public List queryForList(String statement) throws SQLException;

	/**
	 * The only paged form, taking int offset and limit besides the parameter.
	 */
	public List queryForList(String statement, Object parameter, int offset, int limit) throws SQLException;

	/**
	 * queryForCount has no overload without a parameter.
	 */
	public int queryForCount(String statement, Object parameter) throws SQLException;
}
