package com.fr.cluster.engine.assist.monitor.schedule.time;

import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.engine.assist.monitor.AbstractClusterScheduleJob;
import com.fr.cluster.engine.assist.monitor.config.ClusterTimeMonitorConfig;
import com.fr.cluster.engine.assist.monitor.impl.time.ClusterTimeMonitor;
import com.fr.cluster.engine.assist.monitor.schedule.ClusterJobConstants;
import com.fr.log.FineLoggerFactory;
import com.fr.scheduler.job.FineScheduleJob;
import com.fr.third.v2.org.quartz.JobExecutionContext;
import com.fr.third.v2.org.quartz.JobKey;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * 集群时间一致性检测任务：检查其他节点与本节点的时间偏差
 * The same class describes the schedule (registered under a cluster monitor key) and is the job
 * Quartz runs; the cluster lock taken by {@link FineScheduleJob} lets one node run it at a time.
 */
public class ClusterTimeConsistenceJob extends AbstractClusterScheduleJob {

    private static final long serialVersionUID = 1L;

    public ClusterTimeConsistenceJob() {
        // Interval 0 and a start of now hold only until initAfterDB. The unit is MINUTES, so the
        // configured detector interval is counted in minutes.
        super(new JobKey(ClusterJobConstants.JOBNAME_TIME, ClusterJobConstants.JOBGROUP_CONSISTENCE), ClusterJobConstants.JOBDESCRIPTION_TIME, new Date(), 0, TimeUnit.MINUTES);
    }

    /**
     * 生成注册用的任务描述
     *
     * @return 任务描述
     */
    public static ClusterTimeConsistenceJob build() {
        return new ClusterTimeConsistenceJob();
    }

    @Override
    public void run(JobExecutionContext context, ClusterNode currentNode) throws Exception {
        FineLoggerFactory.getLogger().debug("[Cluster] Schedule job {} runs on {}.", jobKey, currentNode);
        new ClusterTimeMonitor().monitorAll();
    }

    @Override
    public void initAfterDB() {
        // 配置需要数据库就绪后才能读取
        this.interval = ClusterTimeMonitorConfig.getInstance().getDetectorInterval();
        // The first run is one interval after this call. For example, an interval of 5 with
        // MINUTES starts 300 000 ms from now. The interval is read first because this line uses
        // it.
        this.startDate = new Date(System.currentTimeMillis() + timeUnit.toMillis(interval));
    }
}
