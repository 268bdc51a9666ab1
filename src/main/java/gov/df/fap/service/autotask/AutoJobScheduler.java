/*
 * Ties server lifecycle work to Spring context events. On the first refresh it registers this
 * server's heartbeat when Redis is running, builds a Quartz scheduler, schedules UserSessionJob
 * and UserLogJob from cron settings and starts it. On close it shuts the scheduler down and
 * removes the heartbeat. createScheduler must run before schedule, since schedule writes into the
 * scheduler field. Jobs run through ExtendsJobRunShell, and each instance is the Spring bean named
 * by the job's full class name.
 */
package gov.df.fap.service.autotask;

import gov.df.fap.service.heartbeat.HeartBeatService;
import gov.df.fap.service.redis.pool.RedisConnect;
import gov.df.fap.service.schedule.UserLogJob;
import gov.df.fap.service.schedule.UserSessionJob;
import gov.df.fap.service.util.sessionmanager.SessionUtil;
import gov.df.fap.util.factory.ServiceFactory;

import java.util.Properties;

import org.quartz.CronTrigger;
import org.quartz.Job;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.core.JobRunShell;
import org.quartz.core.JobRunShellFactory;
import org.quartz.core.QuartzScheduler;
import org.quartz.core.QuartzSchedulerResources;
import org.quartz.core.SchedulingContext;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.simpl.RAMJobStore;
import org.quartz.spi.JobFactory;
import org.quartz.spi.TriggerFiredBundle;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ApplicationContextEvent;
import org.springframework.context.event.ContextClosedEvent;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.stereotype.Component;

/**
 * 随应用启动和停止: 集群心跳, 以及定时任务调度器 (Quartz 1.8).
 * 调度器以 ZeroSizeThreadPool 为线程池、AutoJobScheduleListener 为监听器, 任务经 ExtendsJobRunShell 按任务数据中的区划、年度运行,
 * 任务实例为 Spring 中以任务类名为名的 bean; UserSessionJob、UserLogJob 的时间取自配置
 */
@Component
public class AutoJobScheduler implements ApplicationListener<ApplicationContextEvent> {

	/**
	 * Group under which both jobs and their triggers are registered.
	 */
	private static final String GROUP = "df";

	@Autowired
	private HeartBeatService heartBeatService;

	private Scheduler scheduler;

	public void onApplicationEvent(ApplicationContextEvent event) {
		try {
			// The null check stops a repeated refresh event from building and scheduling a second
			// scheduler.
			if (event instanceof ContextRefreshedEvent && scheduler == null) {
				if (RedisConnect.isRunning()) {
					heartBeatService.initServer();
				}
				scheduler = createScheduler();
				schedule(UserSessionJob.class, "schedule.user_session_job");
				schedule(UserLogJob.class, "schedule.user_log_job");
				// Both jobs are added before start, so their triggers are in place when firing
				// begins.
				scheduler.start();
			} else if (event instanceof ContextClosedEvent && scheduler != null) {
				// shutdown with no argument does not wait for running jobs to finish.
				scheduler.shutdown();
				if (RedisConnect.isRunning()) {
					heartBeatService.destroyServer();
				}
			}
		} catch (Exception e) {
			// Any failure, such as an unparsable cron expression, is rethrown unchecked so that it
			// propagates out of event publishing.
			throw new IllegalStateException(e);
		}
	}

	public Scheduler getScheduler() {
		return scheduler;
	}

	private Scheduler createScheduler() throws Exception {
		Properties props = new Properties();
		props.setProperty(StdSchedulerFactory.PROP_SCHED_INSTANCE_NAME, "dfScheduler");
		props.setProperty(StdSchedulerFactory.PROP_SCHED_SKIP_UPDATE_CHECK, "true");
		props.setProperty(StdSchedulerFactory.PROP_THREAD_POOL_CLASS, ZeroSizeThreadPool.class.getName());
		// Jobs and triggers are held only in memory, so they are rebuilt by each start of the
		// application.
		props.setProperty(StdSchedulerFactory.PROP_JOB_STORE_CLASS, RAMJobStore.class.getName());
		Scheduler sched = new StdSchedulerFactory(props) {
			protected Scheduler instantiate(QuartzSchedulerResources rsrcs, QuartzScheduler qs) {
				final Scheduler sched = super.instantiate(rsrcs, qs);
				// One scheduling context, built from the instance id, is shared by every shell
				// this factory hands out.
				final SchedulingContext ctxt = new SchedulingContext(rsrcs.getInstanceId());
				rsrcs.setJobRunShellFactory(new JobRunShellFactory() {
					public void initialize(Scheduler scheduler, SchedulingContext schedCtxt) {
					}

					public JobRunShell borrowJobRunShell() {
						// A new shell for each fired trigger; initialize can stay empty because
						// the scheduler and context are passed in here.
						return new ExtendsJobRunShell(this, sched, ctxt);
					}

					public void returnJobRunShell(JobRunShell shell) {
						// Shells are not pooled; passivate only clears the returned shell's
						// per-run state.
						shell.passivate();
					}
				});
				return sched;
			}
		}.getScheduler();
		sched.setJobFactory(new JobFactory() {
			public Job newJob(TriggerFiredBundle bundle) {
				// Looked up by full class name, for example
				// gov.df.fap.service.schedule.UserLogJob, so each job class needs a bean
				// registered under that name; the class in the JobDetail only names the bean.
				return (Job) ServiceFactory.getBean(bundle.getJobDetail().getJobClass().getName());
			}
		});
		sched.addSchedulerListener(new AutoJobScheduleListener());
		return sched;
	}

	private void schedule(Class jobClass, String timeKey) throws Exception {
		JobDetail job = new JobDetail(jobClass.getSimpleName(), GROUP, jobClass);
		// The default region and year are put into the job data once, at scheduling time, not read
		// again at each run.
		job.getJobDataMap().put("rg_code", SessionUtil.getSetting("default.rg_code"));
		job.getJobDataMap().put("set_year", SessionUtil.getDefaultYear());
		// Job and trigger share the simple class name in group df, for example UserLogJob, so
		// scheduling the same class twice would conflict with the first registration.
		scheduler.scheduleJob(job, new CronTrigger(jobClass.getSimpleName(), GROUP, SessionUtil.getSetting(timeKey)));
	}
}
