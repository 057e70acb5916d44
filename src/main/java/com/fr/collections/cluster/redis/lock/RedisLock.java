/*
 * Implements a distributed lock whose state is a Redis hash at getSaveName(), where each holder is
 * a field named nodeId:threadId. Acquire, unlock, renew and force-unlock each run a named script
 * through eval, and an acquire returns null on success or the key's remaining TTL. A blocked
 * acquirer subscribes to the lock's channel through PUBSUB and waits on a latch that unlock
 * messages release, retrying after each wake or TTL timeout. When no lease is given, a timer
 * renews the key every third of the lease, and a static map keeps one renewal task per node and
 * lock name.
 */
package com.fr.collections.cluster.redis.lock;

import com.fr.collections.api.FineLock;
import com.fr.collections.cluster.client.StoreCollectionsClient;
import com.fr.collections.cluster.pubsub.HierarchicalChannel;
import com.fr.collections.cluster.pubsub.LockEntry;
import com.fr.collections.cluster.pubsub.LockPubSub;
import com.fr.collections.cluster.redis.RedisObject;
import com.fr.log.FineLoggerFactory;
import com.fr.store.impl.accessor.FineStorePool;

import io.netty.util.Timeout;
import io.netty.util.TimerTask;
import io.netty.util.internal.PlatformDependent;

import java.util.Arrays;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;

import org.jetbrains.annotations.NotNull;

/**
 * fine store 中的锁
 * 该锁实现了FineLock接口
 */
public class RedisLock extends RedisObject implements FineLock {

    /**
     * Lease in milliseconds from the latest acquire attempt; renewals send it as the new expiry
     * and are scheduled at a third of it, and unlock passes it to its script.
     */
    protected long internalLockLeaseTime;

    /**
     * Subscription registry for this instance; waiters find their entry by entryName.
     */
    protected LockPubSub PUBSUB = new LockPubSub();

    /**
     * nodeId:name keys both the renewal map and the subscription entry, so every instance for one
     * lock name on this node shares them.
     */
    final String entryName;

    /**
     * expirationRenewalMap:存储锁的过期续期任务，key是entryName，保证一个node id里面续期任务只会创建一次，thread id是具体的线程id
     */
    private static final ConcurrentMap<String, ExpirationEntry> expirationRenewalMap = PlatformDependent.newConcurrentHashMap();

    private static final String SCRIPT_KEY = "redis_lock";

    /**
     * Supplies the publish channel name and the encoding of unlock messages.
     */
    private HierarchicalChannel lockChannel;
    private static final String LOCK_PREFIX = "lock";

    public RedisLock(String name, StoreCollectionsClient collectionsClient, FineStorePool pool) {
        super(name, collectionsClient, pool);
        this.entryName = nodeId + ":" + name;
        this.lockChannel = collectionsClient.getLockChannel();
    }

    /**
     * If the wait is interrupted, the thread's interrupt flag is set again and the method returns.
     */
    @Override
    public void lock() {
        try {
            lockInterruptibly();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void lockInterruptibly() throws InterruptedException {
        lockInterruptibly(-1, null);
    }

    /**
     * A single attempt with no waiting; on success renewal is scheduled.
     */
    @Override
    public boolean tryLock() {
        return fikTryLock(-1, null, Thread.currentThread().getId());
    }

    @Override
    public boolean tryLock(long waitTime, @NotNull TimeUnit unit) throws InterruptedException {
        return tryLock(waitTime, -1, unit);
    }

    @Override
    public void unlock() {
        final long threadId = Thread.currentThread().getId();
        FineLoggerFactory.getLogger().debug("do unlock {}", getLockName(threadId));
        Boolean opStatus = doUnlock(threadId);
        FineLoggerFactory.getLogger().debug("en do unlock {}", getLockName(threadId));
        // null means the current thread is not a holder. true cancels the renewal for this entry
        // whichever thread scheduled it, and false leaves it running.
        if (opStatus == null) {
            //锁不被当前线程持有时，会抛出该异常
            throw new IllegalMonitorStateException("attempt to unlock lock, not locked by current thread by node id: "
                    + nodeId + " thread-id: " + threadId);
        } else if (opStatus) {
            cancelExpirationRenewal(null);
        }
    }

    @Override
    public Condition newCondition() {
        return new RedisLockCondition(getName(), this, getCollectionsClient(), getPool());
    }

    @Override
    public void lockInterruptibly(long leaseTime, TimeUnit unit) throws InterruptedException {
        long threadId = Thread.currentThread().getId();
        // A first attempt before subscribing, so an uncontended lock never pays for a
        // subscription.
        Long ttl = tryAcquire(leaseTime, unit, threadId);
        if (ttl == null) {
            return;
        }
        subscribe(threadId);
        try {
            while (true) {
                // Retrying right after subscribing matters because an unlock published before the
                // subscription was active would never release the latch.
                ttl = tryAcquire(leaseTime, unit, threadId);
                if (ttl == null) {
                    break;
                }
                // A non-negative ttl bounds the wait, so a key that expires is retried even if no
                // unlock message arrives; a negative ttl waits only for a message.
                if (ttl >= 0) {
                    getEntry(threadId).getLatch().tryAcquire(ttl, TimeUnit.MILLISECONDS);
                } else {
                    getEntry(threadId).getLatch().acquire();
                }
                //等待结束后仍未获取到锁时继续循环尝试
            }
        } finally {
            // Done in finally so an interrupt from acquire() does not leave the subscription
            // behind.
            unsubscribe(threadId);
        }
    }

    @Override
    public void lock(long leaseTime, TimeUnit unit) {
        try {
            lockInterruptibly(leaseTime, unit);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public boolean forceUnlock() {
        // Renewal is cancelled first so the timer cannot renew the key after the force unlock.
        cancelExpirationRenewal(null);
        boolean status = doForceUnlock();
        if (!status) {
            FineLoggerFactory.getLogger().error("error force unlock name {}", getName());
        }
        return status;
    }

    @Override
    public boolean isLocked() {
        // Checks only that the key exists, whoever holds it.
        return exists(getSaveName());
    }

    @Override
    public boolean isHeldByThread(long threadId) {
        // The holder is a hash field named by getLockName, so this checks the field, not just the
        // key.
        return hexists(getSaveName(), getLockName(threadId));
    }

    @Override
    public boolean isHeldByCurrentThread() {
        return isHeldByThread(Thread.currentThread().getId());
    }

    @Override
    public int getHoldCount() {
        Object ret = hget(getSaveName(), getLockName(Thread.currentThread().getId()));
        return INT_CONVERTOR.convert(ret);
    }

    /**
     * A lease of -1 is replaced by the watchdog timeout in milliseconds. Renewal is scheduled only
     * on success, and only when no lease was given.
     */
    private Long tryAcquire(long leaseTime, TimeUnit unit, long threadId) {
        // 1.返回null，获取成功 2.返回ttl, 获取失败，需要订阅解锁消息后阻塞等待
        Long ttl;
        // Example: with a watchdog timeout of 30000 ms, a lease of -1 acquires for 30000 ms and
        // renewal then runs every 10000 ms.
        if (leaseTime != -1) {
            ttl = doTryAcquire(leaseTime, unit, threadId);
        } else {
            ttl = doTryAcquire(getConfig().getLockWatchdogTimeout(), TimeUnit.MILLISECONDS, threadId);
        }
        if (ttl == null) {
            FineLoggerFactory.getLogger().debug("try acquire success name {}, node {}, thread id {}", getName(), nodeId, threadId);
            if (leaseTime == -1) {
                scheduleExpirationRenewal(threadId);
            }
        }
        return ttl;
    }

    protected Long doTryAcquire(long leaseTime, TimeUnit unit, long threadId) {
        // Overwrites the shared lease before the script runs, so later renewals and unlocks use
        // the lease of the most recent attempt by any thread.
        this.internalLockLeaseTime = unit.toMillis(leaseTime);
        String script = getScriptById("redisLockDoTryAcquire");
        return LONG_CONVERTOR.convert(
                eval(encodeString(script),
                        Arrays.asList(encodeString(getSaveName())),
                        Arrays.asList(encodeLongParameter(internalLockLeaseTime), encodeString(getLockName(threadId)))),
                null);
    }

    protected String getLockName(long threadId) {
        // The same thread id on two nodes gives two different holder names.
        return nodeId + ":" + threadId;
    }

    protected LockEntry getEntry(long threadId) {
        // The entry depends only on entryName, so all threads waiting on this instance share one
        // latch.
        return PUBSUB.getEntry(getEntryName());
    }

    protected String getEntryName() {
        return entryName;
    }

    protected void subscribe(long threadId) {
        FineLoggerFactory.getLogger().debug("subscribe {} , thread id {}", getHierarchicalChannelName(), threadId);
        PUBSUB.subscribe(getCollectionsClient(), getEntryName(), getHierarchicalChannelName());
    }

    protected void unsubscribe(long threadId) {
        FineLoggerFactory.getLogger().debug("unsubscribe {} , thread id {}", getHierarchicalChannelName(), threadId);
        PUBSUB.unsubscribe(getCollectionsClient(), getEntry(threadId), getEntryName(), getHierarchicalChannelName());
    }

    /**
     * Waiters subscribe to this name and getUnLockMessage(Long) encodes it into the unlock
     * message; subclasses may override it.
     */
    public String getHierarchicalChannelName() {
        return getName();
    }

    protected String getLockChannelName() {
        return lockChannel.getPublishName();
    }

    public Boolean doUnlock(long threadId) {
        // The script gets the key, the encoded unlock message, the lease, the holder name and the
        // publish channel name in one call.
        String script = getScriptById("redisLockDoUnlock");
        try {
            return BOOLEAN_CONVERTOR.convert(
                    eval(encodeString(script),
                            Arrays.asList(encodeString(getSaveName())),
                            Arrays.asList(
                                    encodeString(getUnLockMessage(LockPubSub.unlockMessage)),
                                    encodeLongParameter(internalLockLeaseTime),
                                    encodeString(getLockName(threadId)),
                                    encodeString(getLockChannelName())
                            )
                    ), null);
        } catch (Throwable throwable) {
            FineLoggerFactory.getLogger().error(throwable.getMessage(), throwable);
        }
        return true;
    }

    void cancelExpirationRenewal(Long threadId) {
        ExpirationEntry task = expirationRenewalMap.get(getEntryName());
        FineLoggerFactory.getLogger().debug("start cancelExpirationRenewal node id {},entry name {}", nodeId, getEntryName());
        // With a null threadId the task is removed whoever scheduled it; otherwise only when the
        // scheduling thread's id matches.
        if (task != null && (threadId == null || task.getThreadId() == threadId)) {
            expirationRenewalMap.remove(getEntryName());
            Timeout timeout = task.getTimeout();
            // Cancelling the pending timeout ends the chain, since each run is rescheduled only
            // from inside the task.
            if (timeout != null && !timeout.isCancelled()) {
                timeout.cancel();
            }
        }
        FineLoggerFactory.getLogger().debug("end cancelExpirationRenewal node id {},entry name {}", nodeId, getEntryName());
    }

    protected void scheduleExpirationRenewal(long threadId) {
        // One task per entry name: a reentrant acquire or a second thread on this node adds none.
        if (expirationRenewalMap.containsKey(getEntryName())) {
            return;
        }
        // Example: a lease of 30000 ms runs the task after 10000 ms; it removes its map entry,
        // renews, and on success schedules the next run, which inserts a new entry.
        Timeout timeout = getCollectionsClient().newTimeout(new TimerTask() {
            @Override
            public void run(Timeout inputTimeout) throws Exception {
                expirationRenewalMap.remove(getEntryName());
                Boolean result = renewExpirationAsync(threadId);
                FineLoggerFactory.getLogger().debug("scheduleExpirationRenewal node id {} thread id {}", nodeId, threadId);
                // After a failed renewal nothing is rescheduled, so the chain stops.
                if (!result) {
                    FineLoggerFactory.getLogger().error("Can't update lock {} , lock name {} , lock channel {} ", getSaveName(), getLockName(threadId), getHierarchicalChannelName());
                } else {
                    //递归更新
                    scheduleExpirationRenewal(threadId);
                }
            }
        }, internalLockLeaseTime / 3, TimeUnit.MILLISECONDS);
        // Another thread may have inserted between containsKey and here; the loser cancels its own
        // timeout so only one chain runs.
        if (expirationRenewalMap.putIfAbsent(getEntryName(), new ExpirationEntry(threadId, timeout)) != null) {
            timeout.cancel();
        }
    }

    protected Boolean renewExpirationAsync(long threadId) {
        String script = getScriptById("redisLockRenewExpirationAsync");
        return BOOLEAN_CONVERTOR.convert(
                eval(encodeString(script),
                        Arrays.asList(encodeString(getSaveName())),
                        Arrays.asList(encodeLongParameter(internalLockLeaseTime), encodeString(getLockName(threadId)))),
                null);
    }

    /**
     * Unlike tryAcquire, renewal is scheduled on every success, including when a lease was given.
     */
    protected boolean fikTryLock(long leaseTime, TimeUnit unit, long threadId) {
        Long ttl;
        if (leaseTime != -1) {
            ttl = doTryLock(leaseTime, unit, threadId);
        } else {
            ttl = doTryLock(getConfig().getLockWatchdogTimeout(), TimeUnit.MILLISECONDS, threadId);
        }
        if (ttl == null) {
            scheduleExpirationRenewal(threadId);
            FineLoggerFactory.getLogger().debug("try lock success name {}, node {} , thread id {}", getName(), nodeId, threadId);
        }
        return ttl == null;
    }

    private Long doTryLock(long leaseTime, TimeUnit unit, long threadId) {
        // Also overwrites the shared lease, with the same key and arguments as doTryAcquire but a
        // different script.
        this.internalLockLeaseTime = unit.toMillis(leaseTime);
        String script = getScriptById("redisLockDoTryLock");
        return LONG_CONVERTOR.convert(
                eval(encodeString(script),
                        Arrays.asList(encodeString(getSaveName())),
                        Arrays.asList(encodeLongParameter(internalLockLeaseTime), encodeString(getLockName(threadId)))),
                null
        );
    }

    private boolean doForceUnlock() {
        String script = getScriptById("redisLockDoForceUnlock");
        // The script is given the publish channel and the unlock message along with the key.
        return BOOLEAN_CONVERTOR.convert(
                eval(encodeString(script),
                        Arrays.asList(encodeString(getSaveName())),
                        Arrays.asList(encodeString(getLockChannelName()), encodeString(getUnLockMessage(LockPubSub.unlockMessage))))
        );
    }

    @Override
    public String getScriptById(String localId) {
        return getScriptById(SCRIPT_KEY, localId);
    }

    @Override
    public String getSaveName() {
        // Plain locks live under the "lock" segment below keyPrefix.
        return prefixName(keyPrefix, prefixName(LOCK_PREFIX, name));
    }

    @Override
    public void destroy() {
        cancelExpirationRenewal(null);
    }

    protected String getUnLockMessage(Long unLockMessage) {
        // Encodes the message for this lock's hierarchical channel name.
        return lockChannel.encodeMessage(getHierarchicalChannelName(), unLockMessage.toString());
    }

    protected String getUnLockMessage(String channelName, Long unLockMessage) {
        // Lets callers encode a message for another name, such as a parent lock's save name.
        return lockChannel.encodeMessage(channelName, unLockMessage.toString());
    }

    public void expire(long time, TimeUnit unit) {
        // Sets only the key's expiry in milliseconds; the renewal chain is left as it is.
        pexpire(encodeString(getSaveName()), unit.toMillis(time));
        //分布式锁目前只设置key的ttl
    }

    @Override
    public boolean tryLock(long waitTime, long leaseTime, TimeUnit unit) throws InterruptedException {
        // Remaining wait budget in ms; each step below subtracts its elapsed time and returns
        // false once the budget reaches zero. leaseTime is read in the same unit as waitTime.
        long time = unit.toMillis(waitTime);
        long current = System.currentTimeMillis();
        long threadId = Thread.currentThread().getId();
        Long ttl = tryAcquire(leaseTime, unit, threadId);
        // lock acquired
        if (ttl == null) {
            return true;
        }

        time -= (System.currentTimeMillis() - current);
        if (time <= 0) {
            return false;
        }

        current = System.currentTimeMillis();

        // Subscribing happens only after the first failed try, and the budget is checked again
        // because subscribing takes time.
        subscribe(threadId);
        try {
            time -= (System.currentTimeMillis() - current);
            if (time <= 0) {
                return false;
            }

            while (true) {
                long currentTime = System.currentTimeMillis();
                ttl = tryAcquire(leaseTime, unit, threadId);
                // lock acquired
                if (ttl == null) {
                    return true;
                }

                time -= (System.currentTimeMillis() - currentTime);
                if (time <= 0) {
                    return false;
                }

                // waiting for message
                currentTime = System.currentTimeMillis();
                // Waits the shorter of the key's ttl and the remaining budget. Example: with a
                // budget of 5000 and a ttl of 2000 it waits up to 2000 ms and retries; with a ttl
                // of 8000 or a negative ttl it waits up to 5000 ms.
                if (ttl >= 0 && ttl < time) {
                    getEntry(threadId).getLatch().tryAcquire(ttl, TimeUnit.MILLISECONDS);
                } else {
                    getEntry(threadId).getLatch().tryAcquire(time, TimeUnit.MILLISECONDS);
                }

                time -= (System.currentTimeMillis() - currentTime);
                if (time <= 0) {
                    return false;
                }
            }
        } finally {
            // Runs on every exit, whether the lock was acquired, the budget ran out or the wait
            // was interrupted.
            unsubscribe(threadId);
        }
    }

    /**
     * Records which thread scheduled the renewal and the pending timer, so cancelExpirationRenewal
     * can match a thread and stop the timer.
     */
    class ExpirationEntry {

        private long threadId;
        private Timeout timeout;

        public ExpirationEntry(long threadId, Timeout timeout) {
            super();
            this.threadId = threadId;
            this.timeout = timeout;
        }

        public long getThreadId() {
            return threadId;
        }

        public Timeout getTimeout() {
            return timeout;
        }

    }
}
