/*
 * Logs each JGroups channel lifecycle event (connect, disconnect, close) at info level with the
 * channel's cluster name. Subclasses override single callbacks, as the factory does for
 * connection.
 */
package com.fr.cluster.engine.core.jchannel;

import com.fr.log.FineLoggerFactory;
import com.fr.third.jgroups.Channel;
import com.fr.third.jgroups.ChannelListener;

/**
 * 基本的Channel监听器，可实现该接口子类
 */
public class BaseChannelListener implements ChannelListener {

    /**
     * Overriding this without calling super drops the log line, as the factory's recording
     * listener does.
     */
    @Override
    public void channelConnected(Channel channel) {
        FineLoggerFactory.getLogger().info("[Cluster] Channel {} connected.", channel.getClusterName());
    }

    @Override
    public void channelDisconnected(Channel channel) {
        FineLoggerFactory.getLogger().info("[Cluster] Channel {} disconnected.", channel.getClusterName());
    }

    @Override
    public void channelClosed(Channel channel) {
        FineLoggerFactory.getLogger().info("[Cluster] Channel {} closed.", channel.getClusterName());
    }
}
