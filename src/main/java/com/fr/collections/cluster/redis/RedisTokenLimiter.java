/*
 * Implements a cluster-wide token bucket whose state lives in two shared store objects: a FineMap
 * named name + "__config" holding the refill interval, token limit, next-free-ticket time and an
 * init flag, and a FineAtomicInteger named name + "__limiter" counting the tokens left. setLimiter
 * or resetLimiter must run first, since acquire, tryAcquire and resetTokenNumber throw until the
 * init flag is set. tryAcquire decrements the counter and, once it is spent, refills it to the
 * limit only if the stored next-free time has passed, asking the TicketIssuer for the following
 * one. acquire loops over reserve, sleeping on the stopwatch until a token is won. Every config
 * write also goes to localConf, which getInit uses to restore the shared map.
 */
package com.fr.collections.cluster.redis;

import com.fr.collections.FineCollections;
import com.fr.collections.api.FineAtomicInteger;
import com.fr.collections.api.FineMap;
import com.fr.collections.api.FineTokenLimiter;
import com.fr.collections.api.FineTokenLimiterConfig;
import com.fr.collections.api.SleepingStopwatch;
import com.fr.collections.api.TicketIssuer;
import com.fr.collections.base.DistributedSleepingStopwatch;
import com.fr.collections.base.TokenLimiterConfigBuilder;
import com.fr.collections.cluster.client.StoreCollectionsClient;
import com.fr.stable.StringUtils;
import com.fr.store.impl.accessor.FineStorePool;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class RedisTokenLimiter extends RedisObject implements FineTokenLimiter {

    /**
     * Keys in the shared config map; localConf uses the same keys.
     */
    private static String NEXT_FREE_TICKET_MICROS = "nextFreeTicketMicros";
    private static String STABLE_INTERVAL_MICROS = "stableIntervalMicros";
    private static String LIMITER = "limiter";
    private static String INIT = "init";
    /**
     * Value stored under INIT once the limiter has been configured.
     */
    private static final Long INIT_FLAG = 1L;

    private SleepingStopwatch stopwatch;//时钟
    private TicketIssuer ticketIssuer;//计算空闲令牌时间


    /**
     * 令牌桶按照一个稳定的容量补充，这里会计算每增（发）两个令牌的时间间隔
     */
    private long stableIntervalMicros;
    /**
     * Per-instance copy of the config entries this instance wrote or first loaded; dealConf either
     * refills the shared map from it or fills it from the shared map.
     */
    private Map<String, Long> localConf = new HashMap<String, Long>();
    private boolean init = false;

    public RedisTokenLimiter(String name, StoreCollectionsClient client, FineStorePool pool){
        super(name, client, pool);
        config(null);
    }

    public RedisTokenLimiter(String name, StoreCollectionsClient client, FineStorePool pool, FineTokenLimiterConfig config){
        super(name, client, pool);
        config(config);
    }


    /**
     * A null config gets a default built with a DistributedSleepingStopwatch; in both cases the
     * TicketIssuer is whatever the config returns.
     */
    private void config(FineTokenLimiterConfig config) {
        if (config == null){
            config = new TokenLimiterConfigBuilder()
                    .setSleepingStopwatch(new DistributedSleepingStopwatch())
                    .build();

        }
        this.stopwatch = config.getSleepingStopwatch();
        this.ticketIssuer = config.getTicketIssuer();

    }

    private FineMap<String, Long> getConf(){
        // Fetched through FineCollections' client on each call, not through the client passed to
        // the constructor.
        return FineCollections.getInstance().getClient().getMap(getTokenLimiterConfigName(name));
    }

    private FineAtomicInteger getTokenLimiter(){
        return FineCollections.getInstance().getClient().getAtomicInteger(getTokenLimiterName(name));
    }

    private String getTokenLimiterConfigName(String name){
        return  name + "__config";
    }

    private String getTokenLimiterName(String name){
        return name + "__limiter";
    }

    /**
     * 获取一个令牌，根据情况可能要等待
     * @return 等待时间，单位秒
     */
    @Override
    public double acquire() {
        checkInit();
        long microsToWait = 0;
        long wait;
        // Waits again whenever other callers took the refilled tokens first.
        while ((wait = reserve()) > 0) {
            stopwatch.sleepMicrosUninterruptibly(wait);
            microsToWait += wait;
        }
        // Converts the summed sleep to seconds, e.g. waits of 250000 and 500000 micros give 0.75.
        return 1.0 * microsToWait / TimeUnit.SECONDS.toMicros(1L);
    }

    /**
     * 尝试获取令牌，不等待
     * @return true 成功 false 失败
     */
    @Override
    public boolean tryAcquire() {
        FineAtomicInteger tokenLimiter = getTokenLimiter();
        checkInit();
        // getAndDecrement returns the count before this call, so a positive value means a token
        // was taken; at 0 the counter drops to -1 here.
        int remainToken = tokenLimiter.getAndDecrement();
        if (remainToken > 0){//redis中有可用
            return true;
        }
        long nowMicros = stopwatch.readMicros();
        long nextFreeTicketMicros = getNextFreeTicketMicros();

        if (nowMicros > nextFreeTicketMicros){//当前时间已超过下一个空闲令牌时间，说明桶内已经有可用令牌了
            // Refills to the full limit minus the token this call consumes, e.g. limit 5 leaves 4,
            // and the next-free time is moved forward from its old value by the TicketIssuer.
            tokenLimiter.set(getLimiter() - 1);
            setNextFreeTicketMicros(ticketIssuer.getNextFreeTicketMicros(stopwatch, nextFreeTicketMicros, getStableIntervalMicros()));
            return true;
        }
        // Puts the counter back to 0 instead of leaving it negative from the decrement.
        tokenLimiter.set(0);
        return false;
    }


    /**
     * 初始化
     * @param limiter 允许执行个数
     * @param timeout 补充令牌的时间间隔
     * @param unit  单位
     */
    @Override
    public void setLimiter(int limiter, long timeout, TimeUnit unit) {
        doSetLimiter(limiter, timeout, unit, false);
    }

    /**
     * 重新初始化
     */
    @Override
    public void resetLimiter(int limiter, long timeout, TimeUnit unit) {
        doSetLimiter(limiter, timeout, unit, true);
    }

    /**
     * 重置个数
     * @param limiter 限制数
     */
    @Override
    public void resetTokenNumber(int limiter) {
        FineAtomicInteger tokenLimiter = getTokenLimiter();
        checkInit();
        // Changes only the stored limit and the counter; the interval and next-free time stay as
        // they were.
        setLimiter(limiter);
        tokenLimiter.set(limiter);
    }

    /**
     * 是否已经初始化
     */
    @Override
    public boolean isInit() {
        return getInit();
    }

    /**
     * Without isReset an already initialised limiter is left untouched, so setLimiter from another
     * instance with the same name keeps the existing settings.
     */
    private void doSetLimiter(int limiter, long timeout, TimeUnit unit, boolean isReset){
        // A null unit means seconds.
        unit = unit == null ? TimeUnit.SECONDS : unit;
        checkArgument(limiter > 0 && timeout > 0, StringUtils.messageFormat(" {} FineTokenLimiter  limiter {}  timeout {} ", name, limiter, timeout));
        if (isReset || !isInit()){
            FineAtomicInteger tokenLimiter = getTokenLimiter();
            // e.g. timeout 2 with SECONDS gives 2000000 micros between refills.
            stableIntervalMicros = TimeUnit.MICROSECONDS.convert(timeout, unit);
            setStableIntervalMicros(stableIntervalMicros);
            setNextFreeTicketMicros(ticketIssuer.getNextFreeTicketMicros(stopwatch, stopwatch.readMicros(), stableIntervalMicros));
            setLimiter(limiter);
            tokenLimiter.set(limiter);
            // INIT is written last in this sequence, after the interval, next-free time, limit and
            // full counter.
            setInit(INIT_FLAG);
        }

    }

    private void checkArgument(boolean condition, Object msg){
        if (!condition){
            throw new IllegalArgumentException(String.valueOf(msg));
        }
    }

    private void checkInit(){
        if (!getInit()){
            throw new RuntimeException(StringUtils.messageFormat("not init TokenLimiter {} ", name));
        }
    }

    private boolean getInit(){
        FineMap conf = getConf();
        // initValue is read before dealConf, so if dealConf has just restored INIT, the answer
        // comes from the default, which is true when localConf holds INIT.
        Long initValue = (Long)conf.get(INIT);
        dealConf(conf);
        return BOOLEAN_CONVERTOR.convert(initValue, localConf.get(INIT) != null);
    }

    /**
     * When the shared map has no INIT but this instance has one, the shared map gets INIT,
     * interval and limit back from localConf (not the next-free time); otherwise an empty
     * localConf is filled from the shared map, so an instance that never configured the limiter
     * picks up the shared settings.
     */
    private void dealConf(FineMap<String, Long> conf){
        if (conf.get(INIT) == null && localConf.get(INIT) != null){
            conf.put(INIT, INIT_FLAG);
            conf.put(STABLE_INTERVAL_MICROS, localConf.get(STABLE_INTERVAL_MICROS));
            conf.put(LIMITER, localConf.get(LIMITER));
        }else if(localConf.isEmpty()){
            localConf.putAll(conf);
        }
    }

    /**
     * 预定一个令牌
     * @return 时间间隔
     */
    private long reserve(){
        // Returns 0 when a token was taken, which ends acquire's loop.
        if(tryAcquire()){
            return 0;
        }
        // If no token is free, this returns the time until the next one; the value is at least 1
        // even when that time has already passed.
        long nextFreeTicketMicros = getNextFreeTicketMicros();
        return Math.max(nextFreeTicketMicros - stopwatch.readMicros(), 1L);
    }

    /**
     * Reads the shared map only, with no localConf fallback, unlike the interval and limit
     * getters.
     */
    public long getNextFreeTicketMicros(){
        FineMap conf = getConf();
        return LONG_CONVERTOR.convert(conf.get(NEXT_FREE_TICKET_MICROS));
    }

    public long getStableIntervalMicros(){
        FineMap conf = getConf();
        return LONG_CONVERTOR.convert(conf.get(STABLE_INTERVAL_MICROS), localConf.get(STABLE_INTERVAL_MICROS));
    }

    public int getLimiter(){
        FineMap conf = getConf();
        // localConf must hold LIMITER, since its value is unboxed as the fallback before the
        // shared value is checked.
        return INT_CONVERTOR.convert(conf.get(LIMITER), localConf.get(LIMITER).intValue());
    }

    /**
     * Each setter writes the shared map and then localConf under the same key.
     */
    public void setNextFreeTicketMicros(long nextFreeTicketMicros){
        FineMap conf = getConf();
        conf.put(NEXT_FREE_TICKET_MICROS, nextFreeTicketMicros);
        localConf.put(NEXT_FREE_TICKET_MICROS, nextFreeTicketMicros);
    }

    private void setStableIntervalMicros(long stableIntervalMicros){
        FineMap conf = getConf();
        conf.put(STABLE_INTERVAL_MICROS, stableIntervalMicros);
        localConf.put(STABLE_INTERVAL_MICROS, stableIntervalMicros);
    }

    private void setLimiter(long limiter){
        FineMap conf = getConf();
        conf.put(LIMITER, limiter);
        localConf.put(LIMITER, limiter);
    }

    private void setInit(long init){
        FineMap conf = getConf();
        conf.put(INIT, init);
        localConf.put(INIT, init);
    }




}
