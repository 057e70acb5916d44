/*
 * Static access point that fetches the memory alarm processor from the PerformanceHelper singleton
 * on every call; the class cannot be instantiated.
 */
package com.fr.stable.monitor;

import com.fr.performance.PerformanceHelper;
import com.fr.stable.fun.MemoryAlarmProcessor;

/**
 * 内存监控的入口
 */
public class MemoryHelper {

    private MemoryHelper() {
    }

    /**
     * @return 当前配置的内存告警处理器，没有配置时为{@link MemoryAlarmProcessor#EMPTY}，不会为null
     */
    public static MemoryAlarmProcessor getMemoryAlarmProcessor() {
        return PerformanceHelper.getInstance().getMemoryAlarmProcessor();
    }
}
