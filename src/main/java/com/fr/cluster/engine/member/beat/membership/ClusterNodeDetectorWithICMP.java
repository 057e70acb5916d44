/*
 * Detects unreachable cluster members by sending an ICMP reachability probe from one shared
 * instance. init sizes a per-member ring of bits from timeout and interval. multiBeat probes each
 * member, and a probe that gets a reply calls update, which sets the member's current bit. The
 * superclass's needsToBeSuspected check advances the ring each round. A member is suspected once
 * every slot has rotated to zero with no reply.
 */
package com.fr.cluster.engine.member.beat.membership;

import com.fr.cluster.ClusterBridge;
import com.fr.cluster.engine.core.jchannel.MachineMarker;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicIntegerArray;

/**
 * 这里我们选择ICMP这种类型
 */
public class ClusterNodeDetectorWithICMP extends AbstractClusterNodeReachableDetector {

    /**
     * Maps each member ID to its bitmap; entries are created lazily by update.
     */
    protected final Map<String, Bitmap> timestamps = new ConcurrentHashMap<String, Bitmap>();

    /**
     * Ring size, fixed in init as ceil(timeout / interval).
     */
    protected int numBits;

    private static final ClusterNodeDetectorWithICMP INSTANCE = new ClusterNodeDetectorWithICMP();

    private ClusterNodeDetectorWithICMP() {
    }

    public static ClusterNodeDetectorWithICMP getInstance() {
        return INSTANCE;
    }

    @Override
    protected <T> boolean needsToBeSuspected(String mbr, T timestamp) {
        Bitmap bm = (Bitmap) timestamp;
        // 查找错误检测bitmap
        boolean suspect = bm.needsToSuspect();
        // 后续无论如何都要做advance
        bm.advance();
        return suspect;
    }

    @Override
    protected Map<String, ?> getTimestamps() {
        return timestamps;
    }

    @Override
    protected void update(String sender, boolean multicast) {
        // Empty IDs and this machine's own ID are ignored.
        if (StringUtils.isNotEmpty(sender) && !sender.equals(MachineMarker.currentID())) {

            Bitmap b = timestamps.get(sender);
            if (b != null) {
                // 如果到这里没有被错误检测移除掉，说明是单播或集合里了
                if (!multicast) {
                    // Only unicast updates, such as a successful probe, mark the current slot;
                    // multicast updates leave the ring as it is.
                    b.set();
                }
            } else {
                if (timestamps.get(sender) == null) {
                    // A new member starts with all slots set, so it cannot be suspected until
                    // numBits rounds pass with no reply.
                    timestamps.put(sender, new Bitmap(numBits));
                }
            }
        }
    }

    // 多节点心跳
    @Override
    protected void multiBeat() {
        for (String mbr : members) {
            try {
                // An exception for one member is logged and does not stop the probes to the
                // others.
                verifyWithICMP(mbr);
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
    }

    @Override
    public void init() throws Exception {
        super.init();
        // An interval of at least the timeout would make the ring a single slot or too small to be
        // meaningful.
        if (interval >= timeout) {
            throw new IllegalStateException("[Cluster] Interval needs to be smaller than timeout.");
        }
        // Ceiling division, for example timeout 10000 and interval 3000 give 3 with remainder
        // 1000, so 4 bits.
        numBits = (int) ((timeout % interval == 0L) ? (timeout / interval) : (timeout / interval + 1));
    }

    // 错误检测实现
    public void verifyWithICMP(String mbr) {
        // Throws IllegalArgumentException when the address is empty or unresolvable; the
        // caller's loop logs it and goes on with the next member.
        String ip = ClusterBridge.getView().getNodeById(mbr).getIP();
        // 获取ip
        InetAddress inet = null;
        try {
            inet = StringUtils.isNotEmpty(ip) ? InetAddress.getByName(ip) : null;
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e, e.getMessage());
        }
        // A blank IP or a failed lookup both end here.
        if (inet == null) {
            throw new IllegalArgumentException("[Cluster] Suspected member failed to get Ip address.");
        }
        boolean isReachable = false;
        try {
            long start = getCurrentTimeMillis();
            if (inet.isLoopbackAddress()) {
                // A loopback target is probed without choosing an interface, with a 2000 ms limit.
                isReachable = inet.isReachable(2000);
            } else {
                NetworkInterface ni = NetworkInterface.getByInetAddress(InetAddress.getByName(ClusterBridge.getView().getCurrent().getIP()));
                // The probe goes out through the interface that holds the current node's IP; a ttl
                // of 0 means the default, and the limit is 2000 ms.
                isReachable = inet.isReachable(ni, 0, 2000);
            }
            long stop = getCurrentTimeMillis();
            if (isReachable) {
                if (FineLoggerFactory.getLogger().isDebugEnabled()) {
                    FineLoggerFactory.getLogger().debug("[Cluster] Successfully received response from {} (after {}ms).", inet, (stop - start));
                }
                // Marks the member's current slot as answered.
                update(mbr, false);
                if (hasSuspectedMbrs) {
                    // Clears any suspicion of this member now that it has answered.
                    unSuspect(mbr);
                }
            } else {
                if (FineLoggerFactory.getLogger().isDebugEnabled()) {
                    FineLoggerFactory.getLogger().debug("[Cluster] Failed to receive response from {} (after {}ms).", inet, (stop - start));
                }
            }
        } catch (Exception t) {
            FineLoggerFactory.getLogger().error(t.getMessage(), t);
        }
    }

    private static long getCurrentTimeMillis() {
        // Based on nanoTime, so it is only useful for elapsed-time differences and not as a
        // wall-clock time.
        return TimeUnit.NANOSECONDS.toMillis(System.nanoTime());
    }

    /**
     * A fixed ring of 0/1 slots with a cursor; a 1 anywhere means the member has answered within
     * the last size rounds.
     */
    public static class Bitmap {
        protected volatile int index; // 游标
        protected final AtomicIntegerArray bits; // 每个设置为0/1

        public Bitmap(int size) {
            assert size > 0;
            bits = new AtomicIntegerArray(size);
            for (int i = 0; i < size; i++) {
                // Every slot starts at 1, so a new member gets a full window before it can be
                // suspected.
                bits.set(i, 1);  // 第一次集合里存在的ip，设为1
            }
        }

        public int getIndex() {
            return index;
        }

        /**
         * Returns true only when every slot is 0.
         */
        public boolean needsToSuspect() {
            for (int i = 0; i < bits.length(); i++) {
                if (bits.get(i) == 1) {
                    return false; // 只要我们有一次心跳回来就不会判定为错误
                }
            }
            return true;
        }

        public void advance() {
            // The cursor wraps around: with size 4 and index 3, next is 0, and slot 0 is cleared.
            int next = (index + 1) % bits.length();
            // rotation一下
            bits.set(next, 0);
            index = next;
        }

        public Bitmap set() {
            // Marks the slot that the last advance cleared, so the reply keeps the member alive
            // for a full round of size advances.
            bits.set(index, 1);
            return this;
        }
    }
}
