/*
 * Writes one sys_loginfo row per call. The user supplies the id, name, IP, region and year, the
 * log entry supplies only the remark, the id is a fresh UUIDRandom value and the time comes from
 * Tools.getCurrDate().
 */
package gov.df.fap.service.log;

import gov.df.fap.api.log.ILog;
import gov.df.fap.bean.log.LogDTO;
import gov.df.fap.bean.user.UserDTO;
import gov.df.fap.service.util.UUIDRandom;
import gov.df.fap.service.util.dao.GeneralDAO;
import gov.df.fap.util.Tools;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * 操作日志 (sys_loginfo)
 */
@Service
public class LogService implements ILog {

	@Autowired
	@Qualifier("generalDAO")
	private GeneralDAO generalDAO;

	public void writeLog(LogDTO log, UserDTO user) {
		// A null user or log throws NullPointerException before anything is written.
		generalDAO.executeBySql("insert into sys_loginfo (log_id,user_id,user_name,user_ip,oper_time,rg_code,set_year,remark) values(?,?,?,?,?,?,?,?)",
			new Object[] { UUIDRandom.generate(), user.getUser_id(), user.getUser_name(), user.getUser_ip(), Tools.getCurrDate(),
				user.getRg_code(), user.getSet_year(), log.getRemark() });
	}
}
