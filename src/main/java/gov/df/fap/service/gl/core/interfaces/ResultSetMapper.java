/*
 * Turns each row of a JDBC result set into one object through a subclass hook and collects the
 * objects in row order.
 */
package gov.df.fap.service.gl.core.interfaces;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

public abstract class ResultSetMapper {

	public List handlerResultSet(ResultSet rs) {

		List resultList = new LinkedList();
		try {
			// Reads from the cursor's current position to the end, so an empty result set gives an
			// empty list, never null.
			while (rs.next()) {
				resultList.add(handleRow(rs));
			}
		} catch (SQLException e) {
			// Any SQLException is rethrown unchecked, and the rows already mapped are lost.
			throw new RuntimeException(e);
		}
		return resultList;
	}
	
	public abstract Object handleRow(ResultSet rs) throws SQLException;

	/**
	 * Empty hook that handlerResultSet never calls.
	 */
	public void init(ResultSet rs) {
		
	}
}
