/*
 * Picks the forward target for report requests: requests SessionClusterForward does not accept get
 * null, and the rest get the node ClusterForwardService resolves through that provider.
 */
package com.fr.web.core.cluster;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ReportClusterRedirectInterceptor extends ClusterRedirectInterceptor {
    @Override
    protected String findTargetNodeId(HttpServletRequest request, HttpServletResponse response, Object handler) {
        if (!SessionClusterForward.getInstance().accept(request)) {
            return null;
        }

        return ClusterForwardService.getInstance().getForwardTargetNode(request, SessionClusterForward.getInstance());
    }
}
