/*
 * Base for session objects. It holds a session ID, start and last-access times, a web context of
 * uploaded parameters, a print context, a source and a referrer, and gives empty or do-nothing
 * defaults for the attribute, parameter and measurement hooks that subclasses may override.
 * isTimeout compares the time since the last updateTime call with the server's configured session
 * dead time. The nested name space lets formula calculation read values from a session. It tries a
 * session-info constant, then the literal "sessionID", then parameters as given and with a leading
 * "$" stripped and upper-cased, and finally the session's own resolver.
 */
package com.fr.web.session;

import com.fr.config.ServerPreferenceConfig;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.intelli.record.MeasureObject;
import com.fr.intelli.record.MeasureUnit;
import com.fr.stable.print.PrintContextProvider;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.NameSpace;
import com.fr.stable.web.SessionInfo;
import com.fr.stable.web.SessionProvider;
import com.fr.stable.web.SessionSource;
import com.fr.stable.web.WebContextProvider;
import com.fr.stable.web.referrer.SessionReferrer;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.core.WebContext;
import com.fr.web.print.PrintContext;

import java.util.HashMap;
import java.util.Map;

/**
 * 会话信息类
 *
 */
public abstract class SessionIDInfo implements SessionProvider {

    private static final long serialVersionUID = -8091442809512182023L;

    /**
     * Stays 0 until updateTime runs, so before the first access isTimeout measures the whole time
     * since the epoch.
     */
    protected long lastTime;
    /**
     * Fixed when the object is constructed and never changed afterwards.
     */
    protected final long startTime = System.currentTimeMillis();

    protected String sessionID;

    //存放前台上传的一些参数
    protected WebContext context = new WebContext("", "", "", "", this);

    /**
     * 打印上下文
     */
    private PrintContextProvider printContext = new PrintContext();

    /**
     * 会话来源信息
     */
    private SessionSource source = SessionSource.INTEGRATION;

    /**
     * session引用组件
     */
    private SessionReferrer referrer;


    @Override
    public void updateTime() {
        lastTime = System.currentTimeMillis();
    }

    @Override
    public long getLastAccessTime() {
        return lastTime;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public boolean isTimeout() {
        // The configured dead time is compared directly with a millisecond difference, and the
        // test is strictly greater. With a dead time of 1800000 and a last access exactly 1800000
        // ms ago the session still counts as live; one millisecond later it times out.
        return (System.currentTimeMillis() - lastTime) > ServerPreferenceConfig.getInstance().getSessionDeadTime();
    }

    @Override
    public String getSessionID() {
        return sessionID;
    }

    @Override
    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }


    /**
     * 获取客户端地址。
     *
     * @return 客户端地址
     */
    public String getRemoteAddress() {
        return context.getAddress();
    }


    /**
     * 登录账户。
     *
     * @param userName 用户名
     */
    @Override
    public void registerAttachmentID(String userName) {

    }

    @Override
    public Map<String, Object> getParameterMap() {
        // A new empty map on each call, so changes to the returned map are not kept.
        // getOriginalParameterMap forwards here, so overriding this method changes both.
        return new HashMap<String, Object>();
    }

    /**
     * 返回原始的参数Map，不做任何处理。
     *
     * @return 参数map
     */
    @Override
    public Map<String, Object> getOriginalParameterMap() {
        return getParameterMap();
    }

    /**
     * 获得Session属性
     *
     * @param key 属性名
     * @return 属性值
     */
    @Override
    public Object getAttribute(String key) {
        // The base class stores no attributes: setAttribute below discards its arguments, so a
        // subclass must override both methods for attributes to round-trip.
        return null;
    }

    /**
     * 设置Session属性
     *
     * @param key   属性名
     * @param value 属性值
     */
    @Override
    public void setAttribute(String key, Object value) {

    }

    @Override
    public Object durableEntity(MeasureObject measureObject, Object... params) {
        return null;
    }

    /**
     * 度量单元信息
     *
     * @return 度量单元信息
     */
    @Override
    public MeasureUnit measureUnit() {
        return MeasureUnit.IGNORE;
    }

    /**
     * 返回打印上下文。
     *
     * @return 打印上下文
     */
    @Override
    public PrintContextProvider getPrintContext() {
        return printContext;
    }

    /**
     * 设置打印上下文。
     *
     * @param pc 打印上下文
     */
    @Override
    public void setPrintContext(PrintContextProvider pc) {
        this.printContext = pc;
    }

    @Override
    public void setSource(SessionSource source) {
        this.source = source;
    }

    @Override
    public SessionSource getSource() {
        return source;
    }

    @Override
    public void setReferrer(SessionReferrer referrer) {
        this.referrer = referrer;
    }

    @Override
    public SessionReferrer getReferrer() {
        return referrer;
    }

    @Override
    public <T> T getOriginalObject() {
        return null;
    }

    @Override
    public <T> T getResultObject() {
        return null;
    }

    public static NameSpace asNameSpace(String sessionID) {
        // The ID is looked up in the session pool once, when the name space is built. If the
        // lookup finds nothing, every variable lookup through it returns null.
        return new SessionIDInforNameSpace(sessionID);
    }

    public static NameSpace asNameSpace(SessionProvider sessionID) {
        return new SessionIDInforNameSpace(sessionID);
    }

    public String getShowType() {
        return "";
    }


    private static final class SessionIDInforNameSpace extends AbstractNameSpace {

        /**
         * Null when the ID lookup failed. getVariable checks for this before any use.
         */
        SessionProvider info;

        SessionIDInforNameSpace(String sessionID) {
            info = SessionPoolManager.getSessionIDInfor(sessionID, SessionProvider.class);
        }

        SessionIDInforNameSpace(SessionProvider sessionID) {
            info = sessionID;
        }

        @Override
        @SuppressWarnings("unchecked")
        public Object getVariable(Object name, CalculatorProvider calculator) {
            // Null names, FArray names and a missing session all give null without consulting
            // anything else.
            if (info == null || name == null || name instanceof FArray) {
                return null;
            }
            if (name instanceof SessionInfo) {
                return getSessionInfo((SessionInfo) name);
            }
            String vname = name.toString();
            if (ComparatorUtils.equals("sessionID", vname)) {
                return info.getSessionID();
            }
            // The first lookup uses the name exactly as given, so a name without "$" is looked up
            // twice with the same string before falling back.
            Object res = info.getParameterValue(vname);
            if (res != null) {
                return res;
            }
            // For example, "$year" is retried as "YEAR" if "$year" itself found nothing.
            if (vname.startsWith("$")) {
                vname = vname.substring(1).toUpperCase();
            }
            if ((res = info.getParameterValue(vname)) != null) {
                return res;
            }
            // The original name object is passed on, not the stripped or upper-cased string.
            return info.resolveVariable(name, calculator);
        }

        private Object getSessionInfo(SessionInfo sessionInfo) {
            switch (sessionInfo) {
                case REMOTEADDRESS: {
                    WebContextProvider provider = info.getWebContext();
                    // A session without a web context yields null here instead of failing.
                    return provider == null ? null : provider.getAddress();
                }
                case STARTTIME:
                    return info.getStartTime();
                case WEBTITLE:
                    return info.getWebTitle();
                case RELATIVE_PATH:
                    return info.getRelativePath();
                // Any constant not listed above resolves to the session ID.
                default:
                    return info.getSessionID();
            }
        }
    }

}
