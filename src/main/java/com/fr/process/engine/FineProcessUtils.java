package com.fr.process.engine;

/**
 * 子进程的工具
 */
public class FineProcessUtils {

    private FineProcessUtils() {
    }

    /**
     * 进程是否仍在运行, 进程为null时为false
     *
     * @param process 进程
     * @return 是否在运行
     */
    public static boolean isAlive(Process process) {
        // The null check lets callers pass a process that was never started.
        return process != null && process.isAlive();
    }
}
