/*
 * Pairs a Hibernate session factory with the option it was built from and tracks the sessions it
 * has opened. Callers report each open through increaseSessionCount and each close through
 * decreaseSessionCount. While a session is open, the map holds the stack trace captured when it
 * was opened, so getSessionStackTrace shows where sessions that were never closed came from.
 */
package com.fr.stable.db.session;

import com.fr.stable.db.option.DBCreationOption;
import com.fr.third.org.hibernate.SessionFactory;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 一个会话工厂及其创建选项, 记录由它打开且未关闭的会话和打开时的调用栈
 */
public class SessionFactoryItem {

    private final SessionFactory sessionFactory;
    private final DBCreationOption creationOption;
    /**
     * The map is keyed by the session object itself, and a ConcurrentHashMap rejects a null
     * session with a NullPointerException.
     */
    private final Map<Object, String> sessions = new ConcurrentHashMap<Object, String>();

    public SessionFactoryItem(SessionFactory sessionFactory, DBCreationOption creationOption) {
        this.sessionFactory = sessionFactory;
        this.creationOption = creationOption;
    }

    public SessionFactory getSessionFactory() {
        return sessionFactory;
    }

    public DBCreationOption getCreationOption() {
        return creationOption;
    }

    /**
     * 记录打开的会话
     *
     * @param session 会话
     * @return 未关闭的会话数
     */
    public int increaseSessionCount(Object session) {
        StringWriter stackTrace = new StringWriter();
        new Throwable("Session opened").printStackTrace(new PrintWriter(stackTrace));
        // Registering the same session twice replaces its trace and leaves the count unchanged.
        sessions.put(session, stackTrace.toString());
        return sessions.size();
    }

    /**
     * 移除关闭的会话
     *
     * @param session 会话
     * @return 未关闭的会话数
     */
    public int decreaseSessionCount(Object session) {
        sessions.remove(session);
        return sessions.size();
    }

    /**
     * 未关闭的会话数
     */
    public int getSessionCount() {
        return sessions.size();
    }

    /**
     * 未关闭的会话打开时的调用栈
     */
    public Set<String> getSessionStackTrace() {
        // Identical traces collapse in the set, so two sessions opened through the same call path
        // give one entry while getSessionCount reports 2.
        return new HashSet<String>(sessions.values());
    }
}
