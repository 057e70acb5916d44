package com.fr.stable.fun;

import com.fr.stable.fun.mark.Immutable;

/**
 * 性能相关的处理
 */
public interface PerformanceProcessor extends Immutable {

    /**
     * 关闭日志记录
     */
    void closeLogRecord();
}
