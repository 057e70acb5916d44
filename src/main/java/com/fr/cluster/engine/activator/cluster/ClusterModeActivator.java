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

import java.util.concurrent.atomic.AtomicReference;

/**
 * 集群模块激活器
 */
public class ClusterModeActivator extends Activator {

	/**
	 * The start lock while it is still held, so that a stop after a failed startup, whose root
	 * AfterStart never fired, releases it.
	 */
	private final AtomicReference<ClusterLock> heldStartLock = new AtomicReference<ClusterLock>();

	@Override
	public void start() {
		// The lock is held from start until the root module's AfterStart. Releasing it in finally
		// guarantees the unlock even if APPROACH throws.
		final ClusterLock startLock = ClusterBridge.getLockFactory().get(ClusterModeActivator.class);
		startLock.lock();
		heldStartLock.set(startLock);
		
		boolean registered = false;
		try {
			EventDispatcher.fire(ClusterStateChangeEvent.StateChanged, ClusterNodeState.OutSide);
			// APPROACH fires only once every module has started, so the member module's listeners
			// exist by then.
			getModule().getRoot().once(LifecycleEvent.AfterStart, new LifecycleListener() {
				@Override
				public void on() {
					try {
						EventDispatcher.fire(ClusterCommand.APPROACH);
					} finally {
						releaseStartLock();
					}
				}
			});
			registered = true;
		} finally {
			if (!registered) {
				releaseStartLock();
			}
		}
	}

	private void releaseStartLock() {
		ClusterLock startLock = heldStartLock.getAndSet(null);
		if (startLock != null) {
			startLock.unlock();
		}
	}

	@Override
	public void stop() {
		// Still held only when a startup failed before the root AfterStart fired.
		releaseStartLock();
		EventDispatcher.fire(ClusterCommand.LEAVE);
	}
}
