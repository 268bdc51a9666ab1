/*
 * A Quartz job run shell that, before each job starts, copies the job's rg_code and set_year from
 * its data map into the thread's user info context. Code run by the job can then read the region
 * and year it was scheduled for.
 */
package gov.df.fap.service.autotask;

import gov.df.fap.service.util.sessionmanager.SessionUtil;

import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.core.JobRunShell;
import org.quartz.core.JobRunShellFactory;
import org.quartz.core.SchedulingContext;

public class ExtendsJobRunShell extends JobRunShell {

	public ExtendsJobRunShell(JobRunShellFactory jobRunShellFactory,
			Scheduler scheduler, SchedulingContext schdCtxt) {
		super(jobRunShellFactory, scheduler, schdCtxt);
	}
	
	@Override
	protected void begin() throws SchedulerException {
		JobDetail jobDetail = jec.getJobDetail();
		// A missing key becomes an empty string rather than null.
		String rgCode = null == jobDetail.getJobDataMap().get("rg_code") ? ""  : jobDetail.getJobDataMap().get("rg_code").toString();
		String setYear = null == jobDetail.getJobDataMap().get("set_year") ? "" : jobDetail.getJobDataMap().get("set_year").toString();
		SessionUtil.getUserInfoContext().setRgCode(rgCode);
		SessionUtil.getUserInfoContext().setSetYear(setYear);
		// Both values are set before delegating to the base begin, so they are in place for the
		// rest of the run.
		super.begin();
	}
}
