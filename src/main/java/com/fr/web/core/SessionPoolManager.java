/*
 * Keeps this node's sessions in a concurrent map keyed by session ID. addSessionID stores a
 * session, refreshes its time and, in a cluster, records the session's node in a shared state
 * service. The first successful add also starts a single scheduled thread that periodically closes
 * sessions reporting themselves timed out. closeSession removes a session from the map and from
 * the state service before releasing it, so timed-out and explicitly closed sessions follow the
 * same path. Lookups only read the local map and never touch the state service.
 */
package com.fr.web.core;

import com.fr.concurrent.NamedThreadFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;
import com.fr.stable.web.SessionProvider;
import com.fr.store.StateHubManager;
import com.fr.store.StateHubService;
import com.fr.web.core.cluster.ClusterStatusHelper;
import com.fr.web.session.TimeoutSessionRecorder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 会话池: 以会话ID保存本节点的会话, 定时关闭超时的会话.
 * 集群环境下会话ID与所在节点的对应关系同步到状态服务中, 供转发使用.
 */
public class SessionPoolManager {

    private static final String CLUSTER_SERVICE_NAME = "session-share";

    /**
     * Used both as the first delay and as the pause between the end of one check and the start of
     * the next.
     */
    private static final long CHECK_INTERVAL_SECONDS = 60L;

    private static final Map<String, SessionProvider> SESSIONS = new ConcurrentHashMap<String, SessionProvider>();

    /**
     * Created on first use by getClusterService; it is volatile because of the double-checked
     * locking there.
     */
    private static volatile StateHubService clusterService;

    /**
     * Set once, by the first startChecker call.
     */
    private static volatile ScheduledExecutorService checker;

    private SessionPoolManager() {
    }

    /**
     * 集群中会话ID => SessionShareInfo 的状态服务
     */
    public static StateHubService getClusterService() {
        // The volatile field lets the unlocked check see a fully published service, and the lock
        // keeps applyForService from being called twice.
        if (clusterService == null) {
            synchronized (SessionPoolManager.class) {
                if (clusterService == null) {
                    clusterService = StateHubManager.applyForService(CLUSTER_SERVICE_NAME);
                }
            }
        }
        return clusterService;
    }

    /**
     * 加入会话, 没有会话ID时不加入
     *
     * @param session 会话
     * @return 会话ID
     */
    public static String addSessionID(SessionProvider session) {
        // Sessions without an ID are not stored and yield null, so callers can tell that nothing
        // was pooled.
        if (session == null || StringUtils.isEmpty(session.getSessionID())) {
            return null;
        }
        String sessionID = session.getSessionID();
        session.updateTime();
        // An existing entry with the same ID is replaced by this session.
        SESSIONS.put(sessionID, session);
        if (ClusterStatusHelper.isClusterEnv()) {
            // A failure to publish to the state service is only logged; the session stays in the
            // local map and its ID is still returned.
            try {
                getClusterService().put(sessionID, new SessionShareInfo().sessionId(sessionID).clusterNodeId(ClusterStatusHelper.getCurrentNodeId()));
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error("Failed to put session '" + sessionID + "' into state service hub", e);
            }
        }
        // This runs on every add, but the checker is scheduled only once.
        startChecker();
        return sessionID;
    }

    /**
     * 是否有该会话
     */
    public static boolean hasSessionID(String sessionID) {
        return sessionID != null && SESSIONS.containsKey(sessionID);
    }

    /**
     * 取得会话, 没有或类型不符时为null
     */
    public static <T> T getSessionIDInfor(String sessionID, Class<T> clazz) {
        if (sessionID == null || clazz == null) {
            return null;
        }
        SessionProvider session = SESSIONS.get(sessionID);
        // A missing session and a session of another type both give null, since isInstance is
        // false for null.
        return clazz.isInstance(session) ? clazz.cast(session) : null;
    }

    /**
     * 所有属于该类型的会话
     */
    public static <T> List<T> getAllSession(Class<T> clazz) {
        List<T> result = new ArrayList<T>();
        for (SessionProvider session : SESSIONS.values()) {
            // The result is a new list, so later adds or closes don't change it.
            if (clazz.isInstance(session)) {
                result.add(clazz.cast(session));
            }
        }
        return result;
    }

    /**
     * 刷新会话的访问时间, 使之不超时
     */
    public static void updateSessionID(String sessionID) {
        if (sessionID == null) {
            return;
        }
        SessionProvider session = SESSIONS.get(sessionID);
        if (session != null) {
            session.updateTime();
        }
    }

    /**
     * 关闭会话并释放其资源
     */
    public static void closeSession(String sessionID) {
        if (sessionID == null) {
            return;
        }
        // Removing first means that a concurrent close of the same ID gets null and does not
        // release the session a second time.
        SessionProvider session = SESSIONS.remove(sessionID);
        if (ClusterStatusHelper.isClusterEnv()) {
            try {
                // The cluster entry is deleted even when this node had no such session.
                getClusterService().delete(sessionID);
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
        if (session != null) {
            try {
                // Failures, including Errors, are logged so that one session's release can't stop
                // a timeout sweep.
                session.release();
            } catch (Throwable e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
    }

    /**
     * 关闭超时的会话并记录
     */
    private static void checkTimeoutSession() {
        // The map's iterator is weakly consistent, so closeSession may remove entries during this
        // loop without an exception.
        for (Map.Entry<String, SessionProvider> entry : SESSIONS.entrySet()) {
            SessionProvider session = entry.getValue();
            if (session != null && session.isTimeout()) {
                String sessionID = entry.getKey();
                // The ID is recorded as timed out before closing, which leaves closeSession to
                // handle only the removal and release.
                TimeoutSessionRecorder.addLifecycleEndSession(sessionID);
                closeSession(sessionID);
            }
        }
    }

    private static void startChecker() {
        // This is the unlocked fast path; the second check under the lock stops two threads from
        // each creating an executor.
        if (checker != null) {
            return;
        }
        synchronized (SessionPoolManager.class) {
            if (checker != null) {
                return;
            }
            checker = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory("SessionPoolChecker", true));
            checker.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    // Every throwable is caught because an exception escaping a fixed-delay task
                    // cancels all of its later runs.
                    try {
                        checkTimeoutSession();
                    } catch (Throwable e) {
                        FineLoggerFactory.getLogger().error(e.getMessage(), e);
                    }
                }
            }, CHECK_INTERVAL_SECONDS, CHECK_INTERVAL_SECONDS, TimeUnit.SECONDS);
        }
    }
}
