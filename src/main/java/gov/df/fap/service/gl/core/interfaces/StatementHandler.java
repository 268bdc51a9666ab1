/*
 * Callback that runs work on a plain JDBC statement and returns any result.
 */
package gov.df.fap.service.gl.core.interfaces;

import java.sql.SQLException;
import java.sql.Statement;

public interface StatementHandler {
	public Object statementHandle(Statement s)  throws SQLException ;
}
