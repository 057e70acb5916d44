/*
 * Wraps executor start and end so that checked or runtime exceptions are logged and reported as
 * false instead of propagating.
 */
package com.fr.module.listener.utils;

import com.fr.log.FineLoggerFactory;
import com.fr.module.listener.StableKeyExecutor;

import java.util.List;

public final class ExecutorUtil {

    /**
     * 安全启动执行
     */
    public static <T> boolean safeStart(StableKeyExecutor<T> executor, List<T> args) {
        try {
            executor.start(args);
            return true;
        } catch (Exception e) {
            // Then end runs on the same args, and false is returned whether or not that end
            // succeeds; Errors are not caught here.
            FineLoggerFactory.getLogger().error(e.getMessage(), e);

            // 初始化失败，也执行一次结束动作，将可能已经修改的数据还原
            safeEnd(executor, args);
            return false;
        }
    }

    /**
     * 安全执行结束
     */
    public static <T> boolean safeEnd(StableKeyExecutor<T> executor, List<T> args) {
        try {
            executor.end(args);
            return true;
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return false;
        }
    }
}
