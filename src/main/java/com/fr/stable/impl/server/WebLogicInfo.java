/*
 * Reads ListenPort from ServerRuntime MBeans in the com.bea domain, then falls back to the
 * inherited system-property lookup and finally to 7001 through its defaultPort override. The
 * generic connector search is not used here.
 */
package com.fr.stable.impl.server;

import com.fr.log.FineLoggerFactory;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import java.lang.management.ManagementFactory;
import java.util.Set;

/**
 * WebLogic: 端口取自JMX中服务器运行时的监听端口, 取不到时为WebLogic的默认端口
 */
public class WebLogicInfo extends DefaultServerInfo {

    private static final int WEBLOGIC_DEFAULT_PORT = 7001;

    @Override
    public int getPort() {
        try {
            MBeanServer server = ManagementFactory.getPlatformMBeanServer();
            Set<ObjectName> names = server.queryNames(new ObjectName("com.bea:Type=ServerRuntime,*"), null);
            for (ObjectName name : names) {
                Object port = getAttribute(server, name, "ListenPort");
                // The first runtime with a positive ListenPort wins. A missing attribute becomes
                // null and then -1, so the next runtime is tried.
                int value = toPort(port == null ? null : port.toString());
                if (value > 0) {
                    return value;
                }
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().debug(e.getMessage(), e);
        }
        int port = findPropertyPort();
        return port > 0 ? port : defaultPort();
    }

    @Override
    protected int defaultPort() {
        return WEBLOGIC_DEFAULT_PORT;
    }
}
