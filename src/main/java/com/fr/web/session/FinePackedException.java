/*
 * Wraps an exception together with the session it occurred in; getSession returns that session.
 */
package com.fr.web.session;

import com.fr.stable.web.SessionProvider;

/**
 * 带会话信息的异常, 日志中可据此看到出错的会话及模板
 */
public class FinePackedException extends Exception {

    private static final long serialVersionUID = -3178405120576327469L;

    private final transient SessionProvider session;

    public FinePackedException(Exception cause, SessionProvider session) {
        super(createMessage(cause, session), cause);
        this.session = session;
        // Takes over the cause's stack trace, so logs point to where the cause was thrown, not to
        // where it was wrapped.
        setStackTrace(cause.getStackTrace());
    }

    /**
     * For example, message boom with session s1 on a.cpt gives "boom [sessionID: s1, template:
     * a.cpt]". With no path the template part is left out, and with no session only the cause's
     * message remains.
     */
    private static String createMessage(Exception cause, SessionProvider session) {
        StringBuilder sb = new StringBuilder();
        sb.append(cause.getMessage());
        if (session != null) {
            sb.append(" [sessionID: ").append(session.getSessionID());
            String path = session.getRelativePath();
            if (path != null) {
                sb.append(", template: ").append(path);
            }
            sb.append(']');
        }
        return sb.toString();
    }

    /**
     * 出错时的会话, 没有时为null
     */
    public SessionProvider getSession() {
        return session;
    }
}
