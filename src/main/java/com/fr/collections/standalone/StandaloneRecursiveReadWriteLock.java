/*
 * Keeps every hold in one static map keyed by normalized path, so all instances in the JVM with
 * the same name share state. A single static monitor guards that map, and every lock operation
 * synchronizes and waits on it. Acquiring scans all held paths for ones related to the requested
 * path and checks their holders. Releasing lowers the counts, drops empty entries and wakes all
 * waiters so each one checks again. promoteLock gives up the caller's read holds on this path
 * before blocking for the write lock.
 */
package com.fr.collections.standalone;

import com.fr.collections.api.FineRecursiveReadWriteLock;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

/**
 * 单机 {@link FineRecursiveReadWriteLock} 实现
 * Locks on a path such as "/a/b": a read lock is shared, a write lock is exclusive, and a lock on
 * a path also conflicts with the locks other threads hold on its ancestors and descendants, so a
 * write lock on "/a" keeps every thread but its holder out of "/a/b". Both are reentrant.
 */
public class StandaloneRecursiveReadWriteLock implements FineRecursiveReadWriteLock, StandaloneObject {

    /**
     * 所有路径的持有情况，由 MONITOR 保护
     */
    private static final Map<String, PathHolds> HOLDS = new HashMap<String, PathHolds>();

    /**
     * One monitor for all paths, so any release also wakes waiters on unrelated paths; each of
     * them simply tries again.
     */
    private static final Object MONITOR = new Object();

    private final String path;

    private final Lock readLock = new PathLock(false);

    private final Lock writeLock = new PathLock(true);

    public StandaloneRecursiveReadWriteLock(String name) {
        this.path = normalize(name);
    }

    @Override
    public Lock readLock() {
        return readLock;
    }

    @Override
    public Lock writeLock() {
        return writeLock;
    }

    /**
     * 读锁升级为写锁：已持有写锁时直接返回；否则放开本线程在该路径上的读锁，再等待写锁
     */
    @Override
    public Lock promoteLock() {
        Thread current = Thread.currentThread();
        synchronized (MONITOR) {
            PathHolds holds = HOLDS.get(path);
            // The thread is already the writer: the lock is returned as is, without raising the
            // write count, so no extra unlock is needed.
            if (holds != null && holds.writer == current) {
                return writeLock;
            }
            // Drops every reentrant read hold the thread has on this path at once; its holds on
            // other paths are kept.
            if (holds != null && holds.readers.remove(current) != null) {
                cleanIfFree(path, holds);
                MONITOR.notifyAll();
            }
        }
        // The read hold is already gone when this blocks, so another thread may take the path
        // before this one does.
        writeLock.lock();
        return writeLock;
    }

    private static String normalize(String name) {
        // null maps to the root; a missing leading separator is added and trailing ones are
        // trimmed, but a lone separator is kept as the root.
        String p = name == null ? PATH_SEPARATOR : name;
        if (!p.startsWith(PATH_SEPARATOR)) {
            p = PATH_SEPARATOR + p;
        }
        while (p.length() > 1 && p.endsWith(PATH_SEPARATOR)) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }

    /**
     * 两个路径相同或一个是另一个的祖先
     */
    private static boolean related(String a, String b) {
        return a.equals(b) || isAncestor(a, b) || isAncestor(b, a);
    }

    private static boolean isAncestor(String ancestor, String path) {
        if (PATH_SEPARATOR.equals(ancestor)) {
            // The root is an ancestor of every path except itself.
            return !PATH_SEPARATOR.equals(path);
        }
        // Appending the separator keeps a sibling that only shares a prefix, such as ab next to a,
        // from counting as a descendant.
        return path.startsWith(ancestor + PATH_SEPARATOR);
    }

    private static boolean canAcquire(String path, boolean write, Thread current) {
        // Checks every held path, so the cost grows with the number of held paths.
        for (Map.Entry<String, PathHolds> entry : HOLDS.entrySet()) {
            if (!related(path, entry.getKey())) {
                continue;
            }
            PathHolds holds = entry.getValue();
            // Another thread's write hold on the same path, an ancestor or a descendant blocks
            // both reads and writes; the caller's own write holds never block it.
            if (holds.writer != null && holds.writer != current) {
                return false;
            }
            // Readers block only writers, and only when they are other threads, so a thread that
            // reads a path may also take its write lock.
            if (write) {
                for (Thread reader : holds.readers.keySet()) {
                    if (reader != current) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private static void cleanIfFree(String path, PathHolds holds) {
        if (holds.writer == null && holds.readers.isEmpty()) {
            // Removing empty entries keeps the map, and so the scan, limited to paths that are
            // actually held.
            HOLDS.remove(path);
        }
    }

    /**
     * writeCount counts the reentrant write holds of writer; readers maps each reading thread to
     * its reentrant hold count.
     */
    private static class PathHolds {
        private Thread writer;
        private int writeCount;
        private final Map<Thread, Integer> readers = new HashMap<Thread, Integer>();
    }

    private class PathLock implements Lock {

        private final boolean write;

        PathLock(boolean write) {
            this.write = write;
        }

        private boolean tryAcquire(Thread current) {
            if (!canAcquire(path, write, current)) {
                return false;
            }
            PathHolds holds = HOLDS.get(path);
            if (holds == null) {
                holds = new PathHolds();
                HOLDS.put(path, holds);
            }
            if (write) {
                // On reentry the writer is set again to the same thread and the count grows by
                // one.
                holds.writer = current;
                holds.writeCount++;
            } else {
                Integer count = holds.readers.get(current);
                holds.readers.put(current, count == null ? 1 : count + 1);
            }
            return true;
        }

        @Override
        public void lock() {
            boolean interrupted = false;
            Thread current = Thread.currentThread();
            synchronized (MONITOR) {
                // Loops because notifyAll also wakes threads whose path is still blocked.
                while (!tryAcquire(current)) {
                    try {
                        MONITOR.wait();
                    } catch (InterruptedException e) {
                        // Interrupts are remembered, not acted on, and raised again once the lock
                        // is held.
                        interrupted = true;
                    }
                }
            }
            if (interrupted) {
                current.interrupt();
            }
        }

        @Override
        public void lockInterruptibly() throws InterruptedException {
            Thread current = Thread.currentThread();
            synchronized (MONITOR) {
                // An interrupt while waiting throws out of wait with nothing acquired.
                while (!tryAcquire(current)) {
                    MONITOR.wait();
                }
            }
        }

        @Override
        public boolean tryLock() {
            synchronized (MONITOR) {
                return tryAcquire(Thread.currentThread());
            }
        }

        @Override
        public boolean tryLock(long time, TimeUnit unit) throws InterruptedException {
            // A zero or negative time still makes one attempt before returning false.
            long deadline = System.nanoTime() + unit.toNanos(time);
            Thread current = Thread.currentThread();
            synchronized (MONITOR) {
                while (!tryAcquire(current)) {
                    long left = deadline - System.nanoTime();
                    if (left <= 0) {
                        return false;
                    }
                    // timedWait releases MONITOR while waiting; the loop checks again after each
                    // wake.
                    TimeUnit.NANOSECONDS.timedWait(MONITOR, left);
                }
                return true;
            }
        }

        @Override
        public void unlock() {
            Thread current = Thread.currentThread();
            synchronized (MONITOR) {
                PathHolds holds = HOLDS.get(path);
                if (write) {
                    // A thread that does not hold the write lock gets
                    // IllegalMonitorStateException, and nothing changes.
                    if (holds == null || holds.writer != current) {
                        throw new IllegalMonitorStateException("write lock of " + path + " not held by current thread");
                    }
                    // The writer stays set until its last reentrant hold is released.
                    if (--holds.writeCount == 0) {
                        holds.writer = null;
                    }
                } else {
                    Integer count = holds == null ? null : holds.readers.get(current);
                    if (count == null) {
                        throw new IllegalMonitorStateException("read lock of " + path + " not held by current thread");
                    }
                    if (count <= 1) {
                        holds.readers.remove(current);
                    } else {
                        holds.readers.put(current, count - 1);
                    }
                }
                cleanIfFree(path, holds);
                // Wakes every waiter on every path, since all of them wait on the same monitor.
                MONITOR.notifyAll();
            }
        }

        @Override
        public Condition newCondition() {
            throw new UnsupportedOperationException();
        }
    }
}
