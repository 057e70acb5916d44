/*
 * Sends license-removal requests to cluster member nodes through one RPC proxy, and a shared
 * target switcher picks the destination before every call. approach builds that proxy with a
 * 30-second timeout and onLeft drops it, so remove only works between those two events. remove
 * first polls every member for readiness and refuses to start when fewer are ready than requested.
 * It then asks each member in turn to remove one and fails if too few calls succeed.
 */
package com.fr.regist.remove;

import com.fr.cluster.ClusterBridge;
import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.ClusterNodeState;
import com.fr.cluster.entry.ClusterTicketAdaptor;
import com.fr.cluster.entry.ClusterToolKit;
import com.fr.cluster.rpc.proxy.RPCTargetSwitcher;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.Filter;

import java.util.List;

class ClusterProxy extends ClusterTicketAdaptor
        implements LicenseRemoveController {
    /**
     * Per-call RPC timeout in milliseconds: 1000 * 30 = 30,000, which is 30 seconds.
     */
    private final int TIME_OUT = 1000 * 30;


    private volatile LicenseRemoveController proxy = null;

    /**
     * setTarget on this switcher picks the node that the next proxy call goes to, so each proxy
     * call must follow its own setTarget.
     */
    private final RPCTargetSwitcher switcher = new RPCTargetSwitcher();

    @Override
    public void remove(int migrationCapacity) {
        int readySize = getReadyCount();
        if (readySize < migrationCapacity) {
            throw new RuntimeException("The number of operative nodes in cluster is " + readySize + ", and " + migrationCapacity + " node needs to be removed");
        }

        List<ClusterNode> list = ClusterBridge.getView().listNodes(new Filter<ClusterNode>() {
            @Override
            public boolean accept(ClusterNode clusterNode) {
                return clusterNode.getState() == ClusterNodeState.Member;
            }
        });

        int success = 0;

        // Every member is tried, even after enough calls have succeeded, and a failing call is
        // caught and ignored. Example: capacity 2 with three members where one call throws gives
        // success 2, which passes the check below.
        for (ClusterNode clusterNode : list) {
            switcher.setTarget(clusterNode.getID());
            try {
                FineLoggerFactory.getLogger().debug("before run remove --- the time is {}", System.currentTimeMillis());
                proxy.remove(1);
                success += 1;
                FineLoggerFactory.getLogger().debug("after run remove --- the time is {}", System.currentTimeMillis());

            } catch (Throwable t) {
            }
        }
        if (success < migrationCapacity) {
            throw new RuntimeException("Successfully migrating " + success + " nodes while requires " + migrationCapacity);
        }
    }

    private int getReadyCount() {
        int readyCount = 0;
        for (ClusterNode clusterNode : ClusterBridge.getView().listNodes(new Filter<ClusterNode>() {
            @Override
            public boolean accept(ClusterNode clusterNode) {
                return clusterNode.getState() == ClusterNodeState.Member;
            }
        })) {

            switcher.setTarget(clusterNode.getID());
            if (proxy.isReadyToRemove()) {
                readyCount += 1;
            }

        }
        return readyCount;
    }


    @Override
    public boolean isReadyToRemove() {
        return FineLicenseRemoveController.INSTANCE.isReadyToRemove();
    }

    @Override
    public void approach(ClusterToolKit clusterToolKit) {
        proxy = clusterToolKit.getRPCProxyFactory().newBuilder(FineLicenseRemoveController.INSTANCE)
                .setCustomInvokeStrategy(switcher).setTimeout(TIME_OUT).build();
    }

    @Override
    public void onLeft() {
        proxy = null;
    }

}
