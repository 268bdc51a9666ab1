/*
 * Binds parameters to a prepared statement starting at a caller-given index; size reports a count.
 */
package gov.df.fap.service.gl.core.interfaces;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public interface PreparedStatementParamSetter {
	public void setter(PreparedStatement p,int index) throws SQLException;
	public int size();
}
