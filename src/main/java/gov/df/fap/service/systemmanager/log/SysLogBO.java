/*
 * Deletes old sys_loginfo rows for the session's region and year. The cutoff is derived from the
 * log.keep_days setting.
 */
package gov.df.fap.service.systemmanager.log;

import gov.df.fap.api.systemmanager.log.ibs.ISysLog;
import gov.df.fap.service.util.dao.GeneralDAO;
import gov.df.fap.service.util.sessionmanager.SessionUtil;
import gov.df.fap.util.Tools;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * 系统日志 (sys_loginfo)
 */
@Service("sysLogBO")
public class SysLogBO implements ISysLog {

	@Autowired
	@Qualifier("generalDAO")
	private GeneralDAO dao;

	/**
	 * 删除当前区划、年度中超过保存天数 (配置 log.keep_days) 的日志
	 */
	public void removeInvalidateLog() {
		String before;
		try {
			// With keep_days 30 the cutoff is the current date minus 30 days. A missing or
			// non-numeric setting fails here as IllegalStateException before anything is deleted.
			before = Tools.timeSpanAfterDays(Tools.getCurrDate(), -Integer.parseInt(SessionUtil.getSetting("log.keep_days")));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		// Only rows whose oper_time is strictly before the cutoff are removed.
		dao.executeBySql("delete from sys_loginfo where rg_code=? and set_year=? and oper_time<?",
			new Object[] { SessionUtil.getRgCode(), SessionUtil.getLoginYear(), before });
	}
}
