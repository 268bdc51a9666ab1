/*
 * A scheduler listener that accepts pause and resume callbacks and does nothing with them.
 */
package gov.df.fap.service.autotask;

import org.quartz.listeners.SchedulerListenerSupport;

public class AutoJobScheduleListener  extends SchedulerListenerSupport {
	@Override
	public void jobsPaused(String jobName, String groupName) {
	}

	@Override
	public void jobsResumed(String jobName, String groupName) {
	}
}
