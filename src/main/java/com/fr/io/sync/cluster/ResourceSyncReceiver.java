/*
 * Handles every sync message arriving on the channel. Each message, or each message in a list,
 * runs on a fixed thread pool and is routed by event code. Requests are answered from this node's
 * architecture, incoming data is persisted through ResourceSyncHelper and acknowledged with event
 * 24, and event 24 replies confirm pending sends on the shared ResourceSyncCluster. The node
 * receiving bootstrap requests computes the differences and pushes them to the requester, one at a
 * time or in batches.
 */
package com.fr.io.sync.cluster;

import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.engine.base.ClusterEngineUtils;
import com.fr.concurrent.NamedThreadFactory;
import com.fr.event.EventDispatcher;
import com.fr.io.SyncModuleContext;
import com.fr.io.base.arch.DiffElement;
import com.fr.io.base.arch.DiffUtils;
import com.fr.io.base.arch.ResourceArchitectureProvider;
import com.fr.io.base.events.SyncCacheEvents;
import com.fr.io.base.msg.FsyncMessagePublisher;
import com.fr.io.monitor.ResourceEntry;
import com.fr.io.sync.config.ResourceSyncConfig;
import com.fr.io.utils.ResourceIOUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.third.jgroups.Address;
import com.fr.third.jgroups.JChannel;
import com.fr.third.jgroups.Message;
import com.fr.third.jgroups.ReceiverAdapter;
import com.fr.third.jgroups.View;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ResourceSyncReceiver extends ReceiverAdapter {

    /**
     * 启动同步时，同步文件的批量发送大小
     */
    private static final int BATCH_MSG_SIZE = 100;

    /**
     * Sender shared with the manager; used both for replies and to confirm sends this node
     * started.
     */
    private final ResourceSyncCluster SYNC_CLUSTER;

    /**
     * Sized from the receive pool setting; with more than one thread, messages may be handled in a
     * different order than they arrived, even from one sender.
     */
    private final ExecutorService HANDLING_THREAD_POOL;

    ResourceSyncReceiver(JChannel channel, ResourceSyncCluster cluster) {
        // JGroups keeps one receiver per channel, so this replaces any receiver set earlier.
        channel.setReceiver(this);

        this.SYNC_CLUSTER = cluster;
        this.HANDLING_THREAD_POOL = Executors.newFixedThreadPool(
                ResourceSyncConfig.getInstance().getReceivePoolSize(),
                new NamedThreadFactory(this.getClass().getSimpleName()));
    }

    @Override
    public void receive(Message msg) {
        // Empty messages, messages without a payload and messages without a source are logged and
        // dropped; every reply needs the sender address.
        if (msg == null || msg.getLength() == 0) {
            FineLoggerFactory.getLogger().error("[Resource] Message received is empty.");
            return;
        }

        Object object = msg.getObject();
        if (object == null) {
            FineLoggerFactory.getLogger().error("[Resource] Message {}'s data object is null.", msg);
            return;
        }

        Address sender = msg.getSrc();
        if (sender == null) {
            FineLoggerFactory.getLogger().error("[Resource] Message {}'s address is null.", msg);
            return;
        }

        if (object instanceof SyncMessage) {
            handle((SyncMessage) object, sender);
        } else if (object instanceof List) {
            // Each SyncMessage in a list is handled on its own, all with the list's sender.
            for (Object one : (List) object) {
                if (one instanceof SyncMessage) {
                    handle((SyncMessage) one, sender);
                } else {
                    FineLoggerFactory.getLogger().error("[Resource] Unknown message type:{}.", one.getClass());
                }
            }
        } else {
            FineLoggerFactory.getLogger().error("[Resource] Unknown message received:{}.", msg);
        }
    }

    private void handle(final SyncMessage msg, final Address address) {
        // The work is handed to the pool, so receive returns without waiting on disk or network.
        HANDLING_THREAD_POOL.submit(new Runnable() {
            @Override
            public void run() {
                handleSyncMessage(msg, address);
            }
        });
    }

    private void handleSyncMessage(SyncMessage msg, Address address) {
        int event = msg.getEvent();

        if (FineLoggerFactory.getLogger().isDebugEnabled()) {
            FineLoggerFactory.getLogger().debug("[Resource] Process received {} message of key: {}.", msg.getEventName(), msg.getKey());
        }

        // Codes 20 to 24 match the values used by ResourceSyncHelper and the replies below; any
        // other code is ignored.
        switch (event) {
            case 20:
                handleSyncReq(msg, address);
                break;
            case 21:
                handleSyncAck(msg, address);
                break;
            case 22:
                handleSyncRcv(msg, address);
                break;
            case 23:
                handleSyncData(msg, address);
                break;
            case 24:
                handleSyncOK(msg, address);
                break;
            default:
        }
    }

    private void handleSyncOK(SyncMessage msg, Address address) {
        if (msg != null) {
            SYNC_CLUSTER.confirmReceived(msg, address);
        }
    }

    /**
     * Event 22 is the reply handleSyncAck sends for acks whose key is not BootstrapSyncAck; it is
     * dropped here.
     */
    private void handleSyncRcv(SyncMessage msg, Address address) {
        //do nothing;
    }

    private void handleSyncData(SyncMessage msg, Address address) {
        Serializable data = msg.getData();
        if (data != null) {
            Address[] to = new Address[]{address};
            if (data instanceof DiffElement) {
                // 收到存储文件的内容
                ResourceSyncHelper.persist((DiffElement) data, msg.isRequireBackup());
                // Only a single element confirms the pending send here; a batch list does not.
                SYNC_CLUSTER.confirmReceived(msg, address);
            } else if (data instanceof List) {
                List<DiffElement> updates = (List<DiffElement>) data;
                FineLoggerFactory.getLogger().info("[Resource] Batch message {} of {} DiffElements is received.", msg.getKey(), updates.size());
                for (DiffElement update : updates) {
                    ResourceSyncHelper.persist(update, msg.isRequireBackup());
                }
            } else if (data instanceof ConsistenceEntry) {
                // A ConsistenceEntry under any other key is neither confirmed nor fired, but still
                // gets the event 24 reply below.
                if (msg.getKey().startsWith("ConsistenceCheck_")) {
                    SYNC_CLUSTER.confirmReceived(msg, address);
                    EventDispatcher.fire(SyncCacheEvents.CONSISTENCE_CHECKED, (ConsistenceEntry) data);
                }
            } else {
                FineLoggerFactory.getLogger().error("[Resource] Unknown sync data message type: {}.", data.getClass());
                return;
            }
            // Every recognised payload is answered with event 24 under the same key, which the
            // sender's handleSyncOK passes to confirmReceived. Unknown payloads, which return
            // above, get no reply.
            SYNC_CLUSTER.send(to, new SyncMessage(24, msg.getKey(), null));
        }
    }

    private void handleSyncReq(SyncMessage msg, Address address) {
        Serializable data = msg.getData();
        String key = msg.getKey();

        // Payload types are checked in this order; a null payload or any other type gets no reply.
        if (data != null) {
            Address[] to = new Address[]{address};
            if (data instanceof ResourceArchitectureProvider) {
                handleBootstrapMsg(to, key, data);
            } else if (data instanceof ResourceEntry) {
                handleBootstrapEntryMsg(to, key, data);
            } else if (data instanceof DiffElement) {
                handleSupportMsg(to, key, data);
            } else if (data instanceof ConsistenceEntry) {
                handleConsistentCheckReq(to, key, data);
            }
        }
    }

    private void handleSyncAck(SyncMessage msg, Address address) {
        if (checkShouldReceive(msg.getKey())) {
            if (msg.getKey().equals("BootstrapSyncAck")) {
                processBootstrapAck(msg, address);
            } else {
                // The answer is event 22, which the other side ignores.
                SYNC_CLUSTER.send(new Address[]{address}, new SyncMessage(22, msg.getKey(), null));
            }
        }
    }

    /**
     * Equal digests, or the path missing on both sides, count as consistent; a path missing on
     * only one side counts as inconsistent. The flag is set on the received entry, which goes back
     * as event 23 under the same key, so the requester's handleSyncData fires CONSISTENCE_CHECKED.
     */
    private void handleConsistentCheckReq(Address[] to, String key, Serializable data) {
        if (!key.startsWith("ConsistenceCheck_")) {
            FineLoggerFactory.getLogger().error("[Resource] Unknown consistence check message.");
            return;
        }
        ConsistenceEntry consistenceEntry = (ConsistenceEntry) data;
        boolean consistence = false;

        ResourceEntry reqEntry = consistenceEntry.getEntry();
        ResourceEntry localEntry = SyncModuleContext.getFsyncContext().getArchitecture().get(consistenceEntry.getPath());

        if (reqEntry != null && localEntry != null) {
            consistence = reqEntry.getDigest().equals(localEntry.getDigest());
            FineLoggerFactory.getLogger().info("[Resource] Request node {}'s digest is {}, and current node's digest is {}.", to[0], reqEntry.getDigest(), localEntry.getDigest());
        } else if (reqEntry == null && localEntry == null) {
            consistence = true;
            FineLoggerFactory.getLogger().info("[Resource] {} is not exist at both local and remote {}", consistenceEntry.getPath(), to[0]);
        }

        consistenceEntry.setConsistence(consistence);
        SYNC_CLUSTER.send(to, new SyncMessage(23, key, consistenceEntry));
    }

    /**
     * Replies with this node's copy of the path as a type 0 element carrying its bytes, which the
     * requester writes. When the path does not exist here, it sends a type 1 element, which the
     * requester deletes. Both are sent with backup required, and the returned future is not kept.
     */
    private void handleSupportMsg(Address[] to, String key, Serializable data) {
        DiffElement diffElement = (DiffElement) data;
        DiffElement update;
        if (ResourceIOUtils.exist(diffElement.getPath())) {
            update = new DiffElement(0, diffElement.getPath(), ResourceIOUtils.readBytes(diffElement.getPath()));
        } else {
            FineLoggerFactory.getLogger().warn("[Resource] {} is not exist at calibration node yet, {} will backup and remove it.", diffElement.getPath(), to[0]);
            update = new DiffElement(1, diffElement.getPath());
        }

        SYNC_CLUSTER.sendWithFuture(to, new SyncMessage(23, key, update, true));
    }

    /**
     * Only logs how many files will follow; the files themselves arrive as separate event 23
     * messages.
     */
    private void processBootstrapAck(SyncMessage msg, Address address) {
        Serializable data = msg.getData();
        if (data instanceof List) {
            List<DiffElement> updates = (List<DiffElement>) data;
            FineLoggerFactory.getLogger().info("[Resource] {} bootstrap sync files will send from {}.", updates.size(), address);
        } else {
            FineLoggerFactory.getLogger().error("[Resource] Unknown sync request message type: {}.", data.getClass());
        }
    }

    /**
     * Passes this node's architecture entry for the same path to DiffUtils first and the
     * requester's entry second.
     */
    private List<DiffElement> diff(ResourceEntry localEntry) {
        ResourceEntry currentEntry = SyncModuleContext.getFsyncContext().getArchitecture().get(localEntry.getPath());
        return DiffUtils.getDiffElements(currentEntry, localEntry);
    }

    private void handleBootstrapEntryMsg(Address[] to, String key, Serializable data) {
        // Requires the key prefix that reqBootstrapSync uses.
        if (!key.startsWith("BootstrapSync_")) {
            FineLoggerFactory.getLogger().error("[Resource] Unknown bootstrap message.");
            return;
        }
        List<DiffElement> diffElements = diff((ResourceEntry) data);
        rspBootstrapMsg(to, diffElements);
    }

    private void handleBootstrapMsg(Address[] to, String key, Serializable data) {
        if (!key.startsWith("BootstrapSync_")) {
            FineLoggerFactory.getLogger().error("[Resource] Unknown bootstrap message.");
            return;
        }
        ResourceArchitectureProvider calibrate = (ResourceArchitectureProvider) data;
        List<DiffElement> diffElements = SyncModuleContext.getFsyncContext().getArchitecture().diff(calibrate);

        rspBootstrapMsg(to, diffElements);
    }

    /**
     * Drops type 3 differences, then always sends the BootstrapSyncAck with the remaining list,
     * even when empty, before any file data. More than 100 elements go out in batches of 100 with
     * the rest last, so 250 elements make batches of 100, 100 and 50. With 100 or fewer, each
     * element goes in its own message. Every message asks the receiver to back up first.
     */
    private void rspBootstrapMsg(Address[] to, List<DiffElement> diffElements) {
        // 过滤掉类型为3的差异项
        List<DiffElement> actualSync = new ArrayList<DiffElement>();
        for (DiffElement diffElement : diffElements) {
            if (diffElement.getType() != 3) {
                actualSync.add(diffElement);
            }
        }

        rspSyncAck(to, actualSync);

        if (actualSync.isEmpty()) {
            FineLoggerFactory.getLogger().info("[Resource] No differences(compares to {}) for bootstrap sync.", to[0]);
            return;
        }

        FineLoggerFactory.getLogger().info("[Resource] {} different files found, sync now.", actualSync.size());

        if (actualSync.size() > BATCH_MSG_SIZE) {
            List<DiffElement> msgList = new ArrayList<DiffElement>();
            for (DiffElement diffElement : actualSync) {
                msgList.add(diffElement);

                if (msgList.size() == BATCH_MSG_SIZE) {
                    rspBootstrapBatch(to, msgList);
                    msgList.clear();
                }
            }
            if (msgList.size() > 0) {
                rspBootstrapBatch(to, msgList);
            }
            FineLoggerFactory.getLogger().info("[Resource] Batch bootstrap message of {} DiffElements is send to {}.", actualSync.size(), to[0]);
        } else {
            for (DiffElement diffElement : actualSync) {
                rspBootstrapSingle(to, diffElement);
                FineLoggerFactory.getLogger().info("[Resource] Single bootstrap message of {}:{} is send to {}.", diffElement.getTypeName(), diffElement.getPath(), to[0]);
            }
        }

        // Reached only when something was sent; the alert names the requester and the backup path.
        FsyncMessagePublisher.getInstance().alertException(
                "Fine-Core_Resource_bootstrap_inconsistent",
                ClusterEngineUtils.transformAddress(to[0]).getName(),
                ResourceSyncConfig.getInstance().getSyncBackupPath());
    }

    private void rspSyncAck(Address[] to, List<DiffElement> send) {
        try {
            // A send failure is only logged, so the file messages are still sent.
            SYNC_CLUSTER.send(to, new SyncMessage(21, "BootstrapSyncAck", (Serializable) send));
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    private void rspBootstrapBatch(Address[] to, List<DiffElement> send) {
        // Objects.hash wraps the list in a one-element array, so the key follows the list's
        // contents, and two batches with equal contents get the same key.
        String key = "BATCH_" + Objects.hash(send);
        SyncMessage syncMessage = new SyncMessage(23, key, ((Serializable) send), true);
        SYNC_CLUSTER.send(to, syncMessage);
    }

    private void rspBootstrapSingle(Address[] to, DiffElement diffElement) {
        // Keyed by the element's path, unlike batch keys.
        SyncMessage syncMessage = new SyncMessage(23, diffElement.getPath(), diffElement, true);

        SYNC_CLUSTER.send(to, syncMessage);
    }

    /**
     * Returns true for every key, so handleSyncAck never filters.
     */
    private boolean checkShouldReceive(String msgKey) {
        return true;
    }

    public void close() {
        // Stops accepting new tasks; tasks already queued still run, and the call does not wait
        // for them.
        HANDLING_THREAD_POOL.shutdown();
    }

    @Override
    public void viewAccepted(View newView) {
        // When the view grows past the configured node limit, an error is logged only if the
        // calibration node is missing from the members; nothing is disconnected or changed.
        if (newView.getMembers().size() > ResourceSyncConfig.getInstance().getNodesLimit()) {
            List<ClusterNode> nodes = ClusterEngineUtils.translateMembers(newView.getMembers());
            boolean exist = false;
            for (ClusterNode node : nodes) {
                if (node.getID().equals(ResourceSyncConfig.getInstance().getCalibrationNode())) {
                    exist = true;
                }
            }

            if (!exist) {
                FineLoggerFactory.getLogger().error("[Resource] Node counts exceed limit counts {}, please use file server instead of file sync.", ResourceSyncConfig.getInstance().getNodesLimit());
            }
        }
    }
}
