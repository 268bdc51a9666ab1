/*
 * One maintenance call that takes no arguments and returns nothing.
 */
package gov.df.fap.api.systemmanager.log.ibs;

/**
 * 系统日志
 */
public interface ISysLog {

	public void removeInvalidateLog();
}
