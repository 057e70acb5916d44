/*
 * Declares factory methods for timers, sockets, server sockets and executor services, which plugin
 * code obtains through its context. The signatures mirror the JDK constructors of Timer, Socket
 * and ServerSocket and the static factories of java.util.concurrent.Executors, so each one takes
 * the same arguments as its JDK counterpart.
 */
package com.fr.plugin.context.hotdeploy;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

/**
 * 线程工厂
 * <p>
 * 其作用为构建基于插件热部署方案的线程对象
 */
public interface PluginThreadFactory {

    /**
     * These four overloads take the same arguments as the Timer constructors: an optional thread
     * name and an optional daemon flag.
     */
    Timer newTimer();

    Timer newTimer(boolean isDaemon);

    Timer newTimer(String name);

    Timer newTimer(String name, boolean isDaemon);

    /**
     * The no-argument and Proxy forms leave the socket unconnected. The host and port forms throw
     * IOException when the connection cannot be made.
     */
    Socket newSocket();

    Socket newSocket(Proxy proxy);

    Socket newSocket(String host, int port) throws IOException;

    Socket newSocket(InetAddress host, int port) throws IOException;

    Socket newSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException;

    /**
     * The port, backlog and bind address follow the ServerSocket constructors, including how they
     * treat a port of 0 and the backlog value.
     */
    ServerSocket newServerSocket() throws IOException;

    ServerSocket newServerSocket(int port) throws IOException;

    ServerSocket newServerSocket(int port, int backlog) throws IOException;

    ServerSocket newServerSocket(int port, int backlog, InetAddress bindAddr) throws IOException;

    /**
     * Each executor overload has an optional ThreadFactory, matching the corresponding Executors
     * method.
     */
    ExecutorService newFixedThreadPool(int nThreads);

    ExecutorService newFixedThreadPool(int nThreads, ThreadFactory threadFactory);

    ExecutorService newSingleThreadExecutor();

    ExecutorService newSingleThreadExecutor(ThreadFactory threadFactory);

    ExecutorService newCachedThreadPool();

    ExecutorService newCachedThreadPool(ThreadFactory threadFactory);

    ScheduledExecutorService newSingleThreadScheduledExecutor();

    ScheduledExecutorService newSingleThreadScheduledExecutor(ThreadFactory threadFactory);

    ScheduledExecutorService newScheduledThreadPool(int corePoolSize);

    ScheduledExecutorService newScheduledThreadPool(int corePoolSize, ThreadFactory threadFactory);

    /**
     * These wrap an existing executor, following Executors.unconfigurableExecutorService and its
     * scheduled counterpart.
     */
    ExecutorService unconfigurableExecutorService(ExecutorService executor);

    ScheduledExecutorService unconfigurableScheduledExecutorService(ScheduledExecutorService executor);

}
