/*
 * Bundles one JGroups channel with the sender and the receiver built on it, and closes all three
 * together.
 */
package com.fr.io.sync.cluster;

import com.fr.third.jgroups.JChannel;

/**
 * 持有同步所用的通道、发送端与接收端
 */
public class ResourceSyncManager {

    private final JChannel J_CHANNEL;
    private final ResourceSyncCluster SYNC_CLUSTER;
    private final ResourceSyncReceiver SYNC_RECEIVER;

    public ResourceSyncManager(JChannel channel) {
        this.J_CHANNEL = channel;
        this.SYNC_CLUSTER = new ResourceSyncCluster(channel);
        // The receiver is built after the cluster because it takes the cluster and registers
        // itself as the channel's receiver.
        this.SYNC_RECEIVER = new ResourceSyncReceiver(channel, SYNC_CLUSTER);
    }

    public JChannel getChannel() {
        return J_CHANNEL;
    }

    public ResourceSyncCluster getCluster() {
        return SYNC_CLUSTER;
    }

    public ResourceSyncReceiver getSyncReceiver() {
        return SYNC_RECEIVER;
    }

    public void close() {
        getCluster().close();
        getSyncReceiver().close();
        // The channel closes last, after the sender and the receiver's thread pool.
        getChannel().close();
    }
}
