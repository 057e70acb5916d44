/*
 * Wires cluster support tasks to cluster events. prepare registers a metric class and two schedule
 * jobs under ClusterMonitorKey keys. start schedules the PERVASIVE_TASK_KEY jobs at once, and
 * defers the KEY jobs, the master-node extension and the crash listener until this node fires
 * AfterApproach. A VIEW_CHANGED listener records the node count for config export on each view
 * change, and stop unloads the extension and removes the KEY jobs only when cluster mode leaves
 * this node alone in the view.
 */
package com.fr.cluster.engine.activator.cluster;

import com.fr.analysis.export.ConfigExportManager;
import com.fr.cluster.ClusterBridge;
import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.ClusterView;
import com.fr.cluster.core.event.ClusterLifecycle;
import com.fr.cluster.core.event.ClusterViewEvent;
import com.fr.cluster.engine.assist.monitor.ClusterMonitorKey;
import com.fr.cluster.engine.assist.monitor.ClusterScheduleJob;
import com.fr.cluster.engine.assist.monitor.impl.crash.ClusterCrashMonitor;
import com.fr.cluster.engine.assist.monitor.schedule.ClusterScheduleJobExecutor;
import com.fr.cluster.engine.assist.monitor.schedule.redis.cluster.RedisClusterNodeLeftJob;
import com.fr.cluster.engine.assist.monitor.schedule.time.ClusterTimeConsistenceJob;
import com.fr.cluster.engine.assist.record.FineClusterRecord;
import com.fr.cluster.extension.ClusterExtensionLoader;
import com.fr.cluster.extension.MasterNodeExtension;
import com.fr.event.Event;
import com.fr.event.Listener;
import com.fr.general.DateUtils;
import com.fr.intelli.record.scene.MetricKey;
import com.fr.log.message.ConfEntityMessage;
import com.fr.module.Activator;
import com.fr.module.StableKey;
import com.fr.module.extension.Prepare;

import java.util.Date;
import java.util.List;

/**
 * 集群辅助模块
 */
public class ClusterAssistActivator extends Activator implements Prepare {
    //记录节点各种状态数量时用到的date简析,精确到秒
    private static final String DATE_FORMAT = "yyyyMMddHmmss";
    public ClusterAssistActivator() {
    }

    /**
     * 注册集群事件监听及定时任务
     */
    @Override
    public void start() {
        // Runs on each AfterApproach firing. The master-node extension, crash listener and
        // ClusterMonitorKey.KEY jobs are set up only from here, so none of them exist before the
        // node has joined.
        listenEvent(ClusterLifecycle.AfterApproach, new Listener<ClusterNode>() {
            @Override
            public void on(Event event, ClusterNode param) {
                //加入节点打开主节点扩展
                ClusterExtensionLoader.getInstance().load(new MasterNodeExtension());
                //监听节点崩溃
                addCrashExceptionReminder();
                // load cluster job for all nodes
                addClusterScheduleJobs(ClusterMonitorKey.KEY);
            }
        });
        // load cluster job for active nodes
        addClusterScheduleJobs(ClusterMonitorKey.PERVASIVE_TASK_KEY);

        //监听打印节点数
        listenEvent(ClusterViewEvent.VIEW_CHANGED, new Listener<ClusterView>() {
            @Override
            public void on(Event event, ClusterView param) {
                // The key combines the record's node-count label with the current time in
                // DATE_FORMAT, so each view change adds its own entry. The value is the size of
                // the current view from ClusterBridge, not of the event's view parameter.
                ConfigExportManager.getInstance().addExtraInfo(FineClusterRecord.getInstance()
                        .combine(FineClusterRecord.getInstance().getNodeCount(),
                                DateUtils.getDate2Str(DATE_FORMAT, new Date())),
                        String.valueOf(ClusterBridge.getView().listNodes().size()));
            }
        });
    }

    /**
     * 当前节点只剩自己时关闭
     */
    @Override
    public void stop() {
        // Cleanup happens only in cluster mode and only when at most this node remains, so a node
        // leaving a larger cluster keeps the extension and jobs untouched here.
        if (ClusterBridge.isClusterMode()) {
            if (ClusterBridge.getView().listNodes().size() <= 1) {
                ClusterExtensionLoader.getInstance().unLoad();

                removeClusterScheduleJobs();
            }
        }
    }

    private void addCrashExceptionReminder() {
        listenEvent(ClusterViewEvent.NODE_LEFT, new Listener<ClusterNode>() {
            @Override
            public void on(Event event, ClusterNode node) {
                // A fresh monitor is created for every departed node.
                new ClusterCrashMonitor().monitor(node);
            }
        });
    }

    private void addClusterScheduleJobs(StableKey<ClusterScheduleJob> scheduleJobKey) {
        List<ClusterScheduleJob> clusterJobs = findMutable(scheduleJobKey);
        for (ClusterScheduleJob job : clusterJobs) {
            // Each job is initialized, then removeJobIfClusterOnlyOneMember is called with its key
            // name and group before the job is added. Any handling of an existing job under that
            // key therefore runs ahead of scheduling it again.
            job.initAfterDB();
            ClusterScheduleJobExecutor.getInstance().removeJobIfClusterOnlyOneMember(job.getJobKey().getName(), job.getJobKey().getGroup());
            ClusterScheduleJobExecutor.getInstance().addScheduleJob(job);
        }
    }

    private void removeClusterScheduleJobs() {
        List<ClusterScheduleJob> clusterJobs = findMutable(ClusterMonitorKey.KEY);
        for (ClusterScheduleJob job : clusterJobs) {
            // Only the ClusterMonitorKey.KEY jobs are passed here; the PERVASIVE_TASK_KEY jobs are
            // left alone.
            ClusterScheduleJobExecutor.getInstance().removeJobIfClusterOnlyOneMember(job.getJobKey().getName(), job.getJobKey().getGroup());
        }
    }

    @Override
    public void prepare() {
        addMutable(MetricKey.KEY, ConfEntityMessage.class);
        //prepare添加上下文下的key-value
        addMutable(ClusterMonitorKey.KEY, ClusterTimeConsistenceJob.build());
        //集群Left.
        addMutable(ClusterMonitorKey.PERVASIVE_TASK_KEY, RedisClusterNodeLeftJob.build());
    }
}
