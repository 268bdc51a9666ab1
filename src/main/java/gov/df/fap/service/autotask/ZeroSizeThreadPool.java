/*
 * A Quartz thread pool that keeps no threads. It reports a size of zero and runs each task it is
 * handed on a newly started thread.
 */
package gov.df.fap.service.autotask;

import org.quartz.SchedulerConfigException;
import org.quartz.spi.ThreadPool;

public class ZeroSizeThreadPool implements ThreadPool {
    @Override
    public void initialize() throws SchedulerConfigException {
    }

    @Override
    public void shutdown(boolean waitForJobsToComplete) {
    }

    @Override
    public int getPoolSize() {
        return 0;
    }

    @Override
    public void setInstanceId(String schedInstId) {
    }

    @Override
    public void setInstanceName(String schedName) {
    }

    /**
     * 在新线程中执行任务
     */
    @Override
    public boolean runInThread(Runnable runnable) {
        if (runnable == null) {
            // A null task is rejected with false. Failing to start a thread also returns false
            // instead of throwing.
            return false;
        }
        try {
            //开辟新线程进行处理
            new Thread(runnable).start();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public int blockForAvailableThreads() {
        // Returns 1 at once without blocking, so callers are always told that one thread is free.
        return 1;
    }
}
