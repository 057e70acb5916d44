/*
 * Every operation runs one Lua script that gets the same two keys, so the counter and the lease
 * set change together in a single server step. The acquire, release and count scripts begin with
 * RECLAIM, which turns ended leases back into free permits. tryAcquire tries once, then subscribes
 * to the channel and retries on each message, or when the earliest lease is due to end, until its
 * own deadline passes. A successful release, trySetPermits and addPermits publish on that channel.
 */
package com.fr.collections.cluster.redis;

import com.fr.collections.api.FinePermitExpirableSemaphore;
import com.fr.collections.cluster.client.StoreCollectionsClient;
import com.fr.collections.cluster.params.SafeEncoder;
import com.fr.collections.cluster.pubsub.FinePubSubCentre;
import com.fr.collections.cluster.pubsub.SubscribeLatch;
import com.fr.log.FineLoggerFactory;
import com.fr.store.impl.accessor.FineStorePool;

import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * 许可可过期的 Redis 信号量
 * The free permits are a counter under the semaphore's key; every permit handed out is a member
 * of a sorted set scored by the moment its lease ends. Leases that have ended go back to the
 * counter before each attempt, so a holder that dies frees its permit when the lease runs out. A
 * release publishes on the semaphore's channel so waiters try again.
 */
public class RedisPermitExpirableSemaphore extends RedisObject implements FinePermitExpirableSemaphore {

    /**
     * 不过期许可的租期结束时刻
     */
    private static final long NON_EXPIRABLE = 92233720368547758L;

    /**
     * 回收过期许可，KEYS: 计数、租期集合；ARGV: 当前时刻
     */
    private static final String RECLAIM =
            "local expired = redis.call('zrangebyscore', KEYS[2], 0, ARGV[1]); "
                    + "for i = 1, #expired do redis.call('zrem', KEYS[2], expired[i]); end; "
                    + "if #expired > 0 then redis.call('incrby', KEYS[1], #expired); end; ";

    /**
     * ARGV: 当前时刻、许可id、租期结束时刻。成功返回许可id，失败返回最早的租期结束时刻，没有时返回 -1
     */
    private static final String TRY_ACQUIRE = RECLAIM
            + "local value = redis.call('get', KEYS[1]); "
            + "if value ~= false and tonumber(value) >= 1 then "
            + "redis.call('decrby', KEYS[1], 1); "
            + "redis.call('zadd', KEYS[2], ARGV[3], ARGV[2]); "
            + "return ARGV[2]; end; "
            + "local first = redis.call('zrange', KEYS[2], 0, 0, 'WITHSCORES'); "
            + "if first[2] ~= nil then return tonumber(first[2]); end; "
            + "return -1;";

    /**
     * ARGV: 当前时刻、许可id、频道。释放成功返回1
     */
    private static final String RELEASE = RECLAIM
            + "local removed = redis.call('zrem', KEYS[2], ARGV[2]); "
            + "if removed == 1 then redis.call('incrby', KEYS[1], 1); redis.call('publish', ARGV[3], '1'); return 1; end; "
            + "return 0;";

    /**
     * ARGV: 当前时刻
     */
    private static final String AVAILABLE = RECLAIM
            + "local value = redis.call('get', KEYS[1]); "
            + "if value == false then return 0; end; "
            + "return tonumber(value);";

    /**
     * ARGV: 当前时刻、许可数、频道。计数不存在时设置
     */
    private static final String TRY_SET = "if redis.call('exists', KEYS[1]) == 1 then return 0; end; "
            + "redis.call('set', KEYS[1], ARGV[2]); redis.call('publish', ARGV[3], ARGV[2]); return 1;";

    /**
     * ARGV: 当前时刻、许可数、频道
     */
    private static final String ADD = "redis.call('incrby', KEYS[1], ARGV[2]); redis.call('publish', ARGV[3], ARGV[2]); return 1;";

    /**
     * ARGV: 当前时刻、许可id、新的租期结束时刻。许可仍有效时更新
     */
    private static final String UPDATE_LEASE = "local score = redis.call('zscore', KEYS[2], ARGV[2]); "
            + "if score ~= false and tonumber(score) > tonumber(ARGV[1]) then "
            + "redis.call('zadd', KEYS[2], ARGV[3], ARGV[2]); return 1; end; "
            + "return 0;";

    public RedisPermitExpirableSemaphore(String name, StoreCollectionsClient collectionsClient, FineStorePool pool) {
        super(name, collectionsClient, pool);
    }

    @Override
    public String acquire() throws InterruptedException {
        // A negative lease time means the permit does not expire.
        return acquire(-1, TimeUnit.MILLISECONDS);
    }

    @Override
    public String acquire(long leaseTime, TimeUnit unit) throws InterruptedException {
        // A wait of -1 gives tryAcquire's loop no deadline, so this call blocks until a permit is
        // taken or the thread is interrupted.
        String permitId = tryAcquire(-1, leaseTime, unit);
        if (permitId == null) {
            throw new IllegalStateException("permit of " + getName() + " not acquired");
        }
        return permitId;
    }

    @Override
    public String tryAcquire() {
        // This makes a single attempt with no wait. A numeric reply, either the earliest lease end
        // or -1, means no permit was taken.
        Object result = tryAcquireOnce(-1, TimeUnit.MILLISECONDS);
        return result instanceof String ? (String) result : null;
    }

    @Override
    public String tryAcquire(long waitTime, TimeUnit unit) throws InterruptedException {
        return tryAcquire(waitTime, -1, unit);
    }

    /**
     * @param waitTime  等待时间，-1 表示一直等待
     * @param leaseTime 租期，-1 表示不过期
     * @return 许可id，超时返回 null
     */
    @Override
    public String tryAcquire(long waitTime, long leaseTime, TimeUnit unit) throws InterruptedException {
        // Trying before subscribing keeps the case with a free permit down to one script call.
        Object result = tryAcquireOnce(leaseTime, unit);
        if (result instanceof String) {
            return (String) result;
        }
        if (waitTime == 0) {
            return null;
        }
        long deadline = waitTime < 0 ? -1 : System.currentTimeMillis() + unit.toMillis(waitTime);
        SubscribeLatch waiter = new SubscribeLatch(getChannelName()) {
            @Override
            public void onMessage(String message) {
                getLatch().release();
            }
        };
        // The thread subscribes before the retry loop, so a release published after a failed
        // attempt still releases the latch rather than being lost.
        FinePubSubCentre.getInstance().subscribe(getCollectionsClient(), getChannelName(), waiter);
        try {
            while (true) {
                result = tryAcquireOnce(leaseTime, unit);
                if (result instanceof String) {
                    return (String) result;
                }
                long now = System.currentTimeMillis();
                // 最早到期的许可到期时也可以再试
                long wait = result instanceof Long && (Long) result > 0 ? Math.max((Long) result - now, 1) : -1;
                if (deadline >= 0) {
                    long left = deadline - now;
                    if (left <= 0) {
                        return null;
                    }
                    // With a deadline, the wait is capped by the time left. For example, 100 ms
                    // left and a lease ending in 250 ms gives 100. With no lease end, the wait is
                    // the whole time left.
                    wait = wait < 0 ? left : Math.min(wait, left);
                }
                if (wait < 0) {
                    // With no deadline and no lease end, only a published message wakes the
                    // thread. An interrupt throws InterruptedException out through the finally
                    // block.
                    waiter.getLatch().acquire();
                } else {
                    waiter.getLatch().tryAcquire(wait, TimeUnit.MILLISECONDS);
                }
            }
        } finally {
            // This runs on success, timeout and interruption, so no waiter stays subscribed.
            FinePubSubCentre.getInstance().unsubscribe(getCollectionsClient(), getChannelName(), waiter);
        }
    }

    /**
     * @return 成功时为许可id，否则为最早的租期结束时刻
     */
    private Object tryAcquireOnce(long leaseTime, TimeUnit unit) {
        long now = System.currentTimeMillis();
        long expireAt = leaseTime < 0 ? NON_EXPIRABLE : now + unit.toMillis(leaseTime);
        // A new random id is made for each attempt, with dashes stripped. It becomes the member in
        // the lease set and is what release must be given.
        String permitId = UUID.randomUUID().toString().replace("-", "");
        Object result = evalScript(TRY_ACQUIRE, encodeLongParameter(now), encodeString(permitId), encodeLongParameter(expireAt));
        // A granted permit comes back as bulk-string bytes and is decoded. Numbers pass through
        // unchanged for the callers' instanceof checks.
        if (result instanceof byte[]) {
            return SafeEncoder.encode((byte[]) result);
        }
        return result;
    }

    @Override
    public boolean tryRelease(String permitId) {
        if (permitId == null) {
            throw new IllegalArgumentException("permitId can't be null");
        }
        // RELEASE reclaims first, so a permit whose lease has already ended was put back and
        // removed, and this returns false for it.
        Object result = evalScript(RELEASE, encodeLongParameter(System.currentTimeMillis()), encodeString(permitId), encodeString(getChannelName()));
        return BOOLEAN_CONVERTOR.convert(result);
    }

    @Override
    public void release(String permitId) {
        if (!tryRelease(permitId)) {
            // This is also thrown for an id that was never handed out.
            throw new IllegalArgumentException("Permit with id " + permitId + " has already been released or does not exist");
        }
    }

    @Override
    public int availablePermits() {
        // Reclaiming first makes ended leases count as available. A missing counter gives 0.
        Object result = evalScript(AVAILABLE, encodeLongParameter(System.currentTimeMillis()));
        return INT_CONVERTOR.convert(result);
    }

    @Override
    public boolean trySetPermits(int permits) {
        // Only the first setter wins: if the counter exists, even at 0, this returns false. The
        // first argument is not read by this script but keeps the same argument layout as the
        // other scripts.
        Object result = evalScript(TRY_SET, encodeLongParameter(System.currentTimeMillis()), encodeIntParameter(permits), encodeString(getChannelName()));
        return BOOLEAN_CONVERTOR.convert(result);
    }

    @Override
    public void addPermits(int permits) {
        // INCRBY starts a missing counter from 0, so this works without trySetPermits. The publish
        // makes waiters try again.
        evalScript(ADD, encodeLongParameter(System.currentTimeMillis()), encodeIntParameter(permits), encodeString(getChannelName()));
        FineLoggerFactory.getLogger().debug("add {} permits to {}", permits, getName());
    }

    @Override
    public boolean updateLeaseTime(String permitId, long leaseTime, TimeUnit unit) {
        long now = System.currentTimeMillis();
        // A negative lease makes the permit non-expiring. The script renews only while the current
        // lease end is after now, so an ended lease returns false whether or not it has been
        // reclaimed.
        long expireAt = leaseTime < 0 ? NON_EXPIRABLE : now + unit.toMillis(leaseTime);
        Object result = evalScript(UPDATE_LEASE, encodeLongParameter(now), encodeString(permitId), encodeLongParameter(expireAt));
        return BOOLEAN_CONVERTOR.convert(result);
    }

    private Object evalScript(String script, byte[]... args) {
        // Every script gets the counter as KEYS[1] and the lease set as KEYS[2], the order that
        // RECLAIM and the other scripts index.
        return eval(encodeString(script), Arrays.asList(encodeString(getSaveName()), encodeString(getTimeoutName())), Arrays.asList(args));
    }

    private String getTimeoutName() {
        return suffixName(getSaveName(), "timeout");
    }

    private String getChannelName() {
        return prefixName(getSaveName(), "__channel");
    }
}
