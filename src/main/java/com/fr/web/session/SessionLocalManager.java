/*
 * Binds a session and per-request SQL records to the current thread. setSession stores the
 * provider, starts a fresh SQL text buffer and metric list, and copies the provider's referrer
 * into SessionReferrerContext; releaseSession removes all of these. The logging and getter methods
 * work on whatever the thread has bound and do nothing, or return empty values, when nothing is
 * bound. The thread locals are inheritable, so threads created while a session is bound start with
 * the same provider, buffer and list objects.
 */
package com.fr.web.session;

import com.fr.measure.metric.DBMetric;
import com.fr.stable.web.SessionProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取当前线程现有的sessionContext
 */
public class SessionLocalManager {
    /**
     * 记录当前线程内的sessionProvider
     */
    private static final ThreadLocal<SessionProvider> SESSION_PROVIDER_THREAD_LOCAL = new InheritableThreadLocal<SessionProvider>();

    /**
     * 记录当前线程内发送的所有sql
     */
    private static final ThreadLocal<StringBuilder> SQL_THREAD_LOCAL = new InheritableThreadLocal<StringBuilder>();

    /**
     * 记录当前线程内发送的所有sql DBMetric
     */
    private static final ThreadLocal<List<DBMetric>> SQL_LOCAL = new InheritableThreadLocal<List<DBMetric>>();

    /**
     * 获取当前线程绑定的sessionProvider
     *
     * @return sessionProvider
     */
    public static SessionProvider getSession() {
        return SESSION_PROVIDER_THREAD_LOCAL.get();
    }

    /**
     * 将sessionProvider绑定到当前线程中
     *
     * @param provider sessionProvider
     */
    public static void setSession(SessionProvider provider) {
        // A null provider still resets both SQL records and clears the referrer, so each call
        // starts a new record either way.
        SESSION_PROVIDER_THREAD_LOCAL.set(provider);
        SQL_THREAD_LOCAL.set(new StringBuilder());
        SQL_LOCAL.set(new ArrayList<DBMetric>());
        if (provider != null) {
            SessionReferrerContext.setSessionReferrer(provider.getReferrer());
        } else {
            SessionReferrerContext.clearSessionReferrer();
        }
    }

    /**
     * 线程内移除绑定的session
     */
    public static void releaseSession() {
        // Removing all four values stops a reused thread from carrying one request's session and
        // SQL into the next.
        SESSION_PROVIDER_THREAD_LOCAL.remove();

        SQL_THREAD_LOCAL.remove();
        SQL_LOCAL.remove();
        SessionReferrerContext.clearSessionReferrer();
    }

    /**
     * 抛出带session的Exception
     *
     * @param e 要抛出的异常
     * @return FineLog使用的异常
     */
    public static FinePackedException createLogPackedException(Exception e) {
        // Null in gives null out; otherwise the exception is wrapped together with the thread's
        // current session, which may itself be null.
        if (e == null) {
            return null;
        }
        return new FinePackedException(e, getSession());
    }

    public static void logSql(String sql) {
        StringBuilder builder = SQL_THREAD_LOCAL.get();
        if (builder != null) {
            // Statements are appended with no separator, so getSql returns them joined end to end.
            builder.append(sql);
        }
    }

    
    @Deprecated
    public static String getSql() {
        StringBuilder builder = SQL_THREAD_LOCAL.get();
        return builder != null ? builder.toString() : "";
    }

    /**
     * 获取当前线程所有sql的耗时
     *
     * @return 消耗时间
     */
    public static long getSqlTime() {
        List<DBMetric> dbMetricList = SQL_LOCAL.get();
        if (dbMetricList == null) {
            return 0;
        }
        // Null entries are skipped. For example, metrics of 120 and 30 plus a null entry add up to
        // 150.
        long totalTime = 0L;
        for (DBMetric dbMetric : dbMetricList) {
            if (dbMetric != null) {
                totalTime += dbMetric.getSqlTime();
            }
        }
        return totalTime;
    }

    /**
     * 获取当前线程的sql横条图展示数据
     *
     * @return DBMetric
     */
    public static List<DBMetric> getSqlMetric() {
        // When a list is bound, the live list is returned, so additions to it change the thread's
        // record. Otherwise the result is a new empty list that is not attached to the thread.
        return SQL_LOCAL.get() == null ? new ArrayList<DBMetric>() : SQL_LOCAL.get();
    }

    /**
     * sql记录到数据库时调用此方法记录当前线程DBMetric对象
     *
     * @param dbMetric DBMetric
     */
    public static void recordSql(DBMetric dbMetric) {
        List<DBMetric> dbMetricList = SQL_LOCAL.get();
        if (dbMetricList != null) {
            dbMetricList.add(dbMetric);
        }
    }
}
