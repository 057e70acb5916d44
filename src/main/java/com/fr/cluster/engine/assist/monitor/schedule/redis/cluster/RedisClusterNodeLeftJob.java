package com.fr.cluster.engine.assist.monitor.schedule.redis.cluster;

import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.engine.assist.monitor.AbstractClusterScheduleJob;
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
public class RedisClusterNodeLeftJob extends AbstractClusterScheduleJob {

    private static final long serialVersionUID = 1L;

    public RedisClusterNodeLeftJob() {
        // Interval 0 and a start of now hold only until initAfterDB. The unit is SECONDS, so the
        // configured detector interval is counted in seconds.
        super(new JobKey(ClusterJobConstants.JOBNAME_REDIS_NODE_LEFT, ClusterJobConstants.JOBGROUP_HEALTH), ClusterJobConstants.JOBDESCRIPTION_REDIS_NODE_LEFT, new Date(), 0, TimeUnit.SECONDS);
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
        // The first run is one interval after this call. For example, an interval of 10 with
        // SECONDS starts 10 000 ms from now. The interval is read first because this line uses it.
        this.startDate = new Date(System.currentTimeMillis() + timeUnit.toMillis(interval));
    }
}
