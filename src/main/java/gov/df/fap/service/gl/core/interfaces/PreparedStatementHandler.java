/*
 * Callback that works on a prepared statement and returns any result.
 */
package gov.df.fap.service.gl.core.interfaces;

import java.sql.PreparedStatement;

public interface PreparedStatementHandler {
	public Object handler(PreparedStatement p);
}
