/*
 * Quartz job that, on each firing, copies rg_code and set_year from its job data into a new
 * session and then asks the log service to remove invalidated logs.
 */
package gov.df.fap.service.schedule;

import gov.df.fap.api.systemmanager.log.ibs.ISysLog;
import gov.df.fap.service.util.sessionmanager.Session;
import gov.df.fap.service.util.sessionmanager.SessionUtil;

import java.util.Map;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.context.support.SpringBeanAutowiringSupport;

@Component("gov.df.fap.service.schedule.UserLogJob")
public class UserLogJob implements Job {
	@Autowired
	ISysLog sysLogBO;
	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		// Quartz builds this instance itself, so sysLogBO is injected here from the web context;
		// this must come before the log call.
		SpringBeanAutowiringSupport.processInjectionBasedOnCurrentContext(this);
		Map map = context.getJobDetail().getJobDataMap();
		Session session=new Session();
		session.getUserInfoContext().setRgCode((String)map.get("rg_code"));
		session.getUserInfoContext().setSetYear((String)map.get("set_year"));
		this.sysLogBO.removeInvalidateLog();
	}

}
