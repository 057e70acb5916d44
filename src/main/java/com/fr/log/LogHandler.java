package com.fr.log;

/**
 * 包装一个具体日志框架的输出端（例如log4j的Appender），用于挂到日志器上或从日志器上移除。
 *
 * @param <T> 被包装的输出端类型
 */
public interface LogHandler<T> {

    /**
     * @return 被包装的输出端
     */
    T getHandler();
}
