/*
 * Answers cluster questions for the redirect code: whether cluster mode is on, the current node
 * ID, and the absolute servlet URL of a node. That URL is built from the HTTPS flag in the node
 * config, the node's IP and HTTP port, and the servlet context path joined with either the main or
 * report servlet name.
 */
package com.fr.web.core.cluster;

import com.fr.base.ServerConfig;
import com.fr.cluster.ClusterBridge;
import com.fr.cluster.core.ClusterNode;
import com.fr.module.ModuleContext;
import com.fr.stable.StableUtils;
import com.fr.web.core.config.ClusterNodeConfig;

import javax.servlet.ServletContext;

public class ClusterStatusHelper {
    private static final String HTTP_SCHEMA = "http://";
    private static final String HTTPS_SCHEMA = "https://";

    public ClusterStatusHelper() {
    }

    public static boolean isClusterEnv() {
        return ClusterBridge.isClusterMode();
    }

    public static String getCurrentNodeId() {
        return ClusterBridge.getView().getCurrentId();
    }

    static String getServletUrl(String nodeId, boolean useReportServlet) throws Exception {
        ClusterNode currentNode = ClusterBridge.getView().getNodeById(nodeId);
        if (currentNode != null) {
            return getServletUrl(currentNode, useReportServlet);
        } else {
            // Unknown node IDs raise a checked exception instead of producing a URL.
            throw new Exception("Could not find cluster node by id " + nodeId);
        }
    }

    public static String getServletUrl(ClusterNode currentNode, boolean useReportServlet) throws Exception {
        String servletPath = getServletPath(useReportServlet);
        String schema = ClusterNodeConfig.getInstance().isUseHttps() ? "https://" : "http://";
        return schema + currentNode.getIP() + ":" + currentNode.getHttpPort() + servletPath;
    }

    static String getServletPath(boolean useReportServlet) throws Exception {
        String servletName = getServletName(useReportServlet);
        return getServletPath(servletName);
    }

    static String getServletPath(String servletName) throws Exception {
        String servletContext = getServletContext();
        String servletPath = StableUtils.pathJoin(servletContext, servletName);
        // A leading slash is forced so the path can be appended directly after host and port.
        if (!servletPath.startsWith("/")) {
            servletPath = "/" + servletPath;
        }

        return servletPath;
    }

    private static String getServletName(boolean useReportServlet) {
        return useReportServlet ? ServerConfig.getInstance().getReportServletName() : ServerConfig.getInstance().getServletName();
    }

    private static String getServletContext() {
        // The servlet context comes from the module root's singleton registry, so it must be
        // registered before any URL is built.
        ServletContext servletContext = ModuleContext.getRoot().findSingleton(ServletContext.class);
        return servletContext.getContextPath();
    }
}
