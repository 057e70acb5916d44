/*
 * Spring MVC interceptor base that, in cluster mode, forwards a request to another node before its
 * handler runs whenever the subclass's findTargetNodeId names a node other than this one. The
 * reportServlet flag selects which servlet path the forwarded URL is built on.
 */
package com.fr.web.core.cluster;

import com.fr.cluster.ClusterBridge;
import com.fr.log.FineLoggerFactory;
import com.fr.third.springframework.web.servlet.handler.HandlerInterceptorAdapter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jetbrains.annotations.Nullable;

public abstract class ClusterRedirectInterceptor extends HandlerInterceptorAdapter {
    private String currentID;
    private boolean reportServlet = false;

    public ClusterRedirectInterceptor() {
        this.currentID = ClusterBridge.getView().getCurrent().getID();
    }

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        // Outside cluster mode no lookup happens and the request is always handled locally.
        if (!ClusterStatusHelper.isClusterEnv()) {
            return true;
        }
        try {
            String targetNodeId = this.findTargetNodeId(request, response, handler);
            if (targetNodeId != null && !targetNodeId.equals(this.currentID)) {
                boolean translatedSuccess = ClusterRedirectService.getInstance().tryRedirectToNode(targetNodeId, request, response, this.reportServlet);
                FineLoggerFactory.getLogger().info("Request from {} forward to {} {}.", new Object[]{this.currentID, targetNodeId, translatedSuccess ? "success" : "failed"});
                // Returning false tells Spring that the response is already written, so the local
                // handler is skipped. The service also answers true when it wrote an error page,
                // so only a false result lets the local handler run.
                return !translatedSuccess;
            } else {
                return true;
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return true;
        }
    }

    @Nullable
    protected abstract String findTargetNodeId(HttpServletRequest request, HttpServletResponse response, Object handler);

    public boolean isReportServlet() {
        return this.reportServlet;
    }

    public void setReportServlet(boolean reportServlet) {
        this.reportServlet = reportServlet;
    }
}
