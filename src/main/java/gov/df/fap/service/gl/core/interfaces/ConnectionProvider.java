/*
 * Supplies a JDBC connection to callers through one getter.
 */
package gov.df.fap.service.gl.core.interfaces;

import java.sql.Connection;

public interface ConnectionProvider {
  Connection getConnection();
}
