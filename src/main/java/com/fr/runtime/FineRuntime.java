/*
 * Runs one-time platform startup and records how long it took. start() moves the static state from
 * none through starting to started while loading the plugin bridge class, either in the current
 * loader when the debug system property is "true" or through a class loader built from a named
 * class. startFinish() is called afterwards to compute the elapsed times and fire AFTER_START with
 * the app starting time. Loading this class first calls FineAssist.initialize().
 */
package com.fr.runtime;

import com.fr.event.Event;
import com.fr.event.EventDispatcher;
import com.fr.jvm.assist.FineAssist;
import com.fr.log.FineLoggerFactory;

import java.lang.management.ManagementFactory;

public abstract class FineRuntime {

    private static final String START_LOADER_FACTORY_NAME = "com.fr.plugin.Start";

    private static final int STATE_NONE = 0;
    private static final int STATE_STARTING = 1;
    private static final int STATE_STARTED = 2;

    private static int state = STATE_NONE;

    private static long startingTime = 0;

    /**
     * Set when this class is initialized, so app starting time counts from the first use of this
     * class, not from JVM launch.
     */
    private static long appStartTime = System.currentTimeMillis();

    private static long appStartingTime = 0;

    static {
        FineAssist.initialize();
    }

    /**
     * Runs once; later calls return at once. Bridge load errors are only logged, so state still
     * reaches STATE_STARTED.
     */
    public static synchronized void start() {
        if (state != STATE_NONE) {
            return;
        }

        FineLoggerFactory.getLogger().info("Starting fine runtime...");
        state = STATE_STARTING;
        // 初始化插件平台
        if ("true".equals(System.getProperty("debug"))) {
            // debug时加载插件平台主框架
            try {
                Class.forName("com.fr.plugin.bridge.FinePluginBridge");
            } catch (Throwable t) {
                FineLoggerFactory.getLogger().error(t.getMessage(), t);
            }
        } else {
            try {
                // 初始化加密桥接
                initEncryptedBridge();
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
        state = STATE_STARTED;
        FineLoggerFactory.getLogger().info("Fine runtime started.");
    }
    
    public static void startFinish() {
        // JVM uptime in ms counts from JVM launch, while appStartingTime counts from class
        // initialization; e.g. class initialized at 1000 ms and this call at 6000 ms gives 5000.
        // Each call recomputes both values and fires the event again.
        startingTime = ManagementFactory.getRuntimeMXBean().getUptime();
        appStartingTime = System.currentTimeMillis() - appStartTime;
        EventDispatcher.fire(ApplicationEvent.AFTER_START, appStartingTime);
    }


    public static long getAppStartTime() {
        return appStartTime;
    }

    public static long getStartingTime() {
        return startingTime;
    }

    public static long getAppStartingTime() {
        return appStartingTime;
    }

    private static void initEncryptedBridge() throws Exception {
        // The named class must extend ClassLoader and have a public no-arg constructor; otherwise
        // the cast or instantiation throws and start() logs the error.
        Class<?> cls = Class.forName(START_LOADER_FACTORY_NAME);
        ClassLoader startClassLoader = (ClassLoader) cls.newInstance();
        // The true flag runs the bridge's static initializer inside the new loader.
        Class.forName("com.fr.plugin.bridge.FinePluginBridge", true, startClassLoader);
    }

    public enum ApplicationEvent implements Event<Long> {
        AFTER_START
    }
}
