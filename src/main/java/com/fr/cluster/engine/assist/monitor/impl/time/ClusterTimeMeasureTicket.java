package com.fr.cluster.engine.assist.monitor.impl.time;

import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.entry.ClusterTicketAdaptor;
import com.fr.cluster.entry.ClusterToolKit;
import com.fr.cluster.rpc.proxy.RPCTargetSwitcher;

/**
 * A ticket, does something for time monitor.
 */
public class ClusterTimeMeasureTicket extends ClusterTicketAdaptor implements ClusterTimeMeasure {
    private static final ClusterTimeMeasureTicket INSTANCE = new ClusterTimeMeasureTicket();
    /**
     * Target switcher to set rpc target for time measure.
     */
    private final RPCTargetSwitcher SWITCHER = new RPCTargetSwitcher();
    private ClusterTimeMeasure timeMeasure = new ClusterTimeMeasureImpl();

    /**
     * Get the ticket of service component.
     *
     * @return Service component instance.
     */
    public static ClusterTimeMeasureTicket getInstance() {
        return INSTANCE;
    }

    /**
     * Get this ticket's rpc target switcher.
     *
     * @return Rpc target switcher.
     */
    public RPCTargetSwitcher getSwitcher() {
        return SWITCHER;
    }

    @Override
    public void approach(ClusterToolKit toolKit) {
        // Once the node joins a cluster, calls go through an RPC proxy built around the local
        // implementation, and SWITCHER picks the remote node for each call.
        timeMeasure = toolKit.getRPCProxyFactory().newBuilder(this.timeMeasure).setCustomInvokeStrategy(SWITCHER).build();
    }

    @Override
    public void catchUpWith(ClusterNode member) {
        new ClusterTimeMonitor().monitorSelf();
    }

    @Override
    public void onLeft() {
        // After leaving the cluster, the plain local clock is used again, so every target IP gets
        // this node's own time.
        timeMeasure = new ClusterTimeMeasureImpl();
    }

    @Override
    public long getCurrentTime(String targetIp) {
        // The target must be set before the proxied call, since the switcher decides which node
        // answers this call.
        SWITCHER.setTarget(targetIp);
        return timeMeasure.getCurrentTime(targetIp);
    }

    private static class ClusterTimeMeasureImpl implements ClusterTimeMeasure {

        @Override
        public long getCurrentTime(String targetIp) {
            return System.currentTimeMillis();
        }
    }
}
