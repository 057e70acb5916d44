package com.fr.cluster.engine.assist.monitor.schedule.redis.cluster;

import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.engine.assist.monitor.ClusterScheduleJob;
import com.fr.cluster.engine.assist.monitor.config.RedisClusterMonitorConfig;
import com.fr.cluster.engine.assist.monitor.impl.redis.cluster.RedisNodeLeftMonitor;
import com.fr.cluster.engine.assist.monitor.schedule.ClusterJobConstants;
import com.fr.log.FineLoggerFactory;
import com.fr.scheduler.job.FineScheduleJob;
import com.fr.third.v2.org.quartz.JobExecutionContext;
import com.fr.third.v2.org.quartz.JobKey;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Redis集群节点离开检测任务
 * The same class describes the schedule (registered under a cluster monitor key) and is the job
 * Quartz runs; the cluster lock taken by {@link FineScheduleJob} lets one node run it at a time.
 */
public class RedisClusterNodeLeftJob extends FineScheduleJob implements ClusterScheduleJob {

    private static final long serialVersionUID = 1L;

    private JobKey jobKey = new JobKey(ClusterJobConstants.JOBNAME_REDIS_NODE_LEFT, ClusterJobConstants.JOBGROUP_HEALTH);

    private String jobDescription = ClusterJobConstants.JOBDESCRIPTION_REDIS_NODE_LEFT;

    private Date startDate = new Date();

    private int interval;

    private TimeUnit timeUnit = TimeUnit.SECONDS;

    public RedisClusterNodeLeftJob() {

    }

    /**
     * 生成注册用的任务描述
     *
     * @return 任务描述
     */
    public static RedisClusterNodeLeftJob build() {
        return new RedisClusterNodeLeftJob();
    }

    @Override
    public void run(JobExecutionContext context, ClusterNode currentNode) throws Exception {
        FineLoggerFactory.getLogger().debug("[Cluster] Schedule job {} runs on {}.", jobKey, currentNode);
        new RedisNodeLeftMonitor().monitorSelf();
    }

    @Override
    public void initAfterDB() {
        // 配置需要数据库就绪后才能读取
        this.interval = RedisClusterMonitorConfig.getInstance().getDetectorInterval();
        this.startDate = new Date(System.currentTimeMillis() + timeUnit.toMillis(interval));
    }

    @Override
    public JobKey getJobKey() {
        return jobKey;
    }

    @Override
    public void setJobKey(JobKey jobKey) {
        this.jobKey = jobKey;
    }

    @Override
    public String getJobDescription() {
        return jobDescription;
    }

    @Override
    public void setJobDescription(String jobDescription) {
        this.jobDescription = jobDescription;
    }

    @Override
    public Date getStartDate() {
        return startDate;
    }

    @Override
    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    @Override
    public int getInterval() {
        return interval;
    }

    @Override
    public void setInterval(int interval) {
        this.interval = interval;
    }

    @Override
    public TimeUnit getTimeUnit() {
        return timeUnit;
    }

    @Override
    public void setTimeUnit(TimeUnit timeUnit) {
        this.timeUnit = timeUnit;
    }

    @Override
    public Class getJobClass() {
        return RedisClusterNodeLeftJob.class;
    }
}
