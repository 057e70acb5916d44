/*
 * Keeps the session referrer for the current thread, set either directly or by looking up a
 * session ID in the session pool. SessionLocalManager sets and clears it together with the bound
 * session. The inheritable thread local gives threads created meanwhile the same referrer.
 */
package com.fr.web.session;

import com.fr.stable.web.SessionProvider;
import com.fr.stable.web.referrer.SessionReferrer;
import com.fr.web.core.SessionPoolManager;

/**
 * 涉及到session的引用都从这个类来.
 *
 */
public class SessionReferrerContext {

    private static final ThreadLocal<SessionReferrer> REFERRER = new InheritableThreadLocal<SessionReferrer>();

    private SessionReferrerContext() {

    }

    /**
     * 设置session引用.
     *
     * @param referrer session引用信息
     */
    public static void setSessionReferrer(SessionReferrer referrer) {
        REFERRER.set(referrer);
    }

    /**
     * 通过SessionProvider id设置引用信息.
     *
     * @param sessionId sessionProvider id
     */
    public static void setSessionReferrer(String sessionId) {
        // An ID unknown to the pool sets null, so the thread never keeps a referrer left over from
        // an earlier session.
        SessionProvider provider = SessionPoolManager.getSessionIDInfor(sessionId, SessionProvider.class);
        if (provider != null) {
            REFERRER.set(provider.getReferrer());
        } else {
            REFERRER.set(null);
        }
    }

    /**
     * 获取当前线程的session引用组件
     *
     * @return 引用组件
     */
    public static SessionReferrer getSessionReferrer() {
        return REFERRER.get();
    }

    /**
     * 使用完回收.
     */
    public static void clearSessionReferrer() {
        REFERRER.remove();
    }
}
