/*
 * Finds the HTTP port of the hosting application server. Tomcat is queried through JMX Connector
 * MBeans, and WebLogic through its runtime MBean server found by JNDI lookup. WebSphere and any
 * other server get a fixed default. A missing match, lookup error, or empty or non-numeric port
 * also returns the default; errors are logged only where an exception was caught.
 */
package com.fr.cluster.engine.core;

import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;
import com.fr.stable.core.ServerDetector;

import java.lang.management.ManagementFactory;
import java.util.Iterator;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.Query;
import javax.naming.InitialContext;

public class PortDetectorService {

    private static final int DEFAULT_PORT = 58312;

    public static int getDetectorPort() {
        // Servers are checked in the order Tomcat, WebLogic, WebSphere, and the first match wins.
        if (ServerDetector.isTomcat()) {
            return PortDetectorService.getTomcatPort();
        }

        if (ServerDetector.isWebLogic()) {
            return PortDetectorService.getWebLogicPort();
        }

        if (ServerDetector.isWebSphere()) {
            return PortDetectorService.getWebSpherePort();
        }

        return PortDetectorService.DEFAULT_PORT;
    }

    private static int getTomcatPort() {
        try {
            // Matches Connector MBeans in any domain whose protocol attribute equals HTTP/1.1.
            // Only the first name from the unordered result set is used, so with several matching
            // connectors, which port comes back is not fixed.
            Set<ObjectName> objectNames = ManagementFactory.getPlatformMBeanServer().queryNames(
                    new ObjectName("*:type=Connector,*"),
                    Query.match(Query.attr("protocol"), Query.value("HTTP/1.1"))
            );

            Iterator<ObjectName> iter = objectNames.iterator();
            if (!iter.hasNext()) {
                return PortDetectorService.DEFAULT_PORT;
            }

            ObjectName objectName = iter.next();
            // The port is read from the ObjectName key property; if that property is absent, the
            // result is null and the default is returned.
            String port = objectName.getKeyProperty("port");

            return PortDetectorService.getPortFromString(port);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return PortDetectorService.DEFAULT_PORT;
        }
    }

    private static int getWebLogicPort() {
        try {
            MBeanServer mBeanServer = (MBeanServer) new InitialContext().lookup("java:comp/env/jmx/runtime");

            ObjectName runtimeService = new ObjectName("com.bea:Name=RuntimeService,Type=weblogic.management.mbeanservers.runtime.RuntimeServiceMBean");

            ObjectName objectName = (ObjectName) mBeanServer.getAttribute(runtimeService, "ServerRuntime");
            // String.valueOf turns a null attribute into the text null, which fails to parse, so
            // the default is returned after the error is logged.
            String port = String.valueOf(mBeanServer.getAttribute(objectName, "ListenPort"));

            return PortDetectorService.getPortFromString(port);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return PortDetectorService.DEFAULT_PORT;
        }
    }

    private static int getWebSpherePort() {
        return PortDetectorService.DEFAULT_PORT;
    }

    /**
     * Examples: 8080 returns 8080; null or empty returns the default without logging; abc logs a
     * NumberFormatException and returns the default.
     */
    private static int getPortFromString(String port) {
        if (StringUtils.isNotEmpty(port)) {
            try {
                return Integer.parseInt(port);
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }

        return PortDetectorService.DEFAULT_PORT;
    }
}
