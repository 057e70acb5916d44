/*
 * Forwards requests to other cluster nodes and keeps per-node health state in two concurrent maps:
 * a count of 5xx answers and the time a node was blocked. A node whose error count reaches the
 * configured maximum is blocked, and while it stays blocked requests to it get the handler's block
 * page without any network call. Once the configured block time has passed, the next request
 * clears both records and tries again, and any non-5xx answer resets the count. HTTP traffic and
 * error pages are delegated to replaceable HttpClientHandler and ClusterRedirectExceptionHandler
 * objects.
 */
package com.fr.web.core.cluster;

import com.fr.cluster.ClusterBridge;
import com.fr.log.FineLoggerFactory;
import com.fr.third.org.apache.http.HttpResponse;
import com.fr.web.core.config.ClusterRedirectConfig;

import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ClusterRedirectService {
    private static final ClusterRedirectService INSTANCE = new ClusterRedirectService();
    /**
     * Counts of 5xx answers per node ID. The count is reset by any non-error answer, so it
     * measures errors since the last good one.
     */
    private Map<String, AtomicInteger> nodesErrorStatusTime;
    /**
     * Time in milliseconds at which each node was blocked. A node is blocked exactly while it has
     * an entry here.
     */
    private Map<String, Long> nodeBlockTime;
    private ClusterRedirectExceptionHandler exceptionHandler;
    private HttpClientHandler httpClientHandler;

    private ClusterRedirectService() {
        this.nodesErrorStatusTime = new ConcurrentHashMap<>();
        this.nodeBlockTime = new ConcurrentHashMap<>();
        this.exceptionHandler = new ClusterRedirectExceptionHandler();
        this.httpClientHandler = new HttpClientHandler();
    }

    public static ClusterRedirectService getInstance() {
        return INSTANCE;
    }

    public void setExceptionHandler(ClusterRedirectExceptionHandler exceptionHandler) {
        this.exceptionHandler = exceptionHandler;
    }

    public void setHttpClientHandler(HttpClientHandler httpClientHandler) {
        this.httpClientHandler = httpClientHandler;
    }

    public boolean tryRedirectToNode(String nodeId, HttpServletRequest request, HttpServletResponse response) throws Exception {
        return this.tryRedirectToNode(nodeId, request, response, false);
    }

    public boolean tryRedirectToNode(String nodeId, HttpServletRequest request, HttpServletResponse response, boolean useReportServlet) throws Exception {
        // Returns false for a null or local target so the caller serves the request itself. Every
        // other path returns true because a response, forwarded or error page, has been written.
        if (nodeId != null && !nodeId.equals(ClusterStatusHelper.getCurrentNodeId())) {
            if (!this.nodeExist(nodeId)) {
                this.exceptionHandler.redirectNodeNoExist(nodeId, request, response);
                return true;
            } else {
                if (this.nodeBlock(nodeId)) {
                    // Example with a configured block time of 30000 ms: a node blocked at T is
                    // refused until T+30000, and the first request after that clears its count and
                    // block entry and is forwarded.
                    if (this.blockTimeOut(nodeId)) {
                        this.resetNodeErrorTryTime(nodeId);
                        this.nodeBlockTime.remove(nodeId);
                    } else {
                        this.exceptionHandler.nodeOnBlock(nodeId, request, response);
                        return true;
                    }
                }

                String servletUrl = ClusterStatusHelper.getServletUrl(nodeId, useReportServlet);
                FineLoggerFactory.getLogger().debug("tryRedirect {}", servletUrl);
                return this.tryRedirect(servletUrl, nodeId, request, response, useReportServlet);
            }
        } else {
            return false;
        }
    }

    public void resetNodeErrorTryTime(String nodeId) {
        this.nodeBlockTime.remove(nodeId);
        this.getNodeTryTime(nodeId).set(0);
    }

    public void resetAll() {
        this.nodesErrorStatusTime.clear();
        this.nodeBlockTime.clear();
    }

    private boolean tryRedirect(String servletUrl, String nodeId, HttpServletRequest request, HttpServletResponse response, boolean useReportServlet) throws Exception {
        HttpResponse targetResponse;
        try {
            // Only a socket timeout gets the timeout page, and it does not count toward blocking.
            // Other exceptions propagate to the caller.
            targetResponse = this.httpClientHandler.redirect(servletUrl, request, useReportServlet);
        } catch (SocketTimeoutException e) {
            this.exceptionHandler.redirectTimeout(nodeId, request, response);
            return true;
        }

        int status = targetResponse.getStatusLine().getStatusCode();
        if (this.errorStatus(status)) {
            AtomicInteger tryTimes = this.getNodeTryTime(nodeId);
            // Example with a configured maximum of 3: the third 5xx answer since the last good one
            // blocks the node, and that request still gets the error page.
            int currentTimes = tryTimes.incrementAndGet();
            if (this.shouldBlockNode(currentTimes)) {
                this.blockNode(nodeId);
            }

            this.exceptionHandler.errorRedirectStatus(nodeId, status, request, response);
        } else {
            // A successful answer clears both the error count and any block entry before the
            // response is copied through.
            this.unBlockNode(nodeId);
            this.httpClientHandler.translateHttpResponse(targetResponse, response);
        }

        return true;
    }

    private boolean nodeExist(String nodeId) {
        return ClusterBridge.getView().getNodeById(nodeId) != null;
    }

    private boolean nodeBlock(String nodeId) {
        return this.nodeBlockTime.containsKey(nodeId);
    }

    private boolean blockTimeOut(String nodeId) {
        Long blockTime = this.nodeBlockTime.get(nodeId);
        // A blocked node with no recorded time counts as expired.
        return blockTime != null ? System.currentTimeMillis() - blockTime > ClusterRedirectConfig.getInstance().getMaxBlockTimeOut() : true;
    }

    private void blockNode(String nodeId) {
        this.nodeBlockTime.put(nodeId, System.currentTimeMillis());
    }

    private void unBlockNode(String nodeId) {
        this.resetNodeErrorTryTime(nodeId);
    }

    /**
     * Synchronized so two threads seeing no counter for a node cannot each create one and lose an
     * increment.
     */
    private synchronized AtomicInteger getNodeTryTime(String nodeId) {
        AtomicInteger time = this.nodesErrorStatusTime.get(nodeId);
        if (time == null) {
            time = new AtomicInteger();
            this.nodesErrorStatusTime.put(nodeId, time);
        }

        return time;
    }

    private boolean shouldBlockNode(int times) {
        return times >= ClusterRedirectConfig.getInstance().getMaxErrorStatusTryTime();
    }

    private boolean errorStatus(int status) {
        // Both ends are inclusive, so 500 through 600 count as errors and anything below 500,
        // including 4xx, resets the node's count.
        return status >= 500 && status <= 600;
    }
}
