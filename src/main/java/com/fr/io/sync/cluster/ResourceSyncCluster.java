/*
 * Sends serialized SyncMessages over a JGroups channel to other cluster nodes, either
 * fire-and-forget through send or tracked through sendWithFuture. A tracked send runs SendTask on
 * the send pool, which registers a SyncEntity in sendingSyncEntities and then sends to each
 * address; confirmReceived marks a receiver's address in that entity's ReceivedCheckList. A
 * scheduled SendingChecker removes finished entities, resends to unconfirmed addresses after a
 * timeout, and gives up once the retries are used. SyncFuture waits on the entity's monitor and is
 * woken by notifyAll from confirm or the checker. close stops the channel and both executors.
 */
package com.fr.io.sync.cluster;

import com.fr.cluster.ClusterBridge;
import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.engine.base.ClusterEngineUtils;
import com.fr.cluster.engine.core.jchannel.MachineMarker;
import com.fr.concurrent.NamedThreadFactory;
import com.fr.io.base.msg.FsyncMessagePublisher;
import com.fr.io.sync.config.ResourceSyncConfig;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.Filter;
import com.fr.third.jgroups.Address;
import com.fr.third.jgroups.JChannel;
import com.fr.third.jgroups.Message;
import com.fr.third.jgroups.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.jetbrains.annotations.NotNull;

/**
 * The ResourceSyncCluster class sends sync messages to cluster siblings.
 * It uses {@link SendingChecker} and {@link ReceivedCheckList} to track whether messages have been received
 * by their destinations, retrying unconfirmed destinations after a timeout.
 */
public class ResourceSyncCluster {
    private static final int SENDING_ENTITY_INIT_SIZE = 500;
    /**
     * Used both to send messages and, through its view, to decide which addresses are current
     * members.
     */
    private final JChannel J_CHANNEL;
    /**
     * In-flight messages keyed by SyncMessage.getKey(); a second send with the same key shares
     * the earlier entity while it is unfinished, so confirmations count for both futures, and
     * replaces it once it is done.
     */
    private final Map<String, SyncEntity> sendingSyncEntities = new ConcurrentHashMap<String, SyncEntity>(SENDING_ENTITY_INIT_SIZE);
    /**
     * Pool size comes from config; replicate blocks on each task, so the pool only limits how many
     * tracked sends run at once.
     */
    private final ExecutorService SEND_POOL;
    /**
     * A single thread runs SendingChecker, so checks run one at a time and a retry's sleep delays
     * the checks of all other entities.
     */
    private final ScheduledExecutorService SCHEDULER;

    ResourceSyncCluster(JChannel jChannel) {
        this.J_CHANNEL = jChannel;
        this.SEND_POOL = Executors.newFixedThreadPool(ResourceSyncConfig.getInstance().getSendPoolSize(), new NamedThreadFactory("ResourceSyncCluster_Sender"));
        this.SCHEDULER = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory("ResourceSyncCluster_Checker"));
        init();
    }

    private void init() {
        // Starts at once and repeats every getSendingCheckInterval ms; with a fixed rate, a run
        // that overruns (for example while a retry sleeps) delays the next run but runs never
        // overlap.
        SCHEDULER.scheduleAtFixedRate(new SendingChecker(), 0l, ResourceSyncConfig.getInstance().getSendingCheckInterval(), TimeUnit.MILLISECONDS);
    }

    /**
     * send specific message to all destinations, with a result future in case the dest is not yet sync the message.
     *
     * @param dest        null represent sending to all siblings, a specific address array means send to a little range.
     * @param syncMessage the message to send
     * @return A future represents whether the syncMessage has been send.
     */
    final Future<Boolean> sendWithFuture(Address[] dest, SyncMessage syncMessage) {
        // Null becomes every other node in the cluster view.
        dest = dest == null ? getDestinations() : dest;
        if (dest.length == 0) {
            if (FineLoggerFactory.getLogger().isDebugEnabled()) {
                FineLoggerFactory.getLogger().debug("[Resource] No siblings to sync future for {}.", syncMessage);
            }
            // With nobody to reach, the future reports success at once.
            return new NoneFuture();
        }
        return replicate(dest, syncMessage);
    }

    /**
     * Already finished: get always returns true and cancel does nothing.
     */
    private static class NoneFuture implements Future<Boolean> {

        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        public boolean isCancelled() {
            return false;
        }

        public boolean isDone() {
            return true;
        }

        public Boolean get() throws InterruptedException, ExecutionException {
            return true;
        }

        public Boolean get(long timeout, @NotNull TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
            return true;
        }
    }

    private Future<Boolean> replicate(Address[] addresses, SyncMessage syncMessage) {
        try {
            // Blocks the caller until SendTask has registered the entity and sent to every
            // address; the returned future then only waits for confirmations. Any failure,
            // interruption included, is rethrown as a RuntimeException.
            return new SyncFuture(SEND_POOL.submit(new SendTask(addresses, syncMessage)).get());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * send specific message to all destinations, without ensure send success.
     *
     * @param dest the destinations, null means all siblings.
     * @param msg  the message to send.
     */
    public final void send(Address[] dest, SyncMessage msg) {
        // A null message is logged and dropped rather than thrown.
        if (msg == null) {
            FineLoggerFactory.getLogger().error("[Resource] syncMessage should not be null.");
            return;
        }
        dest = dest == null ? getDestinations() : dest;
        if (dest.length == 0) {
            FineLoggerFactory.getLogger().info("[Resource] No siblings to sync for {}", msg);
            return;
        }
        // Nothing is tracked here: addresses outside the current view are only logged, and no
        // confirmation is awaited.
        for (Address address : dest) {
            if (validAddress(address)) {
                sendMsgTo(address, msg);
            } else {
                FineLoggerFactory.getLogger().error("[Resource] {} is not at current view", address);
            }
        }
    }

    private void sendMsgTo(Address address, SyncMessage syncMessage) {
        try {
            // The message carries the destination, this node's own address as sender, and the
            // serialized SyncMessage as payload.
            Message message = new Message(address, J_CHANNEL.getAddress(), Util.objectToByteBuffer(syncMessage));
            J_CHANNEL.send(message);
            if (FineLoggerFactory.getLogger().isDebugEnabled()) {
                FineLoggerFactory.getLogger().debug("[Resource] {} is send to {}.", syncMessage, address);
            }
        } catch (Exception e) {
            // Failures are logged and swallowed; for a tracked send the address just stays
            // unconfirmed, so the checker resends to it after the timeout.
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    public void close() {
        // The channel closes first; shutdown lets running tasks finish but takes no new ones.
        // Cleared entities are not notified, so a waiting SyncFuture ends on its own time limit.
        J_CHANNEL.close();
        SEND_POOL.shutdown();
        SCHEDULER.shutdown();
        sendingSyncEntities.clear();
    }

    /**
     * Periodic pass over all in-flight entities that releases finished ones and drives retries or
     * gives up on those past their timeout.
     */
    private class SendingChecker implements Runnable {

        public void run() {
            Iterator<Map.Entry<String, SyncEntity>> it = sendingSyncEntities.entrySet().iterator();
            while (it.hasNext()) {
                SyncEntity entity = it.next().getValue();
                // Holding the entity's monitor keeps confirm and SyncFuture.get from interleaving
                // with this check, and notifyAll requires it.
                synchronized (entity) {
                    if (entity.done()) {
                        entity.notifyAll();
                        it.remove();
                    }
                    // A done entity never counts as timed out, because timeout() checks done()
                    // first, so it cannot be removed twice in one pass.
                    if (entity.timeout()) {
                        if (entity.shouldRetry()) {
                            FineLoggerFactory.getLogger().info("[Resource] Sync {} timeout, retrying...", entity.getMessage());
                            // retry sleeps, restarts the timer, uses up one retry and returns only
                            // the unconfirmed addresses; the resend is untracked, but the same
                            // entity still collects confirmations. With a retry count of 3, an
                            // address that never confirms is sent to 4 times before the entity is
                            // dropped.
                            send(entity.retry(), entity.getMessage());
                        } else {
                            entity.notifyAll();
                            it.remove();
                            FineLoggerFactory.getLogger().error("[Resource] Send {} failed after retried.", entity.getMessage());
                        }
                    }
                }
            }
        }
    }


    /**
     * Registers the tracking entity and performs the first send for one tracked message.
     */
    private class SendTask implements Callable<SyncEntity> {
        final Address[] ADDRESSES;
        final SyncMessage SYNC_MESSAGE;

        SendTask(Address[] addresses, SyncMessage syncMessage) {
            this.ADDRESSES = addresses;
            this.SYNC_MESSAGE = syncMessage;
        }

        public SyncEntity call() throws Exception {
            SyncEntity entity = new SyncEntity(ADDRESSES, SYNC_MESSAGE);
            // Registered before any message goes out, so a fast confirmation always finds its
            // entity. An unfinished entity of the same key stays and is shared, so its future is
            // still confirmed and retried; a done one, whose waiters are already woken, is replaced.
            SyncEntity sending = sendingSyncEntities.putIfAbsent(SYNC_MESSAGE.getKey(), entity);
            // When the entity is shared, addresses sent to here count only if they were in the
            // earlier entity's destinations, because check ignores unknown addresses.
            if (sending != null && !(sending.done() && sendingSyncEntities.replace(SYNC_MESSAGE.getKey(), sending, entity))) {
                entity = sending;
            }
            for (Address addr : ADDRESSES) {
                if (validAddress(addr)) {
                    sendMsgTo(addr, SYNC_MESSAGE);
                } else {
                    // An address outside the view counts as confirmed, so the entity can finish
                    // without it; if every address is invalid, the entity is done at once and the
                    // future returns true.
                    entity.confirm(addr);
                    FineLoggerFactory.getLogger().error("[Resource] {} is not at current view, ignored.", addr);
                }
            }
            return entity;
        }
    }


    /**
     * Matched by message key; a key with no entity (an untracked send, or one already removed) is
     * ignored.
     */
    void confirmReceived(SyncMessage message, Address receiver) {
        SyncEntity syncEntity = sendingSyncEntities.get(message.getKey());
        if (syncEntity != null) {
            syncEntity.confirm(receiver);
        }
    }

    private boolean validAddress(Address address) {
        // True only for members of the channel's current view.
        return J_CHANNEL.getView().containsMember(address);
    }

    private Address[] getDestinations() {
        // Every node except the current one; the view is read again inside the filter for each
        // node.
        List<ClusterNode> allNodesNotMe = ClusterBridge.getView().listNodes(new Filter<ClusterNode>() {
            public boolean accept(ClusterNode value) {
                return !value.equals(ClusterBridge.getView().getCurrent());
            }
        });
        List<Address> addresses = new ArrayList<Address>();
        for (ClusterNode clusterNode : allNodesNotMe) {
            // Each cluster node is mapped to its JGroups address among the channel's members. The
            // result can be empty.
            addresses.add(ClusterEngineUtils.transformAddress(clusterNode, J_CHANNEL.getView().getMembers()));
        }
        return addresses.toArray(new Address[0]);
    }

    /**
     * Tracks one message until every destination confirms or the retries run out; its monitor is
     * also the condition that SyncFuture waits on.
     */
    private static class SyncEntity implements Serializable {
        private static final long serialVersionUID = -3336965425459265677L;
        /**
         * Timeout, interval and retry count are read from config when the entity is created, so a
         * config change only affects later entities.
         */
        private final long SEND_TIMEOUT = ResourceSyncConfig.getInstance().getSendTimeout();
        private final long RETRY_INTERVAL = ResourceSyncConfig.getInstance().getRetryInterval();

        private final ReceivedCheckList CHECK_LIST;
        /**
         * Decremented under the monitor in retry but read without it in shouldRetry; volatile
         * makes the new value visible to other threads.
         */
        private volatile int retryCount = ResourceSyncConfig.getInstance().getRetryCount();
        /**
         * Reset after each retry's sleep, so the next timeout is measured from that moment.
         */
        private volatile long start;
        private final SyncMessage message;

        SyncEntity(Address[] destinations, SyncMessage message) {
            this.CHECK_LIST = new ReceivedCheckList(destinations);
            this.start = System.currentTimeMillis();
            this.message = message;
        }

        void confirm(Address checkAddress) {
            synchronized (this) {
                CHECK_LIST.check(checkAddress);
                if (done()) {
                    // Wakes waiting futures as soon as the last confirmation arrives, without
                    // waiting for the next checker pass.
                    this.notifyAll();
                }
            }
        }

        boolean done() {
            synchronized (this) {
                return CHECK_LIST.allChecked();
            }
        }

        Address[] retry() {
            synchronized (this) {
                FineLoggerFactory.getLogger().info("[Resource] {}ms later send will retry.", RETRY_INTERVAL);
                // The sleep holds this monitor, so confirm and SyncFuture.get on this entity block
                // for the whole interval.
                Util.sleep(RETRY_INTERVAL);
                reset();
                retryCount--;
                return CHECK_LIST.getUnchecked();
            }
        }

        boolean shouldRetry() {
            return retryCount > 0;
        }

        boolean started() {
            return start >= System.currentTimeMillis();
        }

        boolean timeout() {
            synchronized (this) {
                // Only unfinished entities time out. With SEND_TIMEOUT 5000 and start at 1000, the
                // check is true from time 6001 on.
                return !done() && System.currentTimeMillis() - start > SEND_TIMEOUT;
            }
        }

        private void reset() {
            synchronized (this) {
                start = System.currentTimeMillis();
            }
        }

        public SyncMessage getMessage() {
            return message;
        }
    }

    /**
     * Tracks which destination addresses have confirmed receipt.
     */
    private static class ReceivedCheckList {
        private final Address[] dest;
        /**
         * Holds one entry per distinct non-null destination, starting false; duplicate addresses
         * collapse into one entry.
         */
        private final Map<Address, Boolean> checkMap = new ConcurrentHashMap<Address, Boolean>();

        ReceivedCheckList(Address[] dest) {
            this.dest = dest;
            init();
        }

        void init() {
            // A null or empty array leaves the map empty, and allChecked is then true at once.
            if (ArrayUtils.isNotEmpty(dest)) {
                for (Address d : dest) {
                    if (d != null) {
                        checkMap.put(d, false);
                    }
                }
            }
        }

        void check(Address who) {
            // Null or unknown addresses are ignored, and an address that is already true is left
            // as it is.
            if (who != null && checkMap.containsKey(who) && !checkMap.get(who)) {
                checkMap.put(who, true);
            }
        }

        boolean allChecked() {
            boolean success = true;
            // ANDs every flag, so {a: true, b: false} gives false and an empty map gives true.
            for (Boolean b : checkMap.values()) {
                success &= b;
            }
            return success;
        }

        Address[] getUnchecked() {
            // The set gives the returned addresses no defined order.
            Set<Address> unchecked = new HashSet<Address>();
            Iterator<Map.Entry<Address, Boolean>> it = checkMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Address, Boolean> entry = it.next();
                if (!entry.getValue()) {
                    unchecked.add(entry.getKey());
                }
            }
            return unchecked.toArray(new Address[0]);
        }

        void reset() {
            Iterator<Map.Entry<Address, Boolean>> it = checkMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Address, Boolean> entry = it.next();
                entry.setValue(false);
            }
        }
    }

    /**
     * Reports a tracked send's outcome by waiting on its SyncEntity; it cannot be cancelled.
     */
    private static class SyncFuture implements Future<Boolean> {
        /**
         * get() with no arguments waits at most 60 s.
         */
        private static final long SYNC_RETRY_TIMEOUT = 60 * 1000;
        private final SyncEntity syncEntity;

        SyncFuture(SyncEntity syncEntity) {
            this.syncEntity = syncEntity;
        }

        public boolean cancel(boolean mayInterruptIfRunning) {
            throw new UnsupportedOperationException();
        }

        public boolean isCancelled() {
            throw new UnsupportedOperationException();
        }

        public boolean isDone() {
            // True only when every destination has confirmed; an entity that gave up is never
            // done.
            return syncEntity.done();
        }

        public Boolean get() throws InterruptedException, ExecutionException {
            try {
                return get(SYNC_RETRY_TIMEOUT, TimeUnit.MILLISECONDS);
            } catch (TimeoutException e) {
                return false;
            }
        }

        public Boolean get(long timeout, @NotNull TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
            long start = System.currentTimeMillis();
            long timeoutMs = unit.toMillis(timeout);
            while (true) {
                synchronized (syncEntity) {
                    // The caller's limit is checked only when a wait ends; each wait lasts at most
                    // the time left in that limit, or ends sooner on notifyAll from confirm or the checker.
                    if (System.currentTimeMillis() - start > timeoutMs) {
                        FineLoggerFactory.getLogger().error("[Resource] Timeout to retrieve sync result of {}.", syncEntity.getMessage());
                        return false;
                    }
                    // The entity has given up: it is past its timeout with no retries left, so a
                    // failure alert is also published.
                    if (syncEntity.timeout() && !syncEntity.shouldRetry()) {
                        FineLoggerFactory.getLogger().error("[Resource] Timeout to retrieve sync result of {} after retried.", syncEntity.getMessage());
                        FsyncMessagePublisher.getInstance().alertException("Fine-Core_Resource_sync_failed", MachineMarker.currentID());
                        return false;
                    }
                    if (!syncEntity.done()) {
                        // Math.max keeps the wait at 1 ms or more, because wait(0) would wait with
                        // no limit. For example, with a limit of 60000 ms and 20000 ms already
                        // gone, the wait is at most 40000 ms.
                        syncEntity.wait(Math.max(1L, timeoutMs - (System.currentTimeMillis() - start)));
                    } else {
                        // Event 20 only changes the wording of the success log.
                        if (syncEntity.getMessage().getEvent() == 20) {
                            FineLoggerFactory.getLogger().info("[Resource] Support request {} success.", syncEntity.getMessage());
                        } else {
                            FineLoggerFactory.getLogger().info("[Resource] Sync {} to cluster success.", syncEntity.getMessage());
                        }
                        return true;
                    }

                }
            }
        }
    }
}
