/*
 * Limits how often a token can be taken. setLimiter or resetLimiter must run first: it fills the
 * bucket with limitNum tokens and fixes the refill interval, and until then tryAcquire, acquire
 * and resetTokenNumber throw. tryAcquire takes a token from the bucket, or refills it once the
 * stopwatch is past nextFreeTicketMicros and asks the ticket issuer for the next refill time.
 * acquire repeats reserve, which wraps tryAcquire, and sleeps outside the monitor between tries.
 * All mutable state is guarded by this object's monitor.
 */
package com.fr.collections.standalone;

import com.fr.collections.api.FineTokenLimiter;
import com.fr.collections.api.FineTokenLimiterConfig;
import com.fr.collections.api.SleepingStopwatch;
import com.fr.collections.api.TicketIssuer;
import com.fr.collections.base.TokenLimiterConfigBuilder;
import com.fr.stable.StringUtils;

import java.util.concurrent.TimeUnit;

/**
 * 单机 {@link FineTokenLimiter} 实现
 * A bucket of limitNum tokens, refilled to full once per interval; a token taken from an empty
 * bucket waits for the next refill.
 */
public class StandaloneTokenLimiter implements FineTokenLimiter, StandaloneObject {

    private final String name;

    private SleepingStopwatch stopwatch;

    private TicketIssuer ticketIssuer;

    /**
     * Bucket size, the token count each refill restores.
     */
    private int limiter;

    /**
     * Tokens left before the next refill; tryAcquire takes from here first.
     */
    private int remainToken;

    /**
     * 补充令牌的间隔，微秒
     */
    private long stableIntervalMicros;

    /**
     * Stopwatch time in microseconds after which the bucket counts as refilled.
     */
    private long nextFreeTicketMicros;

    private boolean init;

    public StandaloneTokenLimiter(String name) {
        this(name, null);
    }

    public StandaloneTokenLimiter(String name, FineTokenLimiterConfig config) {
        this.name = name;
        if (config == null) {
            config = new TokenLimiterConfigBuilder().build();
        }
        this.stopwatch = config.getSleepingStopwatch();
        this.ticketIssuer = config.getTicketIssuer();
    }

    @Override
    public double acquire() {
        long microsToWait = 0;
        long wait;
        // Waits again whenever other callers took the refilled tokens first.
        while (true) {
            synchronized (this) {
                checkInit();
                wait = reserve();
            }
            if (wait <= 0) {
                break;
            }
            // Sleeps without holding the monitor, so other callers and setters are not blocked.
            // For example, with the bucket empty and the refill 300000 micros away, it sleeps
            // 300000 and tries again; if that try succeeds, acquire returns 0.3.
            stopwatch.sleepMicrosUninterruptibly(wait);
            microsToWait += wait;
        }
        // Converts the summed sleep from microseconds to seconds.
        return 1.0 * microsToWait / TimeUnit.SECONDS.toMicros(1L);
    }

    @Override
    public synchronized boolean tryAcquire() {
        checkInit();
        if (remainToken > 0) {
            remainToken--;
            return true;
        }
        long nowMicros = stopwatch.readMicros();
        // The check is strict, so at exactly nextFreeTicketMicros no refill happens; this is why
        // reserve returns at least 1.
        if (nowMicros > nextFreeTicketMicros) {
            // 已过下一次补充时间，桶已补满，本次取走一个
            remainToken = limiter - 1;
            nextFreeTicketMicros = ticketIssuer.getNextFreeTicketMicros(stopwatch, nextFreeTicketMicros, stableIntervalMicros);
            return true;
        }
        return false;
    }

    @Override
    public void setLimiter(int limitNum, long timeToLive, TimeUnit timeUnit) {
        doSetLimiter(limitNum, timeToLive, timeUnit, false);
    }

    @Override
    public void resetLimiter(int limitNum, long timeToLive, TimeUnit timeUnit) {
        doSetLimiter(limitNum, timeToLive, timeUnit, true);
    }

    @Override
    public synchronized void resetTokenNumber(int limitNum) {
        checkInit();
        // Changes the bucket size and fills the bucket at once, without moving the next refill
        // time.
        this.limiter = limitNum;
        this.remainToken = limitNum;
    }

    @Override
    public synchronized boolean isInit() {
        return init;
    }

    private synchronized void doSetLimiter(int limitNum, long timeToLive, TimeUnit timeUnit, boolean isReset) {
        // A null unit means seconds.
        timeUnit = timeUnit == null ? TimeUnit.SECONDS : timeUnit;
        if (limitNum <= 0 || timeToLive <= 0) {
            throw new IllegalArgumentException(StringUtils.messageFormat(" {} FineTokenLimiter  limiter {}  timeout {} ", name, limitNum, timeToLive));
        }
        // setLimiter changes nothing once the limiter is initialized. resetLimiter always replaces
        // the size and the interval, restarts the refill time from now and fills the bucket.
        if (isReset || !init) {
            // For example, timeToLive 2 with SECONDS gives an interval of 2000000 micros.
            this.stableIntervalMicros = TimeUnit.MICROSECONDS.convert(timeToLive, timeUnit);
            this.nextFreeTicketMicros = ticketIssuer.getNextFreeTicketMicros(stopwatch, stopwatch.readMicros(), stableIntervalMicros);
            this.limiter = limitNum;
            this.remainToken = limitNum;
            this.init = true;
        }
    }

    /**
     * @return 需要等待的时间，微秒
     */
    private long reserve() {
        // Runs under the monitor that acquire holds, and tryAcquire re-enters it. So the attempt
        // and the wait computed from nextFreeTicketMicros see the same state.
        if (tryAcquire()) {
            return 0;
        }
        // at least 1 even when the refill time is reached, so the caller sleeps and tries again
        return Math.max(nextFreeTicketMicros - stopwatch.readMicros(), 1);
    }

    private void checkInit() {
        if (!init) {
            throw new RuntimeException(StringUtils.messageFormat("not init TokenLimiter {} ", name));
        }
    }
}
