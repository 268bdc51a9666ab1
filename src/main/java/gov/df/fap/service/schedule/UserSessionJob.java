/*
 * Quartz job that asks the pre-login service to remove invalidated sessions each time it fires.
 */
package gov.df.fap.service.schedule;

import gov.df.fap.api.framework.IPreLogin;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.context.support.SpringBeanAutowiringSupport;

@Component("gov.df.fap.service.schedule.UserSessionJob")
public class UserSessionJob implements  Job{

	@Autowired
	IPreLogin preLoginBO;
	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		// Quartz does not autowire its jobs, so preLoginBO is injected here from the current web
		// context; without this the next line hits a null field.
		SpringBeanAutowiringSupport.processInjectionBasedOnCurrentContext(this);
		this.preLoginBO.removeInvalidateSession();
	}

}
