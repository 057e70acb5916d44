package com.fr.collections.standalone;

import com.fr.collections.api.FinePermitExpirableSemaphore;

import io.netty.buffer.ByteBufUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Objects;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class StandalonePermitExpirebleSemaphore implements StandaloneObject, FinePermitExpirableSemaphore {

    /**
     * Sentinel expiry for permits that never expire; no nanoTime value is above it.
     */
    private final long nonExpirableTimeout = Long.MAX_VALUE;

    /**
     * 按照permitId的过期时间从小到大排序
     */
    private SortedSet<PermitWithLeaseTime> expirablePermitSet = Collections.synchronizedSortedSet(new TreeSet<PermitWithLeaseTime>(new Comparator<PermitWithLeaseTime>() {
        @Override
        public int compare(PermitWithLeaseTime o1, PermitWithLeaseTime o2) {
            int result = Long.compare(o1.getLeaseTime(), o2.getLeaseTime());
            // 过期时间相同时按permitId区分，避免被当作重复元素
            return result != 0 ? result : o1.getPermitId().compareTo(o2.getPermitId());
        }
    }));

    /**
     * Count of free permits; expired leases are returned to it lazily when the set is scanned.
     */
    private AtomicInteger status;

    public StandalonePermitExpirebleSemaphore(int permits) {
        status = new AtomicInteger(permits);
    }

    /**
     * Acquires a permit from this semaphore, blocking until one is
     * available.
     *
     * <p>If a permit is acquired then the default lease period, negative one,
     * starts.
     * The permit must be released using {@link #release(String)} method.
     *
     * @return permit id
     * @throws InterruptedException if the current thread is interrupted
     */
    @Override
    public synchronized String acquire() throws InterruptedException {
        return acquire(1, -1, TimeUnit.MILLISECONDS);
    }

    /**
     * Acquires a permit from this semaphore and lease it during specified time interval,
     * blocking until one is available.
     *
     * <p>The permit must be released using {@link #release(String)} method.
     *
     * @param leaseTime permit lease time
     * @param unit      the time unit of the {@code leaseTime} argument
     * @return permit id
     * @throws InterruptedException if the current thread is interrupted
     */
    @Override
    public synchronized String acquire(long leaseTime, TimeUnit unit) throws InterruptedException {
        return acquire(1, leaseTime, unit);
    }

    /**
     * Acquires a permit from this semaphore, if one is available without
     * waiting.
     *
     * <p>If a permit is acquired then the default lease period, negative one,
     * starts.
     * The permit must be released using {@link #release(String)} method.
     *
     * @return permit id
     */
    @Override
    public synchronized String tryAcquire() {
        String permitId = tryAcquire(1, -1, TimeUnit.MILLISECONDS);
        // A result starting with ":" is the soonest expiry hint from the inner tryAcquire, not a
        // permit, so it maps to null.
        if (permitId != null && permitId.startsWith(":")) {
            return null;
        }
        return permitId;
    }

    /**
     * Acquires a permit from this semaphore, waiting up to the given time
     * for one to become available.
     *
     * <p>If a permit is acquired then the default lease period, negative one,
     * starts.
     * The permit must be released using {@link #release(String)} method.
     *
     * @param waitTime the maximum time to wait
     * @param unit     the time unit of the {@code waitTime} argument
     * @return permit id
     * @throws InterruptedException if the current thread is interrupted
     */
    @Override
    public synchronized String tryAcquire(long waitTime, TimeUnit unit) throws InterruptedException {
        return tryAcquire(1, waitTime, -1, unit);
    }

    /**
     * Tries to acquire a permit from this semaphore and lease it during specified time interval,
     * waiting up to the given time for one to become available.
     * <p>
     * The permit must be released using {@link #release(String)} method.
     *
     * @param waitTime  the maximum time to wait
     * @param leaseTime permit lease time.
     * @param unit      the time unit of the {@code waitTime} and {@code leaseTime} argument
     * @return permit id
     * @throws InterruptedException if the current thread is interrupted
     */
    @Override
    public synchronized String tryAcquire(long waitTime, long leaseTime, TimeUnit unit) throws InterruptedException {
        return tryAcquire(1, waitTime, leaseTime, unit);
    }

    /**
     * Tries to release a permit with specified id.
     *
     * @param permitId
     * @return {@code true} if a permit has been successfully released, {@code false} otherwise
     */
    @Override
    public synchronized boolean tryRelease(String permitId) {
        if (permitId == null) {
            throw new IllegalArgumentException("permitId can't be null");
        }
        boolean released = false;
        for (PermitWithLeaseTime permit : expirablePermitSet) {
            if (permit.getPermitId().equals(permitId)) {
                // Removing by object works because the comparator orders by lease time and then
                // id, matching the stored element.
                released = expirablePermitSet.remove(permit);
                break;
            }
        }

        // Unknown or already expired ids do not change the count.
        if (!released) {
            return false;
        }
        status.incrementAndGet();
        notifyAll();
        return true;
    }

    /**
     * Releases a permit with specified id.
     *
     * @param permitId
     */
    @Override
    public synchronized void release(String permitId) {
        tryRelease(permitId);
    }

    /**
     * Returns amount of available permits in this semaphore.
     *
     * @return number of available permits
     */
    @Override
    public synchronized int availablePermits() {
        // Expired leases are returned before the count is read.
        int expiredPermits = removeExpiredPermit(-1, System.nanoTime());
        return status.addAndGet(expiredPermits);
    }

    /**
     * Sets the capacity to the specified value.
     *
     * @param permits number of permits
     * @return always {@code true}
     */
    @Override
    public synchronized boolean trySetPermits(int permits) {
        // Only the free count is overwritten; leases already out are not adjusted.
        status.set(permits);
        notifyAll();
        return true;
    }

    /**
     * @param permits number of permits
     */
    @Override
    public synchronized void addPermits(int permits) {
        status.addAndGet(permits);
        notifyAll();
        return;
    }

    /**
     * Updates lease time for already acquired permit specified by permitId.
     *
     * @param permitId
     * @param leaseTime
     * @param unit
     * @return {@code true} if a permit with defined permitId exists and lease time successfully updated,
     * {@code false} otherwise
     */
    @Override
    public synchronized boolean updateLeaseTime(String permitId, long leaseTime, TimeUnit unit) {
        long newValue = calTimeout(leaseTime, unit);
        // Only checked when assertions are enabled; otherwise a null id fails in equals below.
        assert permitId != null;
        int expiredPermits = removeExpiredPermit(-1, System.nanoTime());
        status.addAndGet(expiredPermits);

        for (PermitWithLeaseTime permit : expirablePermitSet) {
            if (permitId.equals(permit.getPermitId())) {
                // 重新放入以保持排序
                expirablePermitSet.remove(permit);
                permit.setLeaseTime(newValue);
                expirablePermitSet.add(permit);
                notifyAll();
                return true;
            }
        }
        return false;
    }

    /**
     * 计算过期时间点(纳秒)，timeout为-1时永不过期
     */
    private long calTimeout(long timeout, TimeUnit unit) {
        if (timeout != -1) {
            // Gives an absolute nanoTime deadline, for example now plus 5 s gives now +
            // 5,000,000,000 ns.
            return System.nanoTime() + unit.toNanos(timeout);
        } else {
            return nonExpirableTimeout;
        }
    }

    private synchronized String tryAcquire(int permits, long leaseTime, TimeUnit unit) {
        long newValue = calTimeout(leaseTime, unit);

        if (permits < 0) {
            throw new IllegalArgumentException("Permits amount can't be negative");
        }
        //disLeased avoid freeSize plus num more
        int expiredPermits = removeExpiredPermit(permits, System.nanoTime());
        if (status.addAndGet(expiredPermits) >= permits) {
            status.addAndGet(-permits);

            PermitWithLeaseTime permit = new PermitWithLeaseTime(newValue);
            expirablePermitSet.add(permit);
            return permit.getPermitId();
        }

        if (!expirablePermitSet.isEmpty()) {
            PermitWithLeaseTime sooner = expirablePermitSet.first();
            if (sooner != null && sooner.getPermitId() != null) {
                if (sooner.getLeaseTime() != nonExpirableTimeout) {
                    // On failure, returns ":" followed by the soonest expiry; permits that never
                    // expire give null instead.
                    return ":" + sooner.getLeaseTime();
                }
            }
        }

        return null;
    }

    /**
     * Waits on the monitor, so releases can get in, until a release, the soonest lease expiry or
     * the end of waitTime; a zero wait still tries once.
     */
    private synchronized String tryAcquire(int permits, long waitTime, long leaseTime, TimeUnit unit) throws InterruptedException {
        long timeoutRemaining = unit.toNanos(waitTime);
        do {
            long timeInLock = System.nanoTime();
            String permitId = tryAcquire(permits, leaseTime, unit);
            if (permitId != null && !permitId.startsWith(":")) {
                return permitId;
            }
            TimeUnit.NANOSECONDS.timedWait(this, permitId == null ? timeoutRemaining
                    : Math.min(timeoutRemaining, Long.parseLong(permitId.substring(1)) - timeInLock));
            timeoutRemaining -= (System.nanoTime() - timeInLock);
        } while (timeoutRemaining > 0);
        return null;
    }

    /**
     * Waits on the monitor until a release or the soonest lease expiry lets it take a permit.
     */
    private synchronized String acquire(int permits, long leaseTime, TimeUnit unit) throws InterruptedException {
        String permitId;
        do {
            permitId = tryAcquire(permits, leaseTime, unit);
            if (permitId == null) {
                wait();
            } else if (permitId.startsWith(":")) {
                TimeUnit.NANOSECONDS.timedWait(this, Long.parseLong(permitId.substring(1)) - System.nanoTime());
            }
        } while (permitId == null || permitId.startsWith(":"));
        return permitId;
    }


    private synchronized int removeExpiredPermit(int permits, long timeoutDate) {
        //if permits amount is limited
        int permitsLeased = 0;
        Iterator<PermitWithLeaseTime> iterator = expirablePermitSet.iterator();
        while (iterator.hasNext()) {
            PermitWithLeaseTime permit = iterator.next();
            // The set is sorted by expiry, but the loop still scans every entry.
            if (!(permit.isExpired(timeoutDate))) {
                continue;
            }
            iterator.remove();
            permitsLeased++;
            // -1 means reclaim every expired lease.
            if (permits != -1 && permitsLeased >= permits) {
                break;
            }
        }
        return permitsLeased;
    }

    private class PermitWithLeaseTime {
        private String permitId;
        private long timeoutDate;

        public PermitWithLeaseTime(long timeoutDate) {
            this.timeoutDate = timeoutDate;
            init();
        }

        private void init() {
            permitId = generateId();
        }

        public String getPermitId() {
            return permitId;
        }

        public long getLeaseTime() {
            return timeoutDate;
        }

        public void setLeaseTime(long leaseTime) {
            this.timeoutDate = leaseTime;
        }

        private String generateId() {
            byte[] id = new byte[16];
            ThreadLocalRandom.current().nextBytes(id);
            // The id is 16 random bytes as 32 hex characters; the ":" prefix can never occur in
            // it.
            return ByteBufUtil.hexDump(id);
        }

        private boolean isExpired(long currTime) {
            // Strictly before, so a deadline equal to the current time is not yet expired.
            return timeoutDate < currTime;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            PermitWithLeaseTime that = (PermitWithLeaseTime) o;
            return timeoutDate == that.timeoutDate &&
                    Objects.equals(permitId, that.permitId);
        }

        @Override
        public int hashCode() {
            return Objects.hash(permitId, timeoutDate);
        }

    }
}
