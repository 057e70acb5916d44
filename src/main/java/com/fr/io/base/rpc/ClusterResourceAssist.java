/*
 * Local implementation of the assist operations. Each one forwards to SyncModuleContext: refresh
 * the cache, invalidate one key, rebuild the cache for a mode, or rebuild the architecture for a
 * calibration node.
 */
package com.fr.io.base.rpc;

import com.fr.io.SyncModuleContext;
import com.fr.io.cache.config.CacheMode;
import com.fr.io.cache.ehcache.element.ResourceElementKey;

public class ClusterResourceAssist implements ResourceAssistProvider {

    /**
     * 通过票据AssistTicket传递的ClusterResourceAssist
     */
    public static ResourceAssistProvider getInstance() {
        // Returns the RPC proxy once AssistTicket has joined the cluster, otherwise the local
        // instance held by the ticket.
        return AssistTicket.getInstance().getAssist();
    }


    @Override
    public void refreshCache() throws Exception {
        SyncModuleContext.getCacheContext().refreshCache();
    }

    @Override
    public void invalidate(ResourceElementKey key) throws Exception {
        SyncModuleContext.getCacheContext().invalidateCache(key, true);
    }

    @Override
    public void setCacheMode(CacheMode mode) throws Exception {
        SyncModuleContext.rebuildCache(mode);
    }

    @Override
    public void setCalibrationNode(String calibrationNode) throws Exception {
        SyncModuleContext.rebuildArch(calibrationNode);
    }

}
