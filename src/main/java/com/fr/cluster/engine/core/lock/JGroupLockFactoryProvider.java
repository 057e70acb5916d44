/*
 * Default provider: each createFactory call builds a new FineClusterLockFactory on the channel
 * that JChannelFactory returns for the CORE protocol stack.
 */
package com.fr.cluster.engine.core.lock;

import com.fr.cluster.engine.core.jchannel.JChannelFactory;
import com.fr.cluster.engine.core.jchannel.ProtocolStackType;
import com.fr.cluster.lock.ClusterLockFactory;
import com.fr.cluster.lock.ClusterLockFactoryProvider;

public class JGroupLockFactoryProvider implements ClusterLockFactoryProvider {
    @Override
    public ClusterLockFactory createFactory() {
        return new FineClusterLockFactory(JChannelFactory.getChannel(ProtocolStackType.CORE));
    }
}
