/*
 * Persists one error as a row of fine_record_error. build captures the message, the throwable's
 * stack trace as text, and the current time in two forms: epoch milliseconds in dateTime and a
 * Date in time. When the current thread has a session, it also records that session's relative
 * path and web title. The remaining columns (ip, userRole, platformDisplay, errorcode and
 * username) are filled only through setters. Unlike the other record classes, it does not extend
 * AbstractMessage and declares its own time column.
 */
package com.fr.message;

import com.fr.stable.web.SessionProvider;
import com.fr.third.javax.persistence.Column;
import com.fr.third.javax.persistence.Entity;
import com.fr.third.javax.persistence.Table;
import com.fr.web.session.SessionLocalManager;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

/**
 * 记录报错信息
 */
@Entity
@Table(name = "fine_record_error")
public class ErrorMessage {

    private static final String COLUMN_MSG = "msg";
    private static final String COLUMN_DATE_TIME = "dateTime";
    private static final String COLUMN_TRACE = "trace";
    private static final String COLUMN_DISPLAY_NAME = "displayName";
    private static final String COLUMN_IP = "ip";
    private static final String COLUMN_TNAME = "tname";
    private static final String COLUMN_TIME = "time";
    private static final String COLUMN_USER_ROLE = "userRole";
    private static final String COLUMN_PLATFORM_DISPLAY = "platformDisplay";
    private static final String COLUMN_ERROR_CODE = "errorcode";
    private static final String COLUMN_USERNAME = "username";

    /**
     * The message and the trace are declared with length 65536 because stack traces can be long;
     * the other columns keep the default length.
     */
    @Column(name = COLUMN_MSG, length = 65536)
    private String msg;

    @Column(name = COLUMN_DATE_TIME)
    private Long dateTime;

    @Column(name = COLUMN_TRACE, length = 65536)
    private String trace;

    @Column(name = COLUMN_DISPLAY_NAME)
    private String displayName;

    @Column(name = COLUMN_IP)
    private String ip;

    @Column(name = COLUMN_TNAME)
    private String tname;

    @Column(name = COLUMN_TIME)
    private Date time;

    @Column(name = COLUMN_USER_ROLE)
    private String userRole;

    @Column(name = COLUMN_PLATFORM_DISPLAY)
    private Integer platformDisplay;

    @Column(name = COLUMN_ERROR_CODE)
    private String errorcode;

    @Column(name = COLUMN_USERNAME)
    private String username;

    /**
     * No-argument constructor for the persistence provider.
     */
    public ErrorMessage() {
    }

    private ErrorMessage(String msg, Throwable t) {
        // Reads the clock once so that dateTime and time describe the same instant. For example,
        // now = 1000 gives dateTime 1000 and a Date 1000 ms after the epoch.
        long now = System.currentTimeMillis();
        this.msg = msg;
        this.trace = stackTrace(t);
        this.dateTime = now;
        this.time = new Date(now);
        // The session is taken from the current thread, so build must run on the thread handling
        // the request to capture its template and title. With no session, both fields stay null.
        SessionProvider session = SessionLocalManager.getSession();
        if (session != null) {
            this.tname = session.getRelativePath();
            this.displayName = session.getWebTitle();
        }
    }

    /**
     * 根据报错信息和异常创建一条记录，时间为当前时间；当前线程绑定了会话时记下会话的模板和标题
     *
     * @param msg 报错信息
     * @param t   异常，可以为null
     * @return 报错记录
     */
    public static ErrorMessage build(String msg, Throwable t) {
        return new ErrorMessage(msg, t);
    }

    private static String stackTrace(Throwable t) {
        // With no throwable, the trace column stays null rather than holding an empty string.
        if (t == null) {
            return null;
        }
        StringWriter writer = new StringWriter();
        // printStackTrace writes the whole trace, including the chain of causes, into the
        // in-memory writer, which is then turned into the stored text.
        t.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Long getDateTime() {
        return dateTime;
    }

    public void setDateTime(Long dateTime) {
        this.dateTime = dateTime;
    }

    public String getTrace() {
        return trace;
    }

    public void setTrace(String trace) {
        this.trace = trace;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getTname() {
        return tname;
    }

    public void setTname(String tname) {
        this.tname = tname;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public String getUserRole() {
        return userRole;
    }

    public void setUserRole(String userRole) {
        this.userRole = userRole;
    }

    public Integer getPlatformDisplay() {
        return platformDisplay;
    }

    public void setPlatformDisplay(Integer platformDisplay) {
        this.platformDisplay = platformDisplay;
    }

    public String getErrorcode() {
        return errorcode;
    }

    public void setErrorcode(String errorcode) {
        this.errorcode = errorcode;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
