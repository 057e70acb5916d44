/*
 * Runs a caller's task on the calling thread while a scheduled job keeps the task's session alive,
 * then closes the session when the task ends. execute checks that the ID is non-empty and known to
 * the session pool, schedules a fixed-rate refresh on a shared pool, runs the task, and cancels
 * the refresh and closes the session in a finally block. The refresh job closes the session early
 * once a task-defined lifetime has passed. The pool is built with the singleton and rebuilt or
 * shut down on servlet start and stop events.
 */
package com.fr.web.session;

import com.fr.data.impl.config.LifecycleConfig;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;
import com.fr.stable.web.ServletContext;
import com.fr.stable.web.ServletContextListener;
import com.fr.web.core.SessionPoolManager;

import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 在任务运行期间延续session，使其不被销毁，任务结束后关闭session。
 * <p>
 *  <p>
 *  <p>操作：
 *  <p>SessionPreserveExecutor.Task task = new SessionPreserveExecutor.Task(sessionID) {
 *  <p>            @Override
 *  <p>            public void run() {
 *  <p>                // do something
 *  <p>                try {
 *  <p>                    Thread.sleep(1000 * 60);
 *  <p>                } catch (InterruptedException e) {
 *  <p>                    // ignore
 *  <p>                }
 *  <p>            }
 *  <p>        };
 *  <p>        SessionPreserveExecutor.getInstance().execute(task);
 *  <p> </p>
 *  <p>        </p>
 *  <p>其中构造参数为任务唯一标识任务的sessionID。
 */
public class SessionPreserveExecutor {
    private static final int MILLIS_PER_MINUTE = 60000;

    /**
     * The lifecycle setting is in minutes and is read once at class load, so later changes do not
     * affect these defaults. For example, a lifecycle of 30 gives an interval of 1800000 ms and a
     * first delay of 900000 ms.
     */
    private static final long DEFAULT_WAKE_INTERVAL = LifecycleConfig.getInstance().getLifeCycle() * MILLIS_PER_MINUTE;

    private static final long TIMER_DELAY = LifecycleConfig.getInstance().getLifeCycle() * MILLIS_PER_MINUTE / 2;

    /**
     * Holds one refresh per session ID, so close finds and cancels the refresh by ID alone.
     */
    private Map<String, ScheduledFuture> sessionPreservingTasks = new ConcurrentHashMap<String, ScheduledFuture>();

    private ScheduledThreadPoolExecutor executor;

    private static final SessionPreserveExecutor instance;

    static {
        instance = new SessionPreserveExecutor();
    }


    private SessionPreserveExecutor() {
        init();
    }

    public static SessionPreserveExecutor getInstance() {
        return instance;
    }

    /**
     * 执行一个延续session的可运行对象
     *
     * @param task
     * @throws Exception
     */
    public void execute(Task task) throws Exception {
        // check runs first, so a bad ID throws before any job is scheduled. keepAlive runs before
        // the task so the session is refreshed while it works.
        check(task);
        keepAlive(task);
        complete(task);
    }

    private void init() {
        initExecutor();
    }

    private void check(Task task) throws Exception {
        if (StringUtils.isEmpty(task.getSessionID())) {
            // An empty or null ID raises NullPointerException and an ID unknown to the pool raises
            // a plain Exception. In both cases nothing is scheduled.
            throw new NullPointerException("SessionID can not be null!");
        }
        if (!SessionPoolManager.hasSessionID(task.getSessionID())) {
            throw new Exception("Session " + task.getSessionID() + "  do not exists!");
        }
    }

    private void keepAlive(final Task task) {
        ScheduledFuture future = executor.scheduleAtFixedRate(new TimerTask() {

            // Captured when the job is created, so the lifetime is counted from scheduling rather
            // than from the first run.
            final long start = System.currentTimeMillis();

            @Override
            public void run() {
                // A lifetime of -1 disables the limit. For example, with lifetime 600000, delay
                // 150000 and interval 300000, the job runs at 150000 and 450000 and refreshes,
                // then at 750000 finds 750000 ≥ 600000 and closes. The session can therefore
                // outlive the lifetime by up to one interval.
                if (task.getSessionLifetime() != -1 &&
                        System.currentTimeMillis() - start >= task.getSessionLifetime()) {
                    close(task.sessionID);
                } else {
                    SessionPoolManager.updateSessionID(task.getSessionID());
                }
            }
        }, task.getSessionWakeupDelay(), task.getSessionWakeupInterval(), TimeUnit.MILLISECONDS);

        // Keyed by session ID, so a second task for the same session replaces the stored future;
        // the replaced one is cancelled here, and close cancels the latest.
        ScheduledFuture previous = sessionPreservingTasks.put(task.getSessionID(), future);
        if (previous != null) {
            previous.cancel(true);
        }
    }

    private void complete(Task task) throws Exception {
        // The flag and the saved exception let the finally block choose between an error log and
        // an info log.
        boolean hasException = false;
        Exception exception = null;

        try {
            task.run();
        } catch (Exception e) {
            hasException = true;
            exception = e;
            // Reaches the caller of execute after the finally has closed the session and logged it.
            throw e;
        } finally {
            close(task.getSessionID());

            if (hasException) {
                FineLoggerFactory.getLogger().error("task execution completed with error:"
                        + exception.getMessage(), exception);
            } else {
                FineLoggerFactory.getLogger().info("task execution completed, now release session:"
                        + task.getSessionID());
            }
        }
    }

    private void close(String sessionID) {
        // remove can still return null if another thread removed the entry after containsKey,
        // hence the null check.
        if (sessionPreservingTasks.containsKey(sessionID)) {
            ScheduledFuture future = sessionPreservingTasks.remove(sessionID);
            if (future != null) {
                future.cancel(true);
            }
        }
        // The pool session is closed even when no refresh was registered for this ID.
        SessionPoolManager.closeSession(sessionID);
    }

    private void initExecutor() {
        newExecutor();
        // On servlet start a pool is made only if the current one is missing or shut down. On
        // stop, running refreshes are interrupted and pending ones dropped.
        ServletContext.addServletContextListener(new ServletContextListener() {
            @Override
            public void onServletStart() {
                newExecutor();
            }

            @Override
            public void onServletStop() {
                stopExecutor();
            }
        });
    }

    /**
     * 只有在当前线程池不存在或者不可用的时候才会构建线程池
     */
    private void newExecutor() {
        // A live pool is reused; one that is already shut down is replaced, so a servlet restart
        // gets a working pool.
        if (executor != null && !executor.isShutdown()) {
            return;
        }
        executor = new ScheduledThreadPoolExecutor(Runtime.getRuntime().availableProcessors() + 1);
        try {
            // Cancelled refreshes are removed from the queue instead of waiting there until their
            // next due time. If this setting fails, that is logged and they stay queued until due.
            executor.setRemoveOnCancelPolicy(true);
        } catch (Throwable e) {
            FineLoggerFactory.getLogger().error("Set remove on cancel failed, cancel-only instead");
        }
    }

    private void stopExecutor() {
        try {
            if (executor != null) {
                // Until onServletStart builds a new pool, scheduling on the stopped pool is
                // rejected, so execute throws from keepAlive.
                executor.shutdownNow();
            }
        } catch (Throwable e) {
            FineLoggerFactory.getLogger().error("Failed to shutdown this executor");
        }
    }

    /**
     * Subclasses supply run and may override the three timing getters, whose values are in
     * milliseconds.
     */
    public static abstract class Task {

        private final String sessionID;

        protected Task(String sessionID) {
            this.sessionID = sessionID;
        }

        public String getSessionID() {
            return sessionID;
        }

        /**
         * 获取session唤醒延时
         *
         * @return 延时，默认为生命周期的一半，单位：毫秒
         */
        public long getSessionWakeupDelay() {
            return TIMER_DELAY;
        }

        /**
         * 获取session唤醒间隔
         *
         * @return 间隔，默认为生命周期，单位：毫秒
         */
        public long getSessionWakeupInterval() {
            return DEFAULT_WAKE_INTERVAL;
        }

        /**
         * 获取session生命周期，默认无限长，即等待任务结束后结束session
         *
         * @return 生命周期，确切地为从开始执行任务到任务结束的总时长，单位：毫秒
         */
        public long getSessionLifetime() {
            // -1 means the session is kept until run returns and is not closed early by the
            // refresh job.
            return -1L;
        }

        public abstract void run() throws Exception;
    }
}
