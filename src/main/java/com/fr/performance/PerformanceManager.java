/*
 * Static registry of the performance components: a recorder manager, an extension manager, a
 * runtime monitor, a memory estimation and an info factory. A static initializer fills each slot
 * with its do-nothing instance, and each register method replaces one slot without locking, so
 * getters never return null unless null is registered. The class also keeps the current thread's
 * session in a ThreadLocal and offers one process-wide reentrant lock to callers through lock,
 * tryLock and unlock.
 */
package com.fr.performance;

import com.fr.performance.info.EmptyInfoFactory;
import com.fr.performance.info.IPerformanceInfoFactory;
import com.fr.performance.memory.BaseMemoryEstimation;
import com.fr.performance.memory.EmptyMemoryEstimation;
import com.fr.performance.recorder.EmptyPerformanceRecorderManager;
import com.fr.performance.recorder.PerformanceRecorder;
import com.fr.performance.recorder.PerformanceRecorderManager;
import com.fr.stable.web.SessionProvider;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class PerformanceManager {

    private static PerformanceRecorderManager performanceRecorderManager;
    private static ExtendPerformanceManager extendPerformanceManager;
    private static IRuntimeMonitor runtimeMonitor;
    private static BaseMemoryEstimation memoryEstimation;
    private static IPerformanceInfoFactory infoFactory;
    /**
     * Per-thread session, read by getThreadSession; releaseSessionInfo sets it to null, so a later
     * getThreadSession on the same thread returns null until it is set again.
     */
    public static ThreadLocal<SessionProvider> sessionIDInforThreadLocal = new ThreadLocal<SessionProvider>();
    private static ReentrantLock lock = new ReentrantLock();

    static {
        registerEmptyManager();
    }

    private static void registerEmptyManager() {
        performanceRecorderManager = EmptyPerformanceRecorderManager.getInstance();
        extendPerformanceManager = EmptyExtendPerformanceManager.getInstance();
        runtimeMonitor = EmptyRuntimeMonitor.getInstance();
        memoryEstimation = EmptyMemoryEstimation.getInstance();
        infoFactory = EmptyInfoFactory.getInstance();
    }

    public static BaseMemoryEstimation getMemoryEstimation() {
        return memoryEstimation;
    }

    public static void registerMemoryEstimation(BaseMemoryEstimation memoryEstimation) {
        PerformanceManager.memoryEstimation = memoryEstimation;
    }

    public static IPerformanceInfoFactory getInfoFactory() {
        return infoFactory;
    }

    public static void registerInfoFactory(IPerformanceInfoFactory infoFactory) {
        PerformanceManager.infoFactory = infoFactory;
    }

    public static IRuntimeMonitor getRuntimeMonitor() {
        return runtimeMonitor;
    }

    public static void registerRuntimeMonitor(IRuntimeMonitor runtimeMonitor) {
        PerformanceManager.runtimeMonitor = runtimeMonitor;
    }

    /**
     * 获取当前线程的PerformenceRecorder
     * @return 当前线程的PerformenceRecorder
     */
    public static PerformanceRecorder getRecorder() {
        return performanceRecorderManager.getThreadPerformanceRecorder();
    }

    public static boolean isUsePerformanceRecorder() {
        // Tested by type: false exactly while the registered recorder manager is the empty one or
        // a subclass of it.
        return !(performanceRecorderManager instanceof EmptyPerformanceRecorderManager);
    }

    /**
     * 获取 PerformanceRecorderManager
     * @return PerformanceRecorderManager
     */
    public static PerformanceRecorderManager getRecorderManager() {
        return performanceRecorderManager;
    }

    /**
     * 调用reset
     */
    public static void reset() {
        // Resets through whichever recorder manager is registered at call time, so the effect
        // depends on that manager.
        performanceRecorderManager.reset();
    }

    /**
     * 清除TL
     */
    public static void clearThreadLocal() {
        // 这个类的TL包括PerformanceRecorder都在ThreadLocal，这里用reset清除，两者等价
        reset();
    }

    /**
     * 注册PerformanceRecorderManager
     * @param performanceRecorderManager PerformanceRecorderManager
     */
    public static void registerRecorderManager(PerformanceRecorderManager performanceRecorderManager) {
        PerformanceManager.performanceRecorderManager = performanceRecorderManager;
    }

    public static void registerExtendPerformanceManager(ExtendPerformanceManager manager) {
        PerformanceManager.extendPerformanceManager = manager;
    }

    /**
     * 释放sessionIDInfoThreadLocal
     */
    public static void releaseSessionInfo() {
        sessionIDInforThreadLocal.set(null);
    }

    public static SessionProvider getThreadSession() {
        return sessionIDInforThreadLocal.get();
    }

    /**
     * 获取锁
     */
    public static void lock() {
        // Blocks until acquired; the lock is reentrant, so each lock or successful tryLock must be
        // matched by one unlock from the same thread.
        lock.lock();
    }

    /**
     * 尝试获取锁
     */
    public static boolean tryLock(long timeout) throws InterruptedException {
        // Timeout is in milliseconds; returns false if the lock is still held elsewhere when the
        // timeout runs out, and throws InterruptedException if the waiting thread is interrupted.
        return lock.tryLock(timeout, TimeUnit.MILLISECONDS);
    }

    /**
     * 释放锁
     */
    public static void unlock() {
        // Throws IllegalMonitorStateException when the calling thread does not hold the lock.
        lock.unlock();
    }
}
