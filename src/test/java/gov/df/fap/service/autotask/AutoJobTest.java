/*
 * Checks the cluster support behind scheduled tasks: the heartbeat keys a node writes to Redis,
 * how AutoJobClusterServer splits enabled tasks among live nodes through a shared Redis hash, and
 * the Quartz jobs that back up stale sessions and remove old log rows. Redis keys start with year
 * and region, so clusterSharesTasksAmongLiveNodes logs in with its own region and clears that key
 * set at the start and at the end. The job test polls the database because triggered jobs run on
 * scheduler threads.
 */
package gov.df.fap.service.autotask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import gov.df.fap.service.heartbeat.HeartBeatService;
import gov.df.fap.service.redis.pool.RedisPool;
import gov.df.fap.service.support.SpringTestBase;
import gov.df.fap.service.util.sessionmanager.SessionUtil;
import gov.df.fap.util.Tools;

import org.junit.Test;
import org.quartz.CronTrigger;
import org.quartz.Scheduler;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 集群心跳与任务分配, 定时任务 (Quartz) 清理过期会话和日志
 */
public class AutoJobTest extends SpringTestBase {

	@Autowired
	private HeartBeatService heartBeatService;

	@Autowired
	private AutoJobClusterServer cluster;

	@Autowired
	private AutoJobScheduler autoJobScheduler;

	@Test
	public void heartbeatKeysWrittenAndRemoved() {
		// The node name from type() appears both in the liveness key and as the field of the hash
		// that holds its heartbeat time.
		String node = heartBeatService.type();
		String base = SessionUtil.getDefaultYear() + ":" + SessionUtil.getSetting("default.rg_code");
		assertTrue(RedisPool.exist(base + ":sysActiveService:" + node));
		assertEquals(heartBeatService.time(), RedisPool.hget(base + ":hkey:sysActiveService:" + node, node, Long.class).longValue());
		// destroyServer must remove the liveness key; the test deletes the hash itself afterwards
		// so it does not linger.
		heartBeatService.destroyServer();
		assertFalse(RedisPool.exist(base + ":sysActiveService:" + node));
		RedisPool.del(base + ":hkey:sysActiveService:" + node);
	}

	@Test
	public void clusterSharesTasksAmongLiveNodes() {
		login("t4u", "t4rg", "2026");
		// hkey maps task numbers to the name of the node that owns them.
		String base = "2026:t4rg:", hkey = base + "AutoTask:sysActiveService", node = heartBeatService.type();
		RedisPool.delkeyset(base);
		generalDAO.executeBySql("delete from sys_autotask where rg_code='t4rg'");
		// One enabled and one disabled task, so only one task counts toward the per-node quota.
		generalDAO.executeBySql("insert into sys_autotask (autotask_id, autotask_name, enabled, rg_code, set_year) values ('t4a','任务',1,'t4rg',2026), ('t4b','停用',0,'t4rg',2026)");
		// Marks this node as live for 60 seconds.
		RedisPool.hsetWithtimeout(base + "sysActiveService:" + node, 1L, 60);
		// 一个节点、一个启用的任务: 每节点最多 1/1+1 个
		assertTrue(cluster.getFlag(1));
		// getFlag records this node as the owner of task 1; asking again for a task it already
		// owns stays true.
		assertEquals(node, RedisPool.hget(hkey, "1", String.class));
		assertTrue(cluster.getFlag(1));
		// With one task and one node the quota is 1/1 + 1 = 2. Task 2 is taken, while task 3 is
		// refused and never written to hkey.
		assertTrue(cluster.getFlag(2));
		assertFalse(cluster.getFlag(3));
		assertFalse(RedisPool.hExist(hkey, "3"));
		// 任务原属节点已下线, 本节点已满额: 不接手
		RedisPool.hset(hkey, "5", "gone28");
		assertFalse(cluster.getFlag(5));
		// 另一节点在线: 它的任务不归本节点; 每节点最多 1/2+1 个, 多占的任务被释放
		RedisPool.hsetWithtimeout(base + "sysActiveService:other", 1L, 60);
		RedisPool.hset(hkey, "9", "other");
		assertFalse(cluster.getFlag(9));
		assertFalse(cluster.removeFlag(2));
		assertFalse(RedisPool.hExist(hkey, "2"));
		// The one remaining task fits the quota, so removeFlag(1) returns true.
		assertTrue(cluster.removeFlag(1));
		RedisPool.delkeyset(base);
	}

	@Test
	public void scheduledJobsMoveSessionsAndRemoveLogs() throws Exception {
		String rg = SessionUtil.getSetting("default.rg_code"), year = SessionUtil.getDefaultYear(), now = Tools.getCurrDate();
		generalDAO.executeBySql("delete from sys_session where session_id like 't4s%'");
		generalDAO.executeBySql("delete from sys_session_bak where session_id like 't4s%'");
		generalDAO.executeBySql("delete from sys_loginfo where log_id like 't4l%'");
		// t4s1 has an old login time and t4s2 the current one; only the old session should move to
		// the backup table.
		generalDAO.executeBySql("insert into sys_session (session_id, user_id, login_date) values ('t4s1','t4u','2020-01-01 00:00:00'), ('t4s2','t4u',?)",
			new Object[] { now });
		// t4l1 is old in the default region, t4l2 is current, and t4l3 is old but in region t4rg.
		// Only t4l1 should be deleted, which shows that the log job is limited to the default
		// region and year.
		generalDAO.executeBySql("insert into sys_loginfo (log_id, oper_time, rg_code, set_year) values ('t4l1','2020-01-01 00:00:00',?,?), ('t4l2',?,?,?),"
			+ " ('t4l3','2020-01-01 00:00:00','t4rg',?)", new Object[] { rg, year, now, rg, year, year });
		Scheduler scheduler = autoJobScheduler.getScheduler();
		assertTrue(scheduler.isStarted());
		// The log job's cron expression must equal the schedule.user_log_job setting.
		assertEquals(SessionUtil.getSetting("schedule.user_log_job"), ((CronTrigger) scheduler.getTrigger("UserLogJob", "df")).getCronExpression());
		// triggerJob returns before the jobs finish. The loop therefore polls up to 100 times with
		// 100 ms sleeps, about ten seconds, until the old session is backed up and the old log row
		// is gone.
		scheduler.triggerJob("UserSessionJob", "df");
		scheduler.triggerJob("UserLogJob", "df");
		String done = "select count(*) from sys_session_bak where session_id='t4s1' and not exists (select 1 from sys_loginfo where log_id='t4l1')";
		for (int i = 0; i < 100 && generalDAO.getJdbcTemplate().queryForObject(done, Integer.class) == 0; i++) {
			Thread.sleep(100);
		}
		assertEquals(1, generalDAO.getJdbcTemplate().queryForObject(done, Integer.class).intValue());
		// Only the current session t4s2 remains, and both kept log rows survive.
		assertEquals(1, generalDAO.findBySql("select * from sys_session where session_id like 't4s%'").size());
		assertEquals(2, generalDAO.findBySql("select * from sys_loginfo where log_id in ('t4l2','t4l3')").size());
	}
}
