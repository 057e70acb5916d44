package com.fr.cluster.engine.activator.cluster;

import com.fr.cluster.ClusterBridge;
import com.fr.cluster.core.ClusterNodeState;
import com.fr.cluster.core.event.ClusterStateChangeEvent;
import com.fr.cluster.engine.base.ClusterCommand;
import com.fr.cluster.lock.ClusterLock;
import com.fr.event.EventDispatcher;
import com.fr.module.Activator;
import com.fr.stable.lifecycle.LifecycleEvent;
import com.fr.stable.lifecycle.LifecycleListener;

/**
 * 集群模块激活器
 */
public class ClusterModeActivator extends Activator {

	@Override
	public void start() {
		// The lock is held from start until the root module's AfterStart. Releasing it in finally
		// guarantees the unlock even if APPROACH throws.
		final ClusterLock startLock = ClusterBridge.getLockFactory().get(ClusterModeActivator.class);
		startLock.lock();
		
		EventDispatcher.fire(ClusterStateChangeEvent.StateChanged, ClusterNodeState.OutSide);
		// APPROACH fires only once every module has started, so the member module's listeners
		// exist by then.
		getModule().getRoot().once(LifecycleEvent.AfterStart, new LifecycleListener() {
			@Override
			public void on() {
				try {
					EventDispatcher.fire(ClusterCommand.APPROACH);
				} finally {
					startLock.unlock();
				}
			}
		});
	}

	@Override
	public void stop() {
		EventDispatcher.fire(ClusterCommand.LEAVE);
	}
}
