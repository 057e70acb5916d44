package com.fr.scheduler.job;

import com.fr.cluster.ClusterBridge;
import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.lock.ClusterLock;
import com.fr.log.FineLoggerFactory;
import com.fr.module.Module;
import com.fr.module.ModuleContext;
import com.fr.third.v2.org.quartz.Job;
import com.fr.third.v2.org.quartz.JobExecutionContext;
import com.fr.third.v2.org.quartz.JobExecutionException;

/**
 * job itself
 */
public abstract class FineScheduleJob implements Job {

    /**
     * base job should not throw any exceptions
     * @param context job execution context
     */
    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        // Every Throwable is caught here, so Quartz never receives a JobExecutionException from
        // this job.
        try {
            // A job belonging to a module that is not running is skipped silently, with no retry.
            if (!isReady()) {
                return;
            }
            ClusterLock lock = ClusterBridge.getLockFactory().get(getTaskLockName(context));
            // tryLock does not wait, so when another node holds the lock this firing is simply
            // skipped.
            if (lock.tryLock()) {
                try {
                    run(context, ClusterBridge.getView().getCurrent());
                } catch (Exception e) {
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                } finally {
                    // Released in finally so a failing run cannot keep the cluster lock.
                    lock.unlock();
                }
            }
        } catch (Throwable e) {
            FineLoggerFactory.getLogger().error("Errors occurred in scheduler job " + this.getClass() + e.getMessage(), e);
        }
    }

    /**
     * 判断对应模块是否启动
     *
     * @return 启动则返回true
     */
    private boolean isReady() {
        // Jobs not tied to any module are always treated as ready.
        if (ModuleContext.isModuleRelevant(getClass())) {
            Module relevantModule = ModuleContext.getRelevantModule(getClass());
            return null != relevantModule && relevantModule.isRunning();
        }
        return true;
    }

    /**
     * clustered job overwrite this method not execute
     * @param context job execution context
     * @param currentNode current cluster node
     * @throws Exception job exceptions
     */
    public abstract void run(JobExecutionContext context, ClusterNode currentNode) throws Exception;

    /**
     * Get the task lock name
     * <p>
     * The task lock name specifies within the cluster a lock of the same name cannot be executed at the same time.
     *
     * @param context job execution context
     * @return The task lock name.
     */
    public String getTaskLockName(JobExecutionContext context) {
        // By default the lock is named after the job, so two jobs with the same name in different
        // groups share one lock; override this to change the granularity.
        return context.getJobDetail().getKey().getName();
    }
}
