/*
 * Declares the logging operations a logger implementation must supply: leveled messages in plain,
 * "{}"-templated and throwable forms, SQL tracing, attaching and detaching output handlers,
 * releasing the thread's session and shutting down. It holds no state and no logic of its own;
 * every behaviour comes from the subclass.
 */
package com.fr.log;

import java.util.logging.Handler;

/**
 * 日志输出的统一入口，{@link FineLoggerFactory#getLogger()}返回的就是它的实现。
 * <p>
 * 带format参数的方法使用"{}"作为占位符，依次用params替换。
 */
public abstract class AbstractFineLoggerProvider {

    /**
     * 标记一段SQL执行结束
     *
     * @param duration 耗时描述
     */
    public abstract void declareSQLEnd(String duration);

    /**
     * 添加java.util.logging的输出端
     */
    public abstract void addLogHandler(Handler handler);

    /**
     * 添加一个输出端
     */
    public abstract void addLogAppender(LogHandler handler);

    /**
     * 移除一个输出端
     */
    public abstract void removeLogAppender(LogHandler handler);

    /**
     * 关闭日志器
     */
    public abstract void close();

    /**
     * 记录一条SQL
     */
    public abstract void sql(String sql);

    /**
     * Lets callers skip building a costly debug message when this returns false.
     */
    public abstract boolean isDebugEnabled();

    public abstract void debug(String msg);

    /**
     * Each "{}" in format takes the next element of params in order, so debug("{} of {}", 3, 10)
     * gives "3 of 10".
     */
    public abstract void debug(String format, Object... params);

    public abstract void debug(String msg, Throwable throwable);

    public abstract boolean isInfoEnabled();

    public abstract void info(String msg);

    public abstract void info(String format, Object... params);

    public abstract void warn(String msg);

    public abstract void warn(String format, Object... params);

    public abstract void warn(String msg, Throwable throwable);

    /**
     * The throwable comes first so that the varargs can stay last; warn(e, "load {} failed", name)
     * fills the one placeholder with name.
     */
    public abstract void warn(Throwable throwable, String format, Object... params);

    public abstract void error(String msg);

    public abstract void error(String format, Object... params);

    public abstract void error(String msg, Throwable throwable);

    public abstract void error(Throwable throwable, String format, Object... params);

    /**
     * 释放当前线程上绑定的会话
     */
    public abstract void releaseSession();
}
