/*
 * Single write call taking a log record and the acting user, with no result.
 */
package gov.df.fap.api.log;

import gov.df.fap.bean.log.LogDTO;
import gov.df.fap.bean.user.UserDTO;

/**
 * 操作日志
 */
public interface ILog {

	public void writeLog(LogDTO log, UserDTO user);
}
