/*
 * Wraps a JGroups channel in a ClusterCore once the channel is connected. build installs a
 * receiver that turns each accepted view into a REFRESH event and connects under the cluster name.
 * It then, as enabled, records this node's IP, attaches a lock factory and attaches an RPC cluster
 * context, in that order. A failed connect is only logged, and build still runs the later steps on
 * that channel.
 */
package com.fr.cluster.engine.core;

import com.fr.cluster.core.Cluster;
import com.fr.cluster.engine.base.ClusterCommand;
import com.fr.cluster.engine.base.ClusterEngineUtils;
import com.fr.cluster.engine.core.jchannel.MachineMarker;
import com.fr.cluster.engine.core.jchannel.ProtocolStackType;
import com.fr.cluster.engine.core.lock.LockFactoryProviderService;
import com.fr.cluster.engine.core.transport.DefaultClusterContextBuilder;
import com.fr.cluster.engine.core.transport.context.ClusterContext;
import com.fr.cluster.lock.ClusterLockFactory;
import com.fr.event.EventDispatcher;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;
import com.fr.third.jgroups.Event;
import com.fr.third.jgroups.JChannel;
import com.fr.third.jgroups.ReceiverAdapter;
import com.fr.third.jgroups.View;
import com.fr.third.jgroups.stack.IpAddress;

public class ClusterBuilder {

    private final JChannel channel;

    private String clusterName;

    /**
     * IP update is off by default; lock and RPC setup are on by default.
     */
    private boolean updateIp = false;

    private boolean buildRpc = true;

    private boolean buildLock = true;

    public static ClusterBuilder create(JChannel channel) {
        return new ClusterBuilder(channel);
    }

    private ClusterBuilder(JChannel channel) {
        this.channel = channel;
    }

    public ClusterBuilder clusterName(String clusterName) {
        this.clusterName = clusterName;
        return this;
    }

    public ClusterBuilder updateIp(boolean updateIp) {
        this.updateIp = updateIp;
        return this;
    }

    public ClusterBuilder buildRpc(boolean buildRpc) {
        this.buildRpc = buildRpc;
        return this;
    }

    public ClusterBuilder buildLock(boolean buildLock) {
        this.buildLock = buildLock;
        return this;
    }

    public ClusterCore build() {
        // The receiver is set before connect, so views accepted while joining already reach
        // viewEvent.
        this.channel.setReceiver(new ReceiverAdapter() {
            @Override
            public void viewAccepted(View view) {
                ClusterBuilder.this.viewEvent(view);
            }
        });


        ClusterCore core = new ClusterCore();

        try {
            // Exceptions are logged and swallowed, so build returns a core even when the channel
            // never connected.
            this.connect();
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }

        // The IP lookup reads the channel's current view, so it has to run after connect.
        if (this.updateIp) {
            this.updateCurrentIP(core);
        }

        if (this.buildLock) {
            core.setLockFactory(this.buildClusterLockFactory());
        }

        if (this.buildRpc) {
            core.setClusterContext(this.buildClusterContext());
        }

        return core;
    }

    /**
     * Maps the current machine ID to its member address in the view, then takes the host address
     * from the IpAddress the stack returns. The address is published through setNodeIP, which
     * fires UPDATE_NODE_IP rather than storing it.
     */
    private void updateCurrentIP(Cluster cluster) {
        // asks the channel for the physical address of the current node
        String clusterIp = ((IpAddress) this.channel.down(
                new Event(87, ClusterEngineUtils.transformAddress(
                        MachineMarker.currentID(), channel.getView().getMembers())))).getIpAddress().getHostAddress();
        cluster.setNodeIP(MachineMarker.currentID(), clusterIp);
        FineLoggerFactory.getLogger().info("[Cluster] Current node id is:{}, Current node ip is:{}.",
                MachineMarker.currentID(), clusterIp);
    }


    private void connect() throws Exception {
        channel.connect(this.getChannelName());
    }

    private String getChannelName() {
        // A null or empty name defaults to the name of ProtocolStackType.CORE and is written back,
        // so later reads see the same name.
        if (StringUtils.isEmpty(this.clusterName)) {
            this.clusterName = ProtocolStackType.CORE.getName();
        }
        return this.clusterName;
    }

    private ClusterLockFactory buildClusterLockFactory() {
        return LockFactoryProviderService.getInstance().createFactory();
    }

    private ClusterContext buildClusterContext() {
        // The context is built on the same channel, with refresh events turned on.
        return DefaultClusterContextBuilder.create(this.channel).triggerRefreshEvent(true).build();
    }

    /**
     * Runs on the channel's receiver callback and uses EventDispatcher.fire with the whole view,
     * then logs it.
     */
    private void viewEvent(View view) {
        EventDispatcher.fire(ClusterCommand.REFRESH, view);
        FineLoggerFactory.getLogger().info("[Cluster] ViewAccepted {}.", view);
    }
}
