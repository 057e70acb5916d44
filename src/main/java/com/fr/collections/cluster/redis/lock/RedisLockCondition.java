/*
 * Implements Condition on a FineLock by turning waits into a subscription on a channel built from
 * the key prefix and the condition's name, so conditions with the same prefix and name share
 * signals. Every await form ends in awaitNanos. It subscribes, drops every hold, waits on the
 * latch, then in a finally unsubscribes and locks again the same number of times. signal and
 * signalAll only publish one message.
 */
package com.fr.collections.cluster.redis.lock;

import com.fr.collections.api.FineLock;
import com.fr.collections.cluster.client.StoreCollectionsClient;
import com.fr.collections.cluster.pubsub.FinePubSubCentre;
import com.fr.collections.cluster.pubsub.SubscribeLatch;
import com.fr.collections.cluster.redis.RedisObject;
import com.fr.store.access.AccessActionCallback;
import com.fr.store.access.ResourceHolder;
import com.fr.store.impl.accessor.FineStorePool;
import com.fr.store.impl.accessor.api.FineStore;

import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;

import org.jetbrains.annotations.NotNull;

/**
 * 集群锁上的条件
 * A waiter subscribes to the condition's channel, gives up every hold of the lock, waits for a
 * signal published on the channel, then takes the lock back as many times as it held it. A signal
 * wakes every waiter of the cluster, which the {@link Condition} contract allows as spurious
 * wake-ups, so callers check their condition in a loop.
 */
public class RedisLockCondition extends RedisObject implements Condition {

    private static final String SIGNAL_MESSAGE = "1";

    /**
     * The lock whose holds are released and taken again around each wait.
     */
    private final FineLock lock;

    public RedisLockCondition(String name, FineLock lock, StoreCollectionsClient collectionsClient, FineStorePool pool) {
        super(name, collectionsClient, pool);
        this.lock = lock;
    }

    @Override
    public void await() throws InterruptedException {
        // A negative timeout means waiting without a limit.
        awaitNanos(-1L);
    }

    @Override
    public void awaitUninterruptibly() {
        boolean interrupted = false;
        while (true) {
            try {
                // An interrupt starts a fresh full wait. The interrupt flag is set again once a
                // wait completes.
                awaitNanos(-1L);
                break;
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public boolean await(long time, @NotNull TimeUnit unit) throws InterruptedException {
        // Clamping to 0 makes a negative time mean no wait rather than an unbounded one. The
        // result is true only when a signal arrived, because awaitNanos returns more than 0 only
        // then.
        return awaitNanos(Math.max(unit.toNanos(time), 0L)) > 0;
    }

    @Override
    public boolean awaitUntil(@NotNull Date deadline) throws InterruptedException {
        // A deadline in the past gives negative millis, which await clamps to 0.
        long millis = deadline.getTime() - System.currentTimeMillis();
        return await(millis, TimeUnit.MILLISECONDS);
    }

    /**
     * @param nanosTimeout 等待时间，负数表示一直等待
     * @return 剩余的等待时间估计，小于等于0表示超时
     */
    @Override
    public long awaitNanos(long nanosTimeout) throws InterruptedException {
        int holds = lock.getHoldCount();
        if (holds <= 0) {
            throw new IllegalMonitorStateException("condition of " + getName() + " awaited without holding the lock");
        }
        long start = System.nanoTime();
        SubscribeLatch waiter = new SubscribeLatch(getChannelName()) {
            @Override
            public void onMessage(String message) {
                getLatch().release();
            }
        };
        // Subscribing before unlocking means a signal sent as soon as another thread takes the
        // lock still reaches this waiter.
        FinePubSubCentre.getInstance().subscribe(getCollectionsClient(), getChannelName(), waiter);
        boolean signalled;
        try {
            for (int i = 0; i < holds; i++) {
                lock.unlock();
            }
            if (nanosTimeout < 0) {
                waiter.getLatch().acquire();
                signalled = true;
            } else {
                signalled = waiter.getLatch().tryAcquire(nanosTimeout, TimeUnit.NANOSECONDS);
            }
        } finally {
            FinePubSubCentre.getInstance().unsubscribe(getCollectionsClient(), getChannelName(), waiter);
            // Because this is in the finally block, the lock is held again after a timeout or
            // interruption before this method returns or throws. Each lock call may block.
            for (int i = 0; i < holds; i++) {
                lock.lock();
            }
        }
        if (nanosTimeout < 0) {
            return Long.MAX_VALUE;
        }
        long left = nanosTimeout - (System.nanoTime() - start);
        // Example: with a 1000 ns timeout and a signal after 1200 ns, left is -200 but 1 is
        // returned, so a signalled wait never reads as a timeout. A wait with no signal returns at
        // most 0.
        return signalled ? Math.max(left, 1L) : Math.min(left, 0L);
    }

    @Override
    public void signal() {
        publishSignal();
    }

    @Override
    public void signalAll() {
        // This is the same as signal: the one published message wakes every subscribed waiter.
        publishSignal();
    }

    private void publishSignal() {
        execute(new AccessActionCallback<Long>() {
            @Override
            public Long doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).publish(getChannelName(), SIGNAL_MESSAGE);
            }
        });
    }

    private String getChannelName() {
        return prefixName(getKeyPrefix(), prefixName("condition", getName()));
    }
}
