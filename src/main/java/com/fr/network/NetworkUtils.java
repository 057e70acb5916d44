/*
 * Probes ports by trying them. connectable opens a client socket to learn whether something is
 * listening, and bindable binds a server socket to learn whether the port is free. Each probe
 * closes its socket before returning and turns failures into false plus a debug log instead of an
 * exception.
 */
package com.fr.network;

import com.fr.general.CommonIOUtils;
import com.fr.log.FineLoggerFactory;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * 网络端口相关的工具
 */
public class NetworkUtils {

    /**
     * 建立连接的超时时间
     */
    private static final int CONNECT_TIMEOUT = 3000;

    private NetworkUtils() {
    }

    /**
     * 能否连接到指定地址的端口，即该端口上是否有服务在监听
     *
     * @param host 主机名或ip
     * @param port 端口
     * @return 能在超时时间内建立连接时返回true
     */
    public static boolean connectable(String host, int port) {
        Socket socket = new Socket();
        try {
            // Gives up after CONNECT_TIMEOUT, which is 3000 ms. A null host or a port outside 0 to
            // 65535 throws IllegalArgumentException, and an unknown host throws IOException; both
            // end as false.
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
            return true;
        } catch (IOException | IllegalArgumentException e) {
            FineLoggerFactory.getLogger().debug("Can not connect to {}:{}, {}", host, port, e.getMessage());
            return false;
        } finally {
            CommonIOUtils.close(socket);
        }
    }

    /**
     * 本机所有地址上的端口是否可以绑定（没有被占用）, 如服务器绑定时一样允许重用处于TIME_WAIT状态的地址
     *
     * @param port 端口
     * @return 可以绑定时返回true
     */
    public static boolean bindable(int port) {
        // The wildcard address covers every local interface, so this checks the port the way a
        // server binding all addresses would.
        return bind(new InetSocketAddress(port), true);
    }

    /**
     * 指定地址上的端口是否可以绑定（没有被占用）
     *
     * @param host         本机的主机名或ip
     * @param port         端口
     * @param reuseAddress 是否允许重用处于TIME_WAIT状态的地址
     * @return 可以绑定时返回true
     */
    public static boolean bindable(String host, int port, boolean reuseAddress) {
        InetSocketAddress address;
        try {
            address = new InetSocketAddress(host, port);
        } catch (IllegalArgumentException e) {
            // A null host or an out-of-range port returns false without logging anything.
            return false;
        }
        return bind(address, reuseAddress);
    }

    private static boolean bind(InetSocketAddress address, boolean reuseAddress) {
        // A hostname that did not resolve cannot be bound, so it is rejected before any socket is
        // opened.
        if (address.isUnresolved()) {
            return false;
        }
        ServerSocket socket = null;
        try {
            socket = new ServerSocket();
            // The reuse flag is set before bind, where it takes effect. When it is true, a port
            // left in TIME_WAIT counts as bindable.
            socket.setReuseAddress(reuseAddress);
            socket.bind(address);
            return true;
        } catch (IOException | IllegalArgumentException | SecurityException e) {
            FineLoggerFactory.getLogger().debug("Can not bind {}, {}", address, e.getMessage());
            return false;
        } finally {
            // Closing right after a successful bind frees the port again, so true means only that
            // the port was free at the moment of the probe.
            CommonIOUtils.close(socket);
        }
    }
}
