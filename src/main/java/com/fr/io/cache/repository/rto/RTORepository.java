/*
 * Keeps a cache-backed repository usable while its sub repository is unreachable. Each call goes
 * to NORMAL while isHealthy is set. A ConnectionException clears the flag, and the same call is
 * then served by FULL, which works on the shared resource cache. Write-type calls made while
 * offline are also queued in records, keyed by path. A single scheduler thread probes the sub
 * every three seconds, restores the flag, wakes caching tasks waiting on lock and replays the
 * queued records in order. At construction, fork-join tasks walk each cacheable path of the sub
 * and copy its files into the cache.
 */
package com.fr.io.cache.repository.rto;

import com.fr.concurrent.FineExecutors;
import com.fr.concurrent.NamedThreadFactory;
import com.fr.io.base.ResourcePaths;
import com.fr.io.base.exception.ConnectionException;
import com.fr.io.cache.ehcache.element.ResourceElement;
import com.fr.io.cache.repository.EhCacheRepository;
import com.fr.io.cache.repository.IntegralEhCacheRepository;
import com.fr.io.repository.FineFileEntry;
import com.fr.io.repository.ResourceRepository;
import com.fr.io.repository.base.BaseResourceRepository;
import com.fr.io.utils.ResourceIOUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.Filter;
import com.fr.stable.StableUtils;
import com.fr.third.net.sf.ehcache.Ehcache;
import com.fr.workspace.resource.ResourceIOException;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executors;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.RecursiveAction;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Offline tolerant cache repository
 * it means when sub repository go down, all read actions will execute on cache.
 * the write actions will be recorded rather than execute on sub.
 * when sub repository recovery, all record actions will be refresh on sub
 *
 * @see IntegralEhCacheRepository
 * @see EhCacheRepository
 * @see Record
 * @see Ehcache
 */
public class RTORepository extends BaseResourceRepository {

    private static final String SEPARATOR = "/";

    /**
     * Fallback for every call once the sub is offline. It is built over the Ehcache instance taken
     * from NORMAL, which the caching tasks below also fill.
     */
    private final IntegralEhCacheRepository FULL;

    /**
     * Primary target while healthy. A ConnectionException thrown from it is what flips the
     * repository offline.
     */
    private final EhCacheRepository NORMAL;

    /**
     * Sub repository behind NORMAL. The caching tasks read it directly, and queued records are
     * replayed onto it.
     */
    private final ResourceRepository SUB;

    private final Ehcache RESOURCE_CACHE;

    /**
     * Scheduled executor that periodically checks the sub repository status.
     */
    private final ScheduledExecutorService CHECK_EXECUTOR = Executors.newSingleThreadScheduledExecutor(
            new NamedThreadFactory("RTO_CHECK_THREAD"));

    /**
     * ForkJoin Cache Caching Pool, working up while caching resources, and refresh cache action
     */
    private final ForkJoinPool CACHING_POOL = FineExecutors.newForkJoinPool("RTO_CACHE_THREAD");

    /**
     * recorded actions when the sub repository break down
     */
    private final Map<String, Record> records = new LinkedHashMap<>(1000, 0.75F, false);

    /**
     * check sub repository health status
     */
    private volatile boolean isHealthy = true;

    /**
     * Caching tasks wait on this monitor while offline, and setHealthy(true) calls notifyAll on
     * it. Each caching task also holds it while listing or reading the sub, so those steps run one
     * at a time.
     */
    private final Object lock = new Object();

    /**
     * Takes the sub, cache and work root from the given repository, then init starts background
     * caching and the health check, so the instance is active as soon as construction returns.
     */
    public RTORepository(String workRootName, EhCacheRepository repository) {
        super(workRootName, repository.getWorkRoot());
        this.NORMAL = repository;
        this.SUB = repository.getSub();
        this.RESOURCE_CACHE = repository.getResourceCache();
        this.FULL = new IntegralEhCacheRepository(workRootName, repository.getWorkRoot(), this.RESOURCE_CACHE);
        this.init();
    }

    private void init() {
        //init record item
        Record.setCache(RESOURCE_CACHE);
        // Record keeps these in static fields, so every Record replays onto this instance's sub
        // and cache; another RTORepository constructed later would overwrite them.
        Record.setSub(SUB);

        //cache resources silently, when the RTORepository init
        FineLoggerFactory.getLogger().info("[Resource] All resources will be cached silently.");
        for (String cacheablePath : ResourcePaths.getCacheablePaths()) {
            // Each cacheable path becomes one root task flagged as a directory. execute returns at
            // once, so the walk runs in the background while the constructor finishes.
            CACHING_POOL.execute(new CacheAction(SUB, StableUtils.pathJoin(SUB.getWorkRoot(), cacheablePath), true));
        }

        //schedule to check sub repository status
        CHECK_EXECUTOR.scheduleAtFixedRate(new CheckSubStatus(), 3, 3, TimeUnit.SECONDS);
    }

    @Override
    public String getSeparator() {
        return SEPARATOR;
    }

    @Override
    public FineFileEntry getEntry(String relPath) {
        // Every read method below follows the same pattern. When healthy, NORMAL is tried; a
        // ConnectionException marks the repository offline and falls through, so this same call is
        // answered from FULL instead of failing. When unhealthy, NORMAL is not tried again until
        // the check thread restores the flag.
        try {
            if (isHealthy) {
                return NORMAL.getEntry(relPath);
            }
        } catch (ConnectionException e) {
            setHealthy(false);
            FineLoggerFactory.getLogger().warn(e.getMessage(), e);
        }
        return FULL.getEntry(relPath);
    }

    @Override
    public FineFileEntry[] listEntry(String relPath) {
        try {
            if (isHealthy) {
                return NORMAL.listEntry(relPath);
            }
        } catch (ConnectionException e) {
            setHealthy(false);
            FineLoggerFactory.getLogger().warn(e.getMessage(), e);
        }
        return FULL.listEntry(relPath);
    }

    @Override
    public URL getResource(String relPath) {
        try {
            if (isHealthy) {
                return NORMAL.getResource(relPath);
            }
        } catch (ConnectionException e) {
            setHealthy(false);
            FineLoggerFactory.getLogger().warn(e.getMessage(), e);
        }
        return FULL.getResource(relPath);
    }

    @Override
    public InputStream read(String relPath) throws ResourceIOException {
        try {
            if (isHealthy) {
                return NORMAL.read(relPath);
            }
        } catch (ConnectionException e) {
            setHealthy(false);
            FineLoggerFactory.getLogger().warn(e.getMessage(), e);
        }
        return FULL.read(relPath);
    }

    @Override
    public void write(String relPath, byte[] data) {
        // Offline writes land in the cache through FULL and are queued as WRITE. Replay reads the
        // bytes back from the cache by path, so it sends whatever is cached for that path at
        // replay time.
        try {
            if (isHealthy) {
                NORMAL.write(relPath, data);
                return;
            }
        } catch (ConnectionException e) {
            setHealthy(false);
            FineLoggerFactory.getLogger().warn(e.getMessage(), e);

        }
        FULL.write(relPath, data);
        record(relPath, Record.of(relPath, Record.OP.WRITE));
    }

    @Override
    public boolean createFile(String relPath) {
        try {
            if (isHealthy) {
                return NORMAL.createFile(relPath);
            }
        } catch (ConnectionException e) {
            setHealthy(false);
            FineLoggerFactory.getLogger().warn(e.getMessage(), e);

        }
        // Queued as NEWFILE, which replay turns into a write of null data rather than a file
        // creation.
        boolean result = FULL.createFile(relPath);
        record(relPath, Record.of(relPath, Record.OP.NEWFILE));

        return result;
    }

    @Override
    public boolean createDirectory(String relPath) {
        try {
            if (isHealthy) {
                return NORMAL.createDirectory(relPath);
            }
        } catch (ConnectionException e) {
            setHealthy(false);
            FineLoggerFactory.getLogger().warn(e.getMessage(), e);

        }
        boolean result = FULL.createDirectory(relPath);
        record(relPath, Record.of(relPath, Record.OP.MKDIR));

        return result;
    }

    @Override
    public boolean delete(String relPath) {
        try {
            if (isHealthy) {
                return NORMAL.delete(relPath);
            }
        } catch (ConnectionException e) {
            setHealthy(false);
            FineLoggerFactory.getLogger().warn(e.getMessage(), e);

        }
        // The DELETE record replaces any earlier queued operation on the same path. For example,
        // an offline write of a followed by a delete of a leaves only a DELETE for a.
        boolean result = FULL.delete(relPath);
        record(relPath, Record.of(relPath, Record.OP.DELETE));

        return result;
    }

    @Override
    public boolean exist(String relPath) {
        try {
            if (isHealthy) {
                return NORMAL.exist(relPath);
            }
        } catch (ConnectionException e) {
            setHealthy(false);
            FineLoggerFactory.getLogger().warn(e.getMessage(), e);

        }
        return FULL.exist(relPath);
    }

    @Override
    public String[] list(String relPath, Filter<String> filter) {
        try {
            if (isHealthy) {
                return NORMAL.list(relPath, filter);
            }
        } catch (ConnectionException e) {
            setHealthy(false);
            FineLoggerFactory.getLogger().warn(e.getMessage(), e);

        }
        return FULL.list(relPath, filter);
    }

    @Override
    public boolean isDirectory(String relPath) {
        try {
            if (isHealthy) {
                return NORMAL.isDirectory(relPath);
            }
        } catch (ConnectionException e) {
            setHealthy(false);
            FineLoggerFactory.getLogger().warn(e.getMessage(), e);

        }
        return FULL.isDirectory(relPath);
    }

    @Override
    public long lastModified(String relPath) {
        try {
            if (isHealthy) {
                return NORMAL.lastModified(relPath);
            }
        } catch (ConnectionException e) {
            setHealthy(false);
            FineLoggerFactory.getLogger().warn(e.getMessage(), e);

        }
        return FULL.lastModified(relPath);
    }

    @Override
    public long length(String path) {
        try {
            if (isHealthy) {
                return NORMAL.length(path);
            }
        } catch (ConnectionException e) {
            setHealthy(false);
            FineLoggerFactory.getLogger().warn(e.getMessage(), e);

        }
        return FULL.length(path);
    }

    @Override
    public void shutDown() {
        try {
            // The pools are stopped before Record's statics are nulled below. shutdownNow
            // interrupts running tasks, and a task blocked in lock.wait gets an
            // InterruptedException, which its generic catch logs.
            CACHING_POOL.shutdownNow();
            CHECK_EXECUTOR.shutdownNow();
            NORMAL.shutDown();
            FULL.shutDown();
            // Operations queued while offline and not yet replayed are dropped here and never
            // reach the sub.
            records.clear();
            Record.setSub(null);
            Record.setCache(null);
            FineLoggerFactory.getLogger().info("[Resource] {} stopped.", getRepoName());
        } catch (Exception e) {
            FineLoggerFactory.getLogger().warn(e.getMessage(), e);
        }
    }

    @Override
    public String getIdentity() {
        return "RTO";
    }

    /**
     * records is a plain LinkedHashMap written by caller threads and iterated by the check thread,
     * both while holding its monitor.
     */
    private void record(String relPath, Record record) {
        // Removing before putting moves the path to the end of the insertion order, so each path
        // keeps only its latest operation and replays after everything recorded before it.
        // Example: write a, delete b, write a gives the order b DELETE, then a WRITE.
        synchronized (records) {
            records.remove(relPath);
            records.put(relPath, record);
        }
    }

    private boolean isHealthy() {
        return isHealthy;
    }

    /**
     * Flipping to true also wakes the caching tasks that waited while offline. Both log lines are
     * written on every call, even when the state does not change.
     */
    private void setHealthy(boolean healthy) {
        try {
            if (healthy) {
                //sub repository recovery, wake up !
                FineLoggerFactory.getLogger().info("[Resource] {} comes back online finally.",
                        SUB.getRepoName());
                if (!isHealthy) {
                    isHealthy = true;
                    // notifyAll needs the monitor held. Tasks waiting on lock then resume their
                    // listing or reading.
                    synchronized (lock) {
                        lock.notifyAll();
                    }
                }
            } else {
                // ohh, sleep ~ zZZ
                FineLoggerFactory.getLogger().error("[Resource] {} is offline, please recovery as soon as possible.",
                        SUB.getRepoName());
                if (isHealthy) {
                    isHealthy = false;
                }
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * Sequential form of the caching walk: it recurses through the same paths as CacheAction on
     * the calling thread instead of forking subtasks.
     */
    private class ResourceCacheTask implements Runnable {

        @Override
        public void run() {
            FineLoggerFactory.getLogger().info("[Resource] All resources would be cached in background...");

            this.cacheResources();
        }

        @SuppressWarnings("all")
        private void cacheResources() {
            if (FineLoggerFactory.getLogger().isDebugEnabled()) {
                FineLoggerFactory.getLogger().debug("[Resource] Start adding resources to cache.");
            }

            String workRoot = SUB.getWorkRoot();
            for (String cacheablePath : ResourcePaths.getCacheablePaths()) {
                this.addResourceToCache(SUB, StableUtils.pathJoin(workRoot, cacheablePath), true);

            }
            if (FineLoggerFactory.getLogger().isDebugEnabled()) {
                FineLoggerFactory.getLogger().debug("[Resource] All resources are added to cache.");
            }
        }

        @SuppressWarnings("all")
        private void addResourceToCache(ResourceRepository sub, String path, boolean isDirectory) {
            try {
                // The monitor is held across the whole recursive subtree. Java monitors are
                // reentrant, so nested calls enter it again without blocking.
                synchronized (lock) {
                    if (!isHealthy()) {
                        FineLoggerFactory.getLogger().info("[Resource] Oops.....");
                        lock.wait();
                        FineLoggerFactory.getLogger().info("[Resource] Continue cache resource.");
                    }
                    if (isDirectory) {

                        String[] servlets = sub.list(path);
                        if (!ArrayUtils.isEmpty(servlets)) {
                            for (String fileName : servlets) {
                                String filePath = StableUtils.pathJoin(path, fileName);
                                addResourceToCache(sub, filePath, sub.isDirectory(filePath));
                            }
                        }
                    } else {
                        InputStream inputStream = sub.read(path);
                        RESOURCE_CACHE.putQuiet(ResourceElement.create(path, inputStream));
                        ResourceIOUtils.close(inputStream);
                    }
                }
            } catch (ConnectionException e) {
                setHealthy(false);
                FineLoggerFactory.getLogger().warn(e.getMessage(), e);
            } catch (IllegalStateException e) {
                FineLoggerFactory.getLogger().warn(e.getMessage(), e);
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
    }

    /**
     * Each scheduled run probes the sub by fetching the work root entry through NORMAL and updates
     * the health flag from the result. When online, it then replays queued operations oldest
     * first.
     */
    private class CheckSubStatus implements Runnable {

        @SuppressWarnings("all")
        @Override
        public void run() {
            try {
                NORMAL.getEntry(NORMAL.getWorkRoot());
                if (!isHealthy()) {
                    setHealthy(true);
                }
            } catch (ConnectionException e) {
                setHealthy(false);
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
                return;
            }

            if (isHealthy() && !records.isEmpty()) {
                if (FineLoggerFactory.getLogger().isDebugEnabled()) {
                    FineLoggerFactory.getLogger().debug("[Resource] Recovery recorded operations now...");
                }
                // Holding records' monitor makes record() in caller threads wait until the replay
                // pass ends.
                synchronized (records) {
                    Iterator<Record> iterator = records.values().iterator();
                    while (iterator.hasNext()) {
                        try {
                            iterator.next().recovery();
                        } catch (ConnectionException e) {
                            // Other exceptions from recovery are logged below and likewise leave
                            // the rest for the next check.
                            setHealthy(false);
                            FineLoggerFactory.getLogger().error("[Resource] Recovery failed!" +
                                    " the REST recorded operations would be recovered next time.");
                            // Stopping at the first failure keeps the order, so no later record is
                            // replayed before an earlier one succeeds.
                            break;
                        } catch (Exception e) {
                            FineLoggerFactory.getLogger().error(e.getMessage(), e);
                            break;
                        }
                        // A record is removed only after recovery returns. A failed record
                        // therefore stays at the head and is retried on the next run, three
                        // seconds later.
                        iterator.remove();
                    }
                }
                if (FineLoggerFactory.getLogger().isDebugEnabled()) {
                    FineLoggerFactory.getLogger().debug("[Resource] Recovery recorded operations completed!");
                }
            }
        }
    }

    /**
     * Fork-join task that copies one path from the sub into the cache. For a directory it forks
     * one child per listed name, taking each child's directory flag from the sub; for a file it
     * reads the content and puts it into the cache.
     */
    private class CacheAction extends RecursiveAction {

        private static final long serialVersionUID = -1090955713710876901L;

        private final ResourceRepository SUB_REPO;

        private final String PATH;

        private final boolean IS_DIR;

        public CacheAction(ResourceRepository sub, String path, boolean isDirectory) {
            this.SUB_REPO = sub;
            this.PATH = path;
            this.IS_DIR = isDirectory;
        }

        @Override
        protected void compute() {
            try {
                List<CacheAction> forks = new ArrayList<>();
                // While offline, the task waits on lock once, until setHealthy(true) notifies it.
                synchronized (lock) {
                    if (!isHealthy()) {
                        FineLoggerFactory.getLogger().info("[Resource] Oops.....");
                        lock.wait();
                        FineLoggerFactory.getLogger().info("[Resource] Continue cache resource.");
                    }
                    if (IS_DIR) {
                        String[] servlets = SUB_REPO.list(PATH);
                        if (!ArrayUtils.isEmpty(servlets)) {
                            for (String fileName : servlets) {
                                String filePath = StableUtils.pathJoin(PATH, fileName);
                                CacheAction action = new CacheAction(SUB_REPO, filePath, SUB_REPO.isDirectory(filePath));
                                forks.add(action);
                                // Children are forked inside the lock but joined after it is
                                // released. Each child needs the same monitor, so joining while
                                // holding it could leave a worker waiting on children that cannot
                                // enter.
                                action.fork();
                            }
                        }
                    } else {
                        InputStream inputStream = SUB_REPO.read(PATH);
                        // putQuiet stores the element without notifying Ehcache listeners or
                        // updating statistics. The stream is closed after the element is created
                        // from it.
                        RESOURCE_CACHE.putQuiet(ResourceElement.create(PATH, inputStream));
                        ResourceIOUtils.close(inputStream);
                    }
                }
                if (!forks.isEmpty()) {
                    for (CacheAction action : forks) {
                        action.join();
                    }
                }

            } catch (ConnectionException e) {
                setHealthy(false);
                FineLoggerFactory.getLogger().warn(e.getMessage(), e);
            } catch (CancellationException e) {
                FineLoggerFactory.getLogger().info("[Resource] Active cache is cancelled.");
                FineLoggerFactory.getLogger().warn(e.getMessage(), e);
            } catch (IllegalStateException e) {
                FineLoggerFactory.getLogger().warn(e.getMessage(), e);
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
    }
}
