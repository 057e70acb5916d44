/*
 * Uses only the JMX connector lookup and skips the system properties, otherwise returning
 * defaultPort, which is 8080.
 */
package com.fr.stable.impl.server;

/**
 * Tomcat: 端口取自JMX中的HTTP连接器
 */
public class TomcatInfo extends DefaultServerInfo {

    @Override
    public int getPort() {
        int port = findConnectorPort();
        return port > 0 ? port : defaultPort();
    }
}
