/*
 * Each lookup step returns -1 when it fails or finds nothing, and getPort treats any value of 0 or
 * below as not found and moves on to the next source. Subclasses for specific servers reuse the
 * protected lookups and the static helpers, and override getPort or defaultPort.
 */
package com.fr.stable.impl.server;

import com.fr.log.FineLoggerFactory;
import com.fr.stable.core.ServerInfo;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import java.lang.management.ManagementFactory;
import java.util.Set;

/**
 * 未识别的服务器: 依次尝试JMX中的HTTP连接器、常见的端口系统属性, 都没有时为默认端口
 */
public class DefaultServerInfo implements ServerInfo {

    static final int DEFAULT_HTTP_PORT = 8080;

    /**
     * These are checked in order and the first one holding a positive integer wins, so server.port
     * beats jetty.http.port when both are set.
     */
    private static final String[] PORT_PROPERTIES = {"server.port", "jetty.http.port", "jetty.port", "port.http"};

    @Override
    public int getPort() {
        int port = findConnectorPort();
        if (port > 0) {
            return port;
        }
        port = findPropertyPort();
        return port > 0 ? port : defaultPort();
    }

    protected int defaultPort() {
        return DEFAULT_HTTP_PORT;
    }

    /**
     * 从JMX中Tomcat风格的连接器(嵌入式容器也有)取HTTP端口
     */
    protected int findConnectorPort() {
        try {
            MBeanServer server = ManagementFactory.getPlatformMBeanServer();
            Set<ObjectName> names = server.queryNames(new ObjectName("*:type=Connector,*"), null);
            for (ObjectName name : names) {
                Object protocol = getAttribute(server, name, "protocol");
                Object scheme = getAttribute(server, name, "scheme");
                // AJP connectors are skipped, and so is any connector whose scheme is something
                // other than http, such as https. A connector with no protocol or scheme attribute
                // is still used.
                if (protocol != null && protocol.toString().toUpperCase().contains("AJP")) {
                    continue;
                }
                if (scheme != null && !"http".equalsIgnoreCase(scheme.toString())) {
                    continue;
                }
                // The port is taken from the object name's port key first, and from the port
                // attribute only when the key is absent or not positive.
                int port = toPort(name.getKeyProperty("port"));
                if (port <= 0) {
                    Object value = getAttribute(server, name, "port");
                    port = toPort(value == null ? null : value.toString());
                }
                if (port > 0) {
                    return port;
                }
            }
        } catch (Exception e) {
            // Any JMX failure is logged only at debug level and ends the whole search with -1.
            FineLoggerFactory.getLogger().debug(e.getMessage(), e);
        }
        return -1;
    }

    protected int findPropertyPort() {
        for (String property : PORT_PROPERTIES) {
            int port = toPort(System.getProperty(property));
            if (port > 0) {
                return port;
            }
        }
        return -1;
    }

    /**
     * Any exception, such as a missing attribute, is turned into null, so one unreadable connector
     * does not abort the loop.
     */
    static Object getAttribute(MBeanServer server, ObjectName name, String attribute) {
        try {
            return server.getAttribute(name, attribute);
        } catch (Exception e) {
            return null;
        }
    }

    static int toPort(String value) {
        if (value == null) {
            return -1;
        }
        try {
            // Surrounding whitespace is trimmed, so " 8080 " gives 8080, while null or non-numeric
            // text gives -1. Values of 0 or below pass through and are rejected by the callers'
            // checks for a positive port.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
