/*
 * Lists the enabled scheduled tasks, id and name only, for the session's region and year.
 */
package gov.df.fap.service.systemmanager.autotask;

import gov.df.fap.api.systemmanager.autotask.ibs.ISysAutoTask;
import gov.df.fap.service.util.dao.GeneralDAO;
import gov.df.fap.service.util.sessionmanager.SessionUtil;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * 定时任务 (sys_autotask)
 */
@Service("sysAutoTaskBO")
public class SysAutoTaskBO implements ISysAutoTask {

	@Autowired
	@Qualifier("generalDAO")
	private GeneralDAO dao;

	/** 当前区划、年度中启用的任务 */
	public List findAllEnableJob() throws Exception {
		// enabled is compared as the number 1.
		return dao.findBySql("select autotask_id, autotask_name from sys_autotask where enabled=1 and rg_code=? and set_year=?",
			new Object[] { SessionUtil.getRgCode(), SessionUtil.getLoginYear() });
	}
}
