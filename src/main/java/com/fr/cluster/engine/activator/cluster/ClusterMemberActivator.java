/*
 * Starts and stops cluster membership for this node. Under a cluster-wide named lock, start joins
 * a JChannel on the member protocol stack and builds a replicated node map. It then layers
 * persistence, the cluster view, the node controller, the consistency detector and the all-node
 * checker on that map, in that order. Each layer is wired to events for state changes, view
 * changes, approach, leave and refresh commands, joins, leaves and merge views. On entering Member
 * state the node publishes a heartbeat on a timer and starts the expiry watcher; stop tears these
 * down again.
 */
package com.fr.cluster.engine.activator.cluster;

import com.fr.cleaner.CleanerManager;
import com.fr.cluster.ClusterBridge;
import com.fr.cluster.core.ClusterMergeView;
import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.ClusterNodeState;
import com.fr.cluster.core.ClusterView;
import com.fr.cluster.core.NodeTrait;
import com.fr.cluster.core.event.ClusterLifecycle;
import com.fr.cluster.core.event.ClusterStateChangeEvent;
import com.fr.cluster.core.event.ClusterViewEvent;
import com.fr.cluster.engine.base.ClusterCommand;
import com.fr.cluster.engine.base.ClusterEngineUtils;
import com.fr.cluster.engine.core.PortDetectorService;
import com.fr.cluster.engine.core.jchannel.JChannelFactory;
import com.fr.cluster.engine.core.jchannel.MachineMarker;
import com.fr.cluster.engine.core.jchannel.ProtocolStackType;
import com.fr.cluster.engine.member.ClusterMemberModule;
import com.fr.cluster.engine.member.beat.NodeExpiredWatcher;
import com.fr.cluster.engine.member.beat.alive.AliveNodeHelper;
import com.fr.cluster.engine.member.consistence.ClusterConsistenceDetector;
import com.fr.cluster.engine.member.consistence.FineConsistenceDetector;
import com.fr.cluster.engine.member.consistence.probe.jar.JarConsistenceProbe;
import com.fr.cluster.engine.member.controller.ClusterNodeController;
import com.fr.cluster.engine.member.controller.FineClusterNodeController;
import com.fr.cluster.engine.member.health.ClusterAllNodeViewCheckerImpl;
import com.fr.cluster.engine.member.health.ClusterMemberHealthDetector;
import com.fr.cluster.engine.member.health.api.ClusterAllNodeViewChecker;
import com.fr.cluster.engine.member.persistence.ClusterPersistence;
import com.fr.cluster.engine.member.persistence.FineClusterNode;
import com.fr.cluster.engine.member.persistence.FineClusterPersistence;
import com.fr.cluster.engine.member.persistence.ReplicatedPersistence;
import com.fr.cluster.engine.member.view.FineClusterView;
import com.fr.cluster.entry.ClusterTicket;
import com.fr.cluster.entry.ClusterTicketKey;
import com.fr.collections.FineCollections;
import com.fr.collections.api.FineLock;
import com.fr.event.Event;
import com.fr.event.Listener;
import com.fr.event.ListenerAdaptor;
import com.fr.health.factory.FineModuleHealthFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.module.Activator;
import com.fr.module.extension.Prepare;
import com.fr.network.NetworkUtils;
import com.fr.stable.collections.combination.Pair;
import com.fr.third.jgroups.JChannel;
import com.fr.third.jgroups.View;
import com.fr.third.jgroups.blocks.ReplicatedHashMap;
import com.fr.third.jgroups.stack.IpAddress;
import com.fr.third.jgroups.util.HashedTimingWheel;
import com.fr.third.jgroups.util.TimeScheduler;
import com.fr.third.jgroups.util.Util;
import com.fr.workspace.WorkContext;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 集群成员管理模块
 */
public class ClusterMemberActivator extends Activator implements Prepare {
	/** 获取端口并绑定，如果遇到地址冲突问题，最多重试3次 */
	private static final int RETRY_BIND_COUNT = 3;
	/** 绑定地址冲突问题每次重试间隔时间 */
	private static final long RETRY_BIND_INTERVAL = 3000L;
	/** 心跳定时任务执行间隔时间 */
	private static final int CLUSTER_NODE_FIX_DELAY = 4000;
	/** 心跳消息的key */
	private static final String NODE_HEART_BEAT = "__node__heartbeat__";
	/** 成员模块FineLock的名称 */
	private static final String PROTOCOL_NAME = "ProtocolStackType_MEMBER";

	/**
	 * Replicated map from node ID to node record, shared over the member channel; every
	 * persistence, view and controller object built in start reads and writes through it. It stays
	 * null if start fails before the map is built.
	 */
	private ReplicatedHashMap<String, FineClusterNode> nodeMap;
	private FineClusterView clusterView;
	/**
	 * Runs the heartbeat task; created in start and stopped in stopReportStatus.
	 */
	private TimeScheduler scheduler;
	/**
	 * Set by createReplicatedMap and replaced on each conflict retry; updateCurrentIP reads the
	 * physical address from it.
	 */
	private JChannel channel;
	private ClusterPersistence persistence;
	
	/** 集群数据一致性插件相关类 */
	private ReplicatedPersistence replicatedPersistence;
	private ClusterAllNodeViewChecker clusterChecker;

	@Override
	public void start() {
		// Exceptions are only logged, so start returns normally even when some of the fields above
		// stay null; stop guards against that case.
		try {
			// 多个节点同时加入集群时，可能会出现节点ID重复，添加FineLock锁，保证多个将要加入集群的节点之间是串行的
			lockViaFineLock();

			// Must come first, because every later component is built on the map, and the
			// replicated state has to be loaded before the ID conflict check can run.
			nodeMap = createReplicatedMap();
			scheduler = new HashedTimingWheel();
			replicatedPersistence = new ReplicatedPersistence(nodeMap);
			persistence = new FineClusterPersistence(replicatedPersistence);
			clusterView = new FineClusterView(persistence);

			FineClusterNodeController controller = new FineClusterNodeController(clusterView);
			FineConsistenceDetector detector = new FineConsistenceDetector(persistence);
			clusterChecker = ClusterAllNodeViewCheckerImpl.getInstance().replicatedPersistence(replicatedPersistence).clusterNodeController(controller);

			// Listeners are registered before the components are published and before the IP
			// update, so no event fired after this point is missed.
			registerClusterPersistenceListener(persistence);
			registerClusterViewListener(clusterView);
			registerClusterControllerListener(controller);
			registerClusterCheckerListener(clusterChecker);
			registerClusterConsistenceDetector(detector, clusterView);
			registerClusterMemberHeartbeat();
			registryStateServiceCleaner();

			ClusterMemberModule.setClusterPersistence(persistence);
			ClusterMemberModule.setClusterView(clusterView);
			ClusterMemberModule.setClusterNodeController(controller);
			ClusterMemberModule.setClusterConsistenceDetector(detector);
			// Needs both the connected channel and the persistence created above.
			updateCurrentIP();
			FineLoggerFactory.getLogger().info("[Cluster] Cluster member module started!");
		} catch (Exception e) {
			FineLoggerFactory.getLogger().error(e.getMessage(), e);
		} finally {
			// Released in finally so a failed start does not block other nodes that are waiting to
			// join.
			unlockViaFineLock();
			FineModuleHealthFactory.getClinic().registerActiveDetector(new ClusterMemberHealthDetector());
		}
	}

	/**
	 * Connects the channel using the member stack name as the cluster name. It turns on blocking
	 * updates, so map writes wait for replication, and fetches the existing state with a 5000 ms
	 * timeout. If the current ID is already taken, it stops the map, closes the channel, switches
	 * to the backup ID and rebuilds everything from scratch, which runs the check again.
	 */
	private ReplicatedHashMap<String, FineClusterNode> createReplicatedMap() throws Exception {
		channel = JChannelFactory.build(ProtocolStackType.MEMBER);
		channel.connect(ProtocolStackType.MEMBER.getName());
		ReplicatedHashMap<String, FineClusterNode> map = new ReplicatedHashMap<>(channel);
		map.setBlockingUpdates(true);
		map.start(5 * 1000);

		// The lookup uses MachineMarker.currentID(), so after enableBackupID the recursive call
		// looks up the backup ID instead.
		if (isNodeIDConflict(map)) {
			FineLoggerFactory.getLogger().error("[Cluster] Node ID CONFLICT with existence node! Backup ID would be applied.");
			map.stop();
			channel.close();
			MachineMarker.enableBackupID();
			return createReplicatedMap();
		}
		return map;
	}

	/**
	 * There is no conflict when no record exists under this ID. A record on a non-local IP
	 * conflicts only if its HTTP port is reachable and its state is not NotStarted. A record on a
	 * local IP conflicts only if its port differs from the detector port, that port stays
	 * unbindable, and the record is started. Example: the local record has port 8080, the detector
	 * port is 8081, 8080 is still busy after the retries and the state is Member, so the result is
	 * true. Any other local record is overwritten.
	 */
	private boolean isNodeIDConflict(ReplicatedHashMap<String, FineClusterNode> map) {
		ClusterNode node = map.get(MachineMarker.currentID());
		if (node != null) {
			if (!isIPShared(node)) {// 同ID的节点不在本机上，只要对方可连通且已启动就需要重分配ID
				FineLoggerFactory.getLogger().warn("[Cluster] It seems current node has same id with {}:{}.", node.getIP(), node.getHttpPort());
				return connectable(node) && isStateStarted(node);
			} else if (!isPortShared(node) && !bindable(node) && isStateStarted(node)) {
				FineLoggerFactory.getLogger().info("[Cluster] Another node at same server already get started.");
				return true;
			} else {
				FineLoggerFactory.getLogger().info("[Cluster] Phantom view node will be ignored and covered.");
			}
		}
		return false;
	}

	private boolean connectable(ClusterNode node) {
		return NetworkUtils.connectable(node.getIP(), node.getHttpPort());
	}

	private boolean bindable(ClusterNode node) {
		// Tries at most three times and sleeps 3000 ms after each failed attempt, the last one
		// included. A port that stays busy therefore costs about 9000 ms before this returns
		// false.
		for (int i = 0; i < RETRY_BIND_COUNT; i++) {
			if (NetworkUtils.bindable(node.getIP(), node.getHttpPort(), true)) {
				return true;
			}

			Util.sleep(RETRY_BIND_INTERVAL);
		}

		return false;
	}

	private boolean isPortShared(ClusterNode node) {
		// True when the record's port is the one this process detected for itself.
		return PortDetectorService.getDetectorPort() == node.getHttpPort();
	}

	private boolean isIPShared(ClusterNode node) {
		// True when the record's IP is one of this machine's addresses.
		return ClusterEngineUtils.getAllAddresses().contains(node.getIP());
	}

	private boolean isStateStarted(ClusterNode node) {
		// Any state other than NotStarted counts as started.
		return node.getState() != ClusterNodeState.NotStarted;
	}

	/**
	 * Forwards this node's state changes and view connectivity to persistence. It also handles
	 * rename, IP and port commands, passing the pair's first and second elements straight through
	 * as the two arguments.
	 */
	private void registerClusterPersistenceListener(final ClusterPersistence persistence) {
		listenEvent(ClusterStateChangeEvent.StateChanged, new Listener<ClusterNodeState>() {
			@Override
			public void on(Event event, ClusterNodeState param) {
				persistence.updateCurrentNode(param);
			}
		});
		listenEvent(ClusterViewEvent.VIEW_CHANGED, new Listener<ClusterView>() {
			@Override
			public void on(Event event, ClusterView param) {
				persistence.updateConnectivity(param);
			}
		});
		listenEvent(ClusterCommand.UPDATE_NODE_NAME, new Listener<Pair<String, String>>() {
			@Override
			public void on(Event event, Pair<String, String> param) {
				persistence.updateNodeName(param.getFirst(), param.getSecond());
			}
		});
		listenEvent(ClusterCommand.UPDATE_NODE_IP, new Listener<Pair<String, String>>() {
			@Override
			public void on(Event event, Pair<String, String> param) {
				persistence.updateNodeIp(param.getFirst(), param.getSecond());
			}
		});
		listenEvent(ClusterCommand.UPDATE_NODE_PORT, new Listener<Pair<String, Integer>>() {
			@Override
			public void on(Event event, Pair<String, Integer> param) {
				persistence.updateNodeHttpPort(param.getFirst(), param.getSecond());
			}
		});
	}

	private void registerClusterViewListener(final ClusterView clusterView) {
		// Rebuilds the cluster view from the JGroups View carried by the REFRESH command.
		listenEvent(ClusterCommand.REFRESH, new Listener<View>() {
			@Override
			public void on(Event event, View param) {
				clusterView.refresh(param);
			}
		});
	}

	/**
	 * Maps the APPROACH and LEAVE commands onto the controller.
	 */
	private void registerClusterControllerListener(final ClusterNodeController clusterNodeController) {
		listenEvent(ClusterCommand.APPROACH, new ListenerAdaptor() {
			@Override
			protected void on(Event event) {
				clusterNodeController.approach();
			}
		});
		
		listenEvent(ClusterCommand.LEAVE, new ListenerAdaptor() {
			@Override
			protected void on(Event event) {
				clusterNodeController.leave();
			}
		});
	
		// The MERGE_VIEW handler is added only once AfterApproach fires, so a merge view seen
		// before this node has approached does not trigger catchUpWith.
		listenEvent(ClusterLifecycle.AfterApproach, new Listener<ClusterNode>() {
			@Override
			public void on(Event event, ClusterNode param) {
				listenEvent(ClusterViewEvent.MERGE_VIEW, new Listener<ClusterMergeView>() {
					@Override
					public void on(Event event, ClusterMergeView param) {
						FineLoggerFactory.getLogger().info("[Cluster] Merger view trigger catchUpWith.");
						clusterNodeController.catchUpWith();
					}
				});
			}
		});
	}

	private void registerClusterCheckerListener(final ClusterAllNodeViewChecker clusterChecker) {
		// 当脑裂节点加入集群后，进行状态同步，解决数据不一致问题。
		listenEvent(ClusterLifecycle.AfterUnSuspect, new Listener<ClusterNode>() {
			@Override
			public void on(Event event, ClusterNode param) {
				FineLoggerFactory.getLogger().info("[Cluster] UnSuspect node: {}. handling state transfer...", param.getID());

				clusterChecker.catchUpWithAfterUnSuspect(param);
			}
		});
	}

	@Override
	public void stop() {
		// Null checks cover a start that failed before these fields were assigned.
		if (nodeMap != null) {
			nodeMap.stop();
		}
		if (clusterView != null) {
			clusterView.destroy();
		}
		this.stopReportStatus();
	}

	private void stopReportStatus() {
		// Removes the heartbeat key so no further value is published for this node, then stops the
		// publish center, the scheduler and the expiry watcher.
		ClusterBridge.getMemberPublishCenter().removeMessage(NODE_HEART_BEAT);
		ClusterBridge.getMemberPublishCenter().stop();
		if (scheduler != null) {
			scheduler.stop();
		}
		NodeExpiredWatcher.getInstance().stop();
	}

	/**
	 * Each StateChanged event to Member schedules a new fixed-delay task. It runs immediately,
	 * then again 4000 ms after each run finishes. The published value lives for 4000 * 3 / 2 =
	 * 6000 ms, so one late run still overlaps the previous value.
	 */
	private void registerClusterMemberHeartbeat() {
		listenEvent(ClusterStateChangeEvent.StateChanged, new Listener<ClusterNodeState>() {
			@Override
			public void on(Event event, ClusterNodeState state) {
				if (ClusterNodeState.Member == state) {
					scheduler.scheduleWithFixedDelay(new Runnable() {
						@Override
						public void run() {
							try {
								// 心跳超时时间需要比这个长一些, 避免心跳少了由于并发导致心跳值本身的丢失
								ClusterBridge.getMemberPublishCenter().publish(NODE_HEART_BEAT, "ok", CLUSTER_NODE_FIX_DELAY * 3 / 2);
							} catch (Exception e) {
								// Caught inside run, so one failed publish is only logged.
								FineLoggerFactory.getLogger().error(e.getMessage(), e);
							}
						}
					}, 0, CLUSTER_NODE_FIX_DELAY, TimeUnit.MILLISECONDS);
					NodeExpiredWatcher.getInstance().start();
				}
			}
		});
	}

	/**
	 * The jar probe is registered only when the workspace is not a war deployment. Every detection
	 * below runs on a new thread, so the event listener returns without waiting for it to finish.
	 */
	private void registerClusterConsistenceDetector(final ClusterConsistenceDetector detector, final ClusterView clusterView) {
		// 确认和注册一致性Probe
		if (!WorkContext.getCurrent().isWarDeploy()) {
			detector.registerProbe(new JarConsistenceProbe());
		}

		listenEvent(ClusterViewEvent.NODE_JOINED, new Listener<ClusterNode>() {
			@Override
			public void on(Event event, final ClusterNode newNode) {
				// Compares the earliest-started node with the newcomer; nothing runs when
				// getFirstNode returns null.
				final ClusterNode referNode = getFirstNode(clusterView);
				if (referNode != null) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							detector.detect(referNode, newNode);
						}
					}).start();
				}
			}
		});
		listenEvent(ClusterViewEvent.NODE_LEFT, new Listener<ClusterNode>() {
			@Override
			public void on(Event event, ClusterNode param) {
				// 只有离开的是第一个节点的时候才重新检测一致性. 第一个节点是看启动时间.
				if (isFirstNodeLeft(clusterView, param)) {
					final ClusterNode currentNode = clusterView.getCurrent();
					final ClusterNode referNode = getFirstNode(clusterView);
					new Thread(new Runnable() {
						@Override
						public void run() {
							detector.detect(referNode, currentNode);
						}
					}).start();
				} else {
					FineLoggerFactory.getLogger().info("[Cluster] Not the first node left, no need to detect consistence again.");
				}
			}
		});
		// A separate listener, so the alive-node bookkeeping is updated on every leave, whether or
		// not consistency is checked again.
		listenEvent(ClusterViewEvent.NODE_LEFT, new Listener<ClusterNode>() {
			@Override
			public void on(Event event, ClusterNode param) {
				AliveNodeHelper.nodeLeft(param.getID());
			}
		});

		// After a merge, the current node is checked against the earliest-started node. Here
		// referNode can be null when only one node remains, and detect is still called.
		listenEvent(ClusterViewEvent.MERGE_VIEW, new Listener<ClusterMergeView>() {
			@Override
			public void on(Event event, ClusterMergeView param) {
				final ClusterNode referNode = getFirstNode(clusterView);
				final ClusterNode currentNode = clusterView.getCurrent();
				new Thread(new Runnable() {
					@Override
					public void run() {
						FineLoggerFactory.getLogger().info("[Cluster] Merger view trigger detector.");
						detector.detect(referNode, currentNode);
					}
				}).start();
			}
		});
	}

	/**
	 * Clears leftover data when the FIRST_JOIN command is fired.
	 */
	private void registryStateServiceCleaner() {
		// 第一个节点加入集群时清理残留数据
		listenEvent(ClusterCommand.FIRST_JOIN, new Listener<View>() {
			@Override
			public void on(Event event, View param) {
				CleanerManager.getInstance().cleanDirt();
			}
		});
	}

	/**
	 * Sorts by the START_TIME trait and returns the earliest node, or null when the view holds at
	 * most one node. Example: start times 100, 50 and 200 return the node with 50. The list
	 * returned by listNodes is sorted in place.
	 */
	private ClusterNode getFirstNode(ClusterView clusterView) {
		if (clusterView.listNodes().size() > 1) {
			// 按启动时间排序，最早启动的节点为第一个节点
			List<ClusterNode> list = clusterView.listNodes();
			Collections.sort(list, new Comparator<ClusterNode>() {
				@Override
				public int compare(ClusterNode n1, ClusterNode n2) {
					return (Integer) n1.getTrait(NodeTrait.Type.START_TIME).compareTo(n2.getTrait(NodeTrait.Type.START_TIME));
				}
			});
			return list.get(0);
		} else {
			return null;// 只剩下自己一个节点的时候不做一致性检测
		}

	}

	/**
	 * Strict comparison. If the departed node has time 50 and the rest have 100 and 200, the
	 * result is true; a remaining node with 50 makes it false. An empty view gives true.
	 */
	private boolean isFirstNodeLeft(ClusterView clusterView, ClusterNode param) {
		Long startTime = (Long) param.getTrait(NodeTrait.Type.START_TIME).get();
		boolean isFirst = true;
		for (ClusterNode node : clusterView.listNodes()) {
			Long otherTime = (Long) node.getTrait(NodeTrait.Type.START_TIME).get();
			isFirst &= startTime < otherTime;
		}
		return isFirst;
	}

	/**
	 * Maps the current ID to a member address in the channel view, asks the stack for that
	 * address's physical address, and stores the host address as this node's IP in persistence.
	 */
	private void updateCurrentIP() {
		// 从jgroups通道获取当前节点的物理地址
		String ip = ((IpAddress) channel.down(new com.fr.third.jgroups.Event(com.fr.third.jgroups.Event.GET_PHYSICAL_ADDRESS,
				ClusterEngineUtils.transformAddress(MachineMarker.currentID(), channel.getView().getMembers())))).getIpAddress().getHostAddress();

		persistence.updateNodeIp(MachineMarker.currentID(), ip);
		FineLoggerFactory.getLogger().info("[Cluster] Update current ip: {},current node id is:{}.", ip, MachineMarker.currentID());
	}
	
	/**
	 * Blocks until the named cluster lock is acquired, which serializes nodes that join at the
	 * same time.
	 */
	private void lockViaFineLock() {
		FineLoggerFactory.getLogger().info("[Cluster] Fine lock: {} locking.", PROTOCOL_NAME);
		FineLock lock = getFineLock();
		lock.lock();
		FineLoggerFactory.getLogger().info("[Cluster] Fine lock: {} locked.", PROTOCOL_NAME);
	}
	
	private void unlockViaFineLock() {
		FineLoggerFactory.getLogger().info("[Cluster] Fine lock: {} unlocking.", PROTOCOL_NAME);
		FineLock lock = getFineLock();
		lock.unlock();
		FineLoggerFactory.getLogger().info("[Cluster] Fine lock: {} unlocked.", PROTOCOL_NAME);
	}
	
	/**
	 * Looks up the lock by the same name on each call, so the lock and unlock calls refer to one
	 * cluster-wide lock.
	 */
	private FineLock getFineLock() {
		return FineCollections.getInstance().getClient().getLock(PROTOCOL_NAME);
	}

	/**
	 * Adds the checker's ticket under ClusterTicketKey.KEY before the module starts.
	 */
	@Override
	public void prepare() {
		addMutable(ClusterTicketKey.KEY, new ClusterTicket[]{ClusterAllNodeViewCheckerImpl.getTicket()});
	}
}
