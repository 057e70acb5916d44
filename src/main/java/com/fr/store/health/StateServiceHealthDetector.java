/*
 * Periodically checks whether the state service still answers, and raises a rate-limited alert
 * when it does not. loopHealthDetect schedules activeHealthDetect at a fixed delay. Any exception
 * from a probe triggers activeHealthFix, which sends a crash reminder unless the hourly limiter
 * refuses. A probe skips standalone mode and reports death at once when the local crash flag is
 * set. Otherwise it reads a probe key on a worker thread with a timeout, falls back to a
 * connection test on failure, and on success resets the limiter and records the module as healthy.
 * runFlag and monitorService are shared between starting and stopping the loop.
 */
package com.fr.store.health;

import com.fr.cluster.ClusterBridge;
import com.fr.cluster.core.FineHealthDetails;
import com.fr.cluster.core.FineHealthDetails.Level;
import com.fr.cluster.core.FineHealthDetails.Priority;
import com.fr.cluster.core.FineHealthDetails.Type;
import com.fr.cluster.engine.assist.monitor.message.template.ClusterMessageTemplate;
import com.fr.cluster.engine.member.health.AbstractHealthDetectorClient;
import com.fr.cluster.engine.member.persistence.NodePersistenceUtils;
import com.fr.concurrent.NamedThreadFactory;
import com.fr.health.assist.MessageCallLimiterUtils;
import com.fr.health.detector.HealthClientMan;
import com.fr.health.detector.impl.DefaultHealthClientMan;
import com.fr.health.factory.FineModuleHealthFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.store.StateHubManager;
import com.fr.store.StateServerConfig;
import com.fr.store.assist.StateServiceHealthHelper;
import com.fr.store.detector.utils.DetectorUtils;
import com.fr.store.health.config.StateServiceHealthConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 服务健康检测对象
 */
public class StateServiceHealthDetector extends AbstractHealthDetectorClient {
    private static final String DETECTOR_TABLE = "state_service_health_table";
    private static final String DETECTOR_KEY = "state_service_health_test";
    private static final String LIMITER_NAME_SPACE = "state_service_limiter_namespace";
    /**
     * Set only after scheduling, it makes a second loopHealthDetect call a no-op until
     * stopLoopHealthDetect clears it.
     */
    private boolean runFlag;
    private ScheduledExecutorService monitorService = null;

    @Override
    public void loopHealthDetect() {
        if (runFlag) {
            return;
        }
        // The configured interval, in seconds, is both the initial delay and the gap between runs.
        // With an interval of 30, the first probe runs 30 s after start and each later probe runs
        // 30 s after the previous one ends.
        monitorService = Executors.newScheduledThreadPool(1, new NamedThreadFactory("StateServiceHealthMonitorSchedule", true));
        monitorService.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                // Catching here matters because scheduleWithFixedDelay cancels all later runs once
                // a task throws.
                try {
                    activeHealthDetect();
                } catch (Exception e) {
                    activeHealthFix();
                    FineLoggerFactory.getLogger().error(e, e.getMessage());
                }

            }
        }, StateServiceHealthConfig.getInstance().getDetectorInterval(), StateServiceHealthConfig.getInstance().getDetectorInterval(), TimeUnit.SECONDS);
        runFlag = true;
    }

    @Override
    public void stopLoopHealthDetect() {
        // shutdown lets a probe already running finish but schedules no more runs.
        runFlag = false;
        if (monitorService != null && !monitorService.isShutdown()) {
            monitorService.shutdown();
        }
    }

    @Override
    public void activeHealthDetect() {
        try {
            // 单机模式不需要检测
            if ("standalone".equals(StateServerConfig.getInstance().getType())) {
                return;
            }

            // 如果本地发现状态服务器结构体崩溃了，那么直接调用服务死亡通知
            if (StateServiceHealthHelper.getInstance().isCrash()) {
                FineModuleHealthFactory.getRecorder().updateHealthInfo(Type.STATE_SERVICE_MODULE, Level.DEATH, "[StateService] State service module startup failed.", Priority.DANGER);
                // This throw is caught by the outer catch below, which records a second DEATH
                // entry with its own message and rethrows.
                throw new RuntimeException("[StateService] State service module startup failed.");
            }

            // The latch is released once the lookup thread actually starts, so the timeout below
            // measures the lookup rather than thread startup.
            CountDownLatch count = new CountDownLatch(1);
            ExecutorService service = Executors.newSingleThreadExecutor(new NamedThreadFactory("StateServiceHealthDetectThread"));
            try {
                FutureTask<Boolean> task = new FutureTask<>(new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        count.countDown();
                        // 尝试获取特定的键值对
                        try {
                            // The value read is ignored, so the probe counts as healthy whenever
                            // the get returns without an exception, even if the key is absent.
                            StateHubManager.applyForService(DETECTOR_TABLE).get(DETECTOR_KEY);
                        } catch (Exception e) {
                            FineLoggerFactory.getLogger().error(e.getMessage(), e);
                            return false;
                        }
                        return true;
                    }
                });
                service.submit(task);
                // 等到获取流程启动后才监听
                count.await();
                // A lookup slower than the response timeout makes task.get throw TimeoutException,
                // and a false result becomes IllegalStateException. Both land in the catch below.
                if (!task.get(StateServiceHealthConfig.getInstance().getResponseTimeout(), TimeUnit.SECONDS)) {
                    throw new IllegalStateException("[StateService] StateHubManager get timeout.");
                }
            } catch (Exception e) {
                FineLoggerFactory.getLogger().info("[StateService] StateHubManager get timeout, try to test connection again.");
                // 若超时了重新ping一遍状态服务
                if (!DetectorUtils.build(StateServerConfig.getInstance().getType()).testConnection()) {
                    throw new RuntimeException("[StateService] Fail to test connect state service.");
                }
            } finally {
                // Each probe creates its own executor, so it is shut down here on every path.
                service.shutdown();
            }

            // 如果能够检测到状态服务器正常工作，那么把报警锁解开，让下次可以被调用
            MessageCallLimiterUtils.resetStandaloneFreqCheck(LIMITER_NAME_SPACE, TimeUnit.HOURS, StateServiceHealthConfig.getInstance().getMessageInterval());
            FineModuleHealthFactory.getRecorder().updateHealthInfo(Type.STATE_SERVICE_MODULE, Level.HEALTH, "all right", Priority.DANGER);
        } catch (Exception e) {
            // 单机检测失败就修改健康值状态，外面的程序来自己调用自己的fix()
            FineModuleHealthFactory.getRecorder().updateHealthInfo(Type.STATE_SERVICE_MODULE, Level.DEATH, "[StateService] State service cannot provide effective service.", Priority.DANGER);
            throw new RuntimeException("[StateService] The actively detecting thread found that the state service could not provide work properly.", e);
        }
    }

    @Override
    public void activeHealthFix() {
        // When the limiter refuses the call inside the current window, measured in hours by the
        // message interval, no alert is sent.
        if (!MessageCallLimiterUtils.callStandaloneFreqCheck(LIMITER_NAME_SPACE, TimeUnit.HOURS, StateServiceHealthConfig.getInstance().getMessageInterval())) {
            return;
        }
        inform();
    }

    @Override
    public Type key() {
        return Type.STATE_SERVICE_MODULE;
    }

    @Override
    public HealthClientMan man() {
        return new DefaultHealthClientMan();
    }

    /**
     * 发送报警消息
     */
    private void inform() {
        // The message arguments are the node name (from the cluster view in cluster mode, from
        // persistence otherwise), then the module type with the state service type, for example
        // "STATE_SERVICE_MODULE redis".
        List<String> list = new ArrayList<>();
        if (ClusterBridge.isClusterMode()) {
            list.add(ClusterBridge.getView().getCurrent().getName());
        } else {
            list.add(NodePersistenceUtils.findCurrentNodeName());
        }
        list.add(FineHealthDetails.Type.STATE_SERVICE_MODULE.name() + " " + StateServerConfig.getInstance().getType());
        // The arguments go to the inherited inform overload together with the crash reminder
        // template id.
        inform(ClusterMessageTemplate.STATE_SERVICE_CRASH_REMINDER_ID.getId(), list);
    }
}
