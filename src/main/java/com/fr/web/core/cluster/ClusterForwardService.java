/*
 * Picks the cluster node that should serve an HTTP request by trying three sources in order. The
 * first is a DestinationNode header naming a node in the cluster view, the second is a share key
 * resolved by an optional forward provider, and the third is the dispatch selectors registered
 * through the plugin module, with the current node as the fallback. When a provider or selector
 * picks another node, its ID is stored as a request attribute under the same DestinationNode name.
 * The class is used through one singleton that reads the current node ID once, when it is built.
 */
package com.fr.web.core.cluster;

import com.fr.cluster.ClusterBridge;
import com.fr.log.FineLoggerFactory;
import com.fr.plugin.injectable.PluginModule;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.ClusterForwardProvider;
import com.fr.stable.fun.DispatchNodeSelectorProvider;
import com.fr.stable.plugin.ExtraClassManagerProvider;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ClusterForwardService {
    /**
     * Captured once when the singleton is built during class initialization, so the cluster view
     * must be ready before this class is first touched.
     */
    private final String currentID =  ClusterBridge.getView().getCurrent().getID();

    private static final ClusterForwardService instance
            = new ClusterForwardService();

    public static ClusterForwardService getInstance() {
        return instance;
    }

    /**
     * 获取转发的结点
     *
     * @param request 请求
     * @return 返回目标主机唯一性ID
     */
    public final String getForwardTargetNode(@NotNull HttpServletRequest request
            , @Nullable ClusterForwardProvider provider) {
        String url = request.getPathInfo();
        String destinationNodeID = request.getHeader(ClusterForwardConstants.DES_NODE);
        // The header is only honoured when it is non-empty and names a node the cluster view
        // knows. An empty or unknown ID falls through to the provider, and this path sets no
        // request attribute.
        if (StringUtils.isNotEmpty(destinationNodeID)
                && ClusterBridge.getView().getNodeById(destinationNodeID) != null) {
            FineLoggerFactory.getLogger().debug("request {} contains @ node: {}.", url, destinationNodeID);
            return destinationNodeID;
        }

        if (provider != null) {
            String shareKey = provider.getKey(request);
            // A null key or a null node ID from the provider means it has no opinion, and the
            // request falls through to the dispatch selectors.
            if (shareKey != null) {
                String nodeID = provider.getTargetNodeID(shareKey);
                if (nodeID != null) {
                    // The attribute is set only for a foreign node, but the ID is returned either
                    // way, so a key owned by this node still stops the search here.
                    if (!nodeID.equals(currentID)) {
                        request.setAttribute(ClusterForwardConstants.DES_NODE, nodeID);
                    }
                    FineLoggerFactory.getLogger().debug("share info of request {} is found @ node: {}", url, nodeID);
                    return nodeID;
                }
            }
        }

        String dispatchNode = getDispatchNode(request);
        FineLoggerFactory.getLogger().debug("request {} will be send to proper node: {}", url, dispatchNode);
        return dispatchNode;
    }

    private String getDispatchNode(@NotNull HttpServletRequest request) {
        ExtraClassManagerProvider extraClassManager = (ExtraClassManagerProvider) PluginModule.getAgent(PluginModule.ExtraCore);
        // Selectors are asked in the order the extra-class manager returns them. A selector that
        // answers null or the current node does not end the loop, and the first one naming another
        // node wins.
        for (Iterator iterator = extraClassManager.getArray("DispatchNodeSelectorProcessor").iterator(); iterator.hasNext(); ) {
            DispatchNodeSelectorProvider packageGetter = (DispatchNodeSelectorProvider) iterator.next();
            String nodeId = packageGetter.selectNode(request);
            if (nodeId != null && !nodeId.equals(currentID)) {
                request.setAttribute(ClusterForwardConstants.DES_NODE, nodeId);
                return nodeId;
            }
        }
        return currentID;
    }
}
