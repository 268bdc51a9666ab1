/*
 * Declares running a SQL update string and executing through a StatementHandler callback.
 */
package gov.df.fap.service.gl.core;

import gov.df.fap.service.gl.core.interfaces.StatementHandler;

public interface DaoOperation
{
	public int executeUpdate(String sql);

	public Object execute(StatementHandler handler);
}
