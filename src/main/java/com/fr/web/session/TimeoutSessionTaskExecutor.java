/*
 * A Runnable that collects session IDs whose delayed work should run when those sessions time out.
 * EMPTY ignores added IDs and does nothing when run, and serves as the factory's default.
 */
package com.fr.web.session;

/**
 * session失效执行器
 * session失效时执行sessionid对应的延时任务
 */
public interface TimeoutSessionTaskExecutor extends Runnable {
    
    TimeoutSessionTaskExecutor EMPTY = new TimeoutSessionTaskExecutor() {
        @Override
        public void addDelayedTask(String sessionID) {
        }

        @Override
        public void run() {
        }
    };

    /**
     * 添加一个延时任务，在session失效时执行。
     *
     * @param sessionID session的唯一标识
     */
    void addDelayedTask(String sessionID);
}
