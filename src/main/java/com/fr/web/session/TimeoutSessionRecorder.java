/*
 * Remembers why sessions ended, so that a later request carrying an ended session ID can be given
 * the reason. Three sets record sessions ended by lifecycle expiry, by intelligent release and by
 * admin deletion, each under its own lock. Every add also publishes the ID to a shared state
 * service when running in a cluster. getErrorText picks the exception for an ID by checking the
 * sets in a fixed order. removeSession forgets one ID locally, and removeTimeoutSessionOnTime
 * empties all three sets and also clears the state service.
 */
package com.fr.web.session;

import com.fr.log.FineLoggerFactory;
import com.fr.store.StateHubManager;
import com.fr.store.StateHubService;
import com.fr.web.core.ClusterShareInfo;
import com.fr.web.core.cluster.ClusterStatusHelper;
import com.fr.web.utils.WebUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 记录超时session。
 */
public class TimeoutSessionRecorder {

    private static final Object lifecycleLock = new Object();

    private static final Object adminDeleteLock = new Object();

    /**
     * Obtained once at class load; getClusterTimeoutSessionService exposes the same instance.
     */
    private static final StateHubService timeoutSessionService = StateHubManager.applyForService("timeout-session");

    private static Set<String> lifecycleSet = new HashSet<String>();

    private static Set<String> releaseSet = new HashSet<String>();

    private static Set<String> adminDeleteSet = new HashSet<String>();

    /**
     * Guards only releaseSet, which both isReleased and getErrorText read; the other two sets use
     * plain monitors.
     */
    private static ReadWriteLock rwLock = new ReentrantReadWriteLock();


    public static void addLifecycleEndSession(String sessionID) {
        synchronized (lifecycleLock) {
            lifecycleSet.add(sessionID);
        }
        // Publishing happens after the lock is released, so a slow state-service call does not
        // block other threads using the set.
        syncTimeoutSession(sessionID);
    }

    public static void addIntelliReleaseSession(String sessionID) {
        rwLock.writeLock().lock();
        try {
            releaseSet.add(sessionID);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        } finally {
            rwLock.writeLock().unlock();
        }
        syncTimeoutSession(sessionID);
    }

    public static void addAdminDeleteSession(String sessionID) {
        synchronized (adminDeleteLock) {
            adminDeleteSet.add(sessionID);
        }
        syncTimeoutSession(sessionID);
    }

    public static void syncTimeoutSession(String sessionID) {
        // Outside a cluster nothing is published and only the local set records the ID.
        if (ClusterStatusHelper.isClusterEnv()) {
            try {
                timeoutSessionService.put(sessionID, new ClusterShareInfo(sessionID, ClusterStatusHelper.getCurrentNodeId()));
            } catch (Exception e) {
                // The failure is only logged, so the ID stays in the local set even when
                // publishing failed.
                FineLoggerFactory.getLogger().error("Failed to put session '" + sessionID + "' into state service hub", e);
            }
        }
    }

    /**
     * Only the local sets are touched here; the state service is cleared only by
     * removeTimeoutSessionOnTime.
     */
    public static void removeSession(String sessionID) {
        synchronized (lifecycleLock) {
            lifecycleSet.remove(sessionID);
        }
        rwLock.writeLock().lock();
        try {
            releaseSet.remove(sessionID);
        } finally {
            rwLock.writeLock().unlock();
        }

        synchronized (adminDeleteLock) {
            adminDeleteSet.remove(sessionID);
        }
    }

    public static void removeTimeoutSessionOnTime() {
        synchronized (lifecycleLock) {
            lifecycleSet.clear();
        }
        rwLock.writeLock().lock();
        try {
            releaseSet.clear();
        } finally {
            rwLock.writeLock().unlock();
        }
        synchronized (adminDeleteLock) {
            adminDeleteSet.clear();
        }
        timeoutSessionService.clearAll();
    }


    public static void writeSessionTimeout(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Always throws and never returns normally. The session ID is read from the request's
        // "sessionID" parameter.
        throw getErrorText(WebUtils.getHTTPRequestParameter(request, "sessionID"), WebUtils.getIpAddr(request));
    }

    public static TimeoutSessionException getErrorText(String sessionID, String ip) {
        TimeoutSessionInfoReminder timeoutSessionInfoReminder = TimeoutSessionInfoProvider.getTimeoutSessionInfoReminder();
        // Later checks overwrite earlier ones, so the precedence is release over lifecycle over
        // admin delete over default. For example, an ID present in both the admin-delete and
        // release sets gets the INTELLI_RELEASE exception.
        TimeoutSessionException exception = timeoutSessionInfoReminder.getErrorTextByType(TimeoutSessionType.DEFAULT);

        synchronized (adminDeleteLock) {
            if (adminDeleteSet.contains(sessionID)) {
                exception = timeoutSessionInfoReminder.getErrorTextByType(TimeoutSessionType.ADMIN_DELETE);
            }
        }

        synchronized (lifecycleLock) {
            if (lifecycleSet.contains(sessionID)) {
                exception = timeoutSessionInfoReminder.getErrorTextByType(TimeoutSessionType.LIFECYCLE_END);
            }
        }
        rwLock.readLock().lock();
        try {
            if (releaseSet.contains(sessionID)) {
                exception = timeoutSessionInfoReminder.getErrorTextByType(TimeoutSessionType.INTELLI_RELEASE);
            }
        } finally {
            rwLock.readLock().unlock();
        }
        // The stack trace is emptied so the exception carries only its code, reason and IP. The IP
        // is set on whichever exception was chosen.
        exception.setStackTrace(new StackTraceElement[0]);
        exception.setIp(ip);
        return exception;
    }

    public static StateHubService getClusterTimeoutSessionService() {
        return timeoutSessionService;
    }

    /**
     * Checks only the release set; IDs ended by lifecycle expiry or admin deletion give false.
     */
    public static boolean isReleased(String sessionID) {
        rwLock.readLock().lock();
        try {
            return releaseSet.contains(sessionID);
        } finally {
            rwLock.readLock().unlock();
        }
    }

}
