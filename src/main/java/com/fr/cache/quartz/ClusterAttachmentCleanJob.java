package com.fr.cache.quartz;

import com.fr.cache.activator.AttachmentActivator;
import com.fr.cache.factory.AttachmentFileManager;
import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.engine.assist.monitor.AbstractClusterScheduleJob;
import com.fr.module.extension.ModuleRelevant;
import com.fr.scheduler.job.FineScheduleJob;
import com.fr.third.v2.org.quartz.JobExecutionContext;
import com.fr.third.v2.org.quartz.JobKey;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * 集群下定时清理附件
 * Runs on one node of the cluster at 01:00 every day (the cluster lock of {@link FineScheduleJob}
 * keeps the others out) and deletes the temporary attachment files and the shared attachment
 * records.
 */
@ModuleRelevant(activator = AttachmentActivator.class)
public class ClusterAttachmentCleanJob extends AbstractClusterScheduleJob {

    private static final long serialVersionUID = 3516587702432816211L;

    /**
     * With the job group this forms the Quartz JobKey; a different name schedules a separate job.
     */
    private static final String JOB_NAME = "ClusterAttachmentCleaner";

    public ClusterAttachmentCleanJob() {
        // First run at getCleanDate, then every getCleanInterval hours.
        super(new JobKey(JOB_NAME, AttachmentCleanJobHelper.getJobGroup()), AttachmentCleanJobHelper.getJobDescription(),
                AttachmentCleanJobHelper.getCleanDate(), AttachmentCleanJobHelper.getCleanInterval(), TimeUnit.HOURS);
    }

    /**
     * 生成注册用的任务描述
     */
    public static ClusterAttachmentCleanJob build() {
        return new ClusterAttachmentCleanJob();
    }

    @Override
    public void run(JobExecutionContext context, ClusterNode currentNode) throws Exception {
        // Cleans through the attachment manager; currentNode is not used.
        AttachmentFileManager.getManager().deleteAllAttachmentFiles();
    }

    @Override
    public void initAfterDB() {
        // 开始时间按注册时重新计算，保持每天 01:00
        this.startDate = AttachmentCleanJobHelper.getCleanDate();
    }
}
