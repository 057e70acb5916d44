package com.fr.process;

/**
 * Identifies a kind of child process; it is also the key under which that process is registered.
 */
public interface FineProcessType {
    /**
     * 获取进程的唯一标识（进程间通讯时使用）
     * @return 返回进程标识
     */
    String obtain();
}
