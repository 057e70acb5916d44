/*
 * Keeps an in-memory tree of ResourceEntry nodes whose first level comes from ResourcePaths at
 * construction, each scanned by a ResourceStructure that is also kept as an observer. Lookups,
 * adds, refreshes and removals walk this tree by '/'-separated segments, with backslashes turned
 * into slashes for lookup and locking. Each segment prefix of a path owns a ReentrantReadWriteLock
 * in lockMap, and getLock bundles the locks of all prefixes into one ArchLock taken from the
 * shallowest level down. Readers take read locks on every prefix, while structural changes take
 * write locks on every prefix, so a change under "a/b" blocks readers and writers anywhere under
 * "a".
 */
package com.fr.io.base.arch;

import com.fr.concurrent.NamedThreadFactory;
import com.fr.io.base.ResourcePaths;
import com.fr.io.filter.IgnoredFileFilter;
import com.fr.io.monitor.ResourceAlterationObserver;
import com.fr.io.monitor.ResourceEntry;
import com.fr.io.repository.ResourceRepository;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.Filter;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.third.guava.base.Stopwatch;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.jetbrains.annotations.NotNull;

/**
 * 线程安全的基础资源集合实现类
 */
public abstract class BaseResourceArchitecture implements ResourceArchitectureProvider {

    /**
     * 上级WEB-INF路径
     */
    private static final String UPPER_WEB_INF_PATH = "../";
    /**
     * 路径排序对比器
     */
    private static final transient Comparator<ResourceEntry> ENTRY_COMPARATOR = (first, second) -> {
        // Orders entries by plain string comparison of their paths, which addChild uses to keep a
        // parent's children sorted; a null entry raises IllegalArgumentException instead of being
        // ordered.
        if (first != null && second != null) {
            return first.getPath().compareTo(second.getPath());
        }
        throw new IllegalArgumentException("Comparator should have non-null params.");
    };
    /**
     * 黑名单文件过滤器
     */
    private static final transient Filter<String> BLACKLIST_FILTER = new IgnoredFileFilter();
    /**
     * 根路径
     */
    private static final String ROOT_PATH = "";
    /**
     * 读取分段锁的实现方式
     */
    private final Map<String, ReadWriteLock> lockMap = new ConcurrentHashMap<>();
    /**
     * 根路径的锁
     */
    private final ReadWriteLock rootLock = new ReentrantReadWriteLock();
    /**
     * 该架构依赖的资源仓库
     */
    private final transient ResourceRepository dependency;
    /**
     * 初始化架构用的线程池
     */
    private transient ExecutorService initPool = Executors.newFixedThreadPool(
            ResourcePaths.getResourcePaths().length, new NamedThreadFactory("ResourceArchitecture-Initiation"));
    /**
     * 根节点
     */
    private final ResourceEntry root;
    /**
     * 第一级成员的Entry的Map，直接访问。
     */
    private final Map<String, ResourceEntry> childEntryMap = new ConcurrentHashMap<>();
    /**
     * 资源监听器
     */
    private final List<ResourceAlterationObserver> observers = new ArrayList<>();

    /**
     * 只读的空架构，大家都可以读一下，但是别想着操作
     */
    public static final ResourceArchitectureProvider EMPTY = new ResourceArchitectureProvider() {
        // Read-only placeholder: lookups give null or empty results, the state is 0, and add,
        // remove and destroy throw UnsupportedOperationException.
        @Override
        public ResourceRepository getDependency() {
            return null;
        }

        @Override
        public ResourceEntry getRoot() {
            // Each call builds a new detached root with no repository, so nothing set on one
            // returned root is seen by the next call.
            return new ResourceEntry(null, ROOT_PATH);
        }

        @Override
        public boolean refresh(String path) {
            return false;
        }

        @Override
        public void add(String path) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void remove(String path) {
            throw new UnsupportedOperationException();
        }

        @Override
        public ResourceEntry get(String path) {
            return null;
        }

        @Override
        public List<DiffElement> diff(ResourceArchitectureProvider other) {
            return new ArrayList<>();
        }

        @Override
        public ModificationMonitorProvider getMonitor() {
            return null;
        }

        @Override
        public Map<String, ResourceEntry> getLeafs() {
            // Returns null here, unlike diff, which returns an empty list.
            return null;
        }

        @Override
        public long getState() {
            return 0;
        }

        @Override
        public void destroy() {
            throw new UnsupportedOperationException();
        }
    };

    /**
     * ResourceArchitecture实现类构造
     *
     * @param dependency 该架构依赖的资源仓库
     */
    public BaseResourceArchitecture(ResourceRepository dependency) {
        // Delegates with strict set to false.
        this(dependency, false);
    }

    /**
     * ResourceArchitecture实现类构造
     *
     * @param dependency 该架构依赖的资源仓库
     * @param strict     干扰文件剔除模式，是否是严格模式
     */
    public BaseResourceArchitecture(ResourceRepository dependency, boolean strict) {
        this.dependency = dependency;
        // The root must exist before init runs, because initArch hangs every first-level entry
        // under it.
        this.root = new ResourceEntry(dependency, ROOT_PATH);
        this.root.setStrict(strict);
        init();
    }

    /**
     * 初始化步骤
     */
    private void init() {
        initArch();
    }

    /**
     * 初始化文件架构
     */
    private void initArch() {
        FineLoggerFactory.getLogger().info("ResourceArchitecture initializing...");
        Stopwatch archStopWatch = Stopwatch.createStarted();
        String[] paths = ResourcePaths.getResourcePaths();
        // 根节点的写锁
        Lock lock = getLock(ROOT_PATH, Mod.MOD_ARCH);
        try {
            // ROOT_PATH splits into one empty segment, so this is the write lock stored in lockMap
            // under the empty key, the same lock that getRoot and getLeafs read.
            lock.lock();
            // Each configured resource path becomes one child of root, and its structure's
            // initialize call is made and timed for one path after another.
            for (String path : paths) {
                // 每个都是根下的第一级目录。
                ResourceEntry entry = new ResourceEntry(this.dependency, this.root, path);

                ResourceStructure structure = new ResourceStructure(entry, BLACKLIST_FILTER);

                Stopwatch watch = Stopwatch.createStarted();
                // 架构树
                structure.initialize();
                FineLoggerFactory.getLogger().info("Structure of {} initialized. {}", path, watch.stop());

                // The structure is kept in observers, which subclasses reach through getObservers.
                observers.add(structure);
                // childEntryMap is keyed by the configured path string, which is what
                // single-segment lookups in getEntry match against.
                childEntryMap.put(path, entry);
            }
        } finally {
            lock.unlock();
        }
        // Root is marked as an existing directory so getAllLeafs descends into it; its children
        // then come from childEntryMap in that map's iteration order, which need not match
        // ENTRY_COMPARATOR order until addChild re-sorts them.
        this.root.setExists(true);
        this.root.setDirectory(true);
        // 根节点下放所有的第一级节点
        this.root.setChildren(childEntryMap.values().toArray(ResourceEntry.EMPTY_ENTRIES));

        FineLoggerFactory.getLogger().info("ResourceArchitecture initiated({}).", archStopWatch.stop());
    }

    /**
     * 获取根节点，会自动加读锁
     *
     * @return 根节点
     */
    @Override
    public ResourceEntry getRoot() {
        // Takes the read lock under the empty key, so it waits only while that key's write lock is
        // held, as during initArch; the root itself is returned, not a copy.
        Lock lock = getLock(ROOT_PATH, Mod.READ_LEAF);
        try {
            lock.lock();
            return this.root;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean refresh(String path) {
        if (path == null) {
            return false;
        }

        // Looked up before the write locks are taken, and getEntry releases its read locks on
        // return; holding them here would deadlock, because a ReentrantReadWriteLock read lock
        // cannot be upgraded to its write lock.
        ResourceEntry target = getEntry(path);

        if (target != null) {
            // Write locks are taken on every prefix of the normalized path; for a path x\y the
            // keys are "x" and then "x/y".
            Lock lock = getLock(path.replaceAll("\\\\", "/"), Mod.MOD_ARCH);
            try {
                lock.lock();
                FineLoggerFactory.getLogger().debug("Resource architecture refresh {}.", path);
                return target.refresh(path);
            } finally {
                lock.unlock();
            }
        }
        // An unknown path is not refreshed and gives false.
        return false;
    }

    @Override
    public void add(String path) {
        if (path == null) {
            return;
        }

        // An existing entry is refreshed in place instead of being added a second time.
        if (getEntry(path) != null) {
            refresh(path);
        } else {
            String parentPath = getParent(path);
            // 找到父级ResourceEntry
            ResourceEntry parent = parentPath == null ? this.root : getEntry(parentPath);
            // 万一该目录未创建
            if (parent == null) {
                // Missing ancestors are created by recursing on the parent first, so adding
                // "a/b/c" to a tree holding only "a" adds "a/b" and then "a/b/c".
                add(parentPath);
                parent = getEntry(parentPath);
            }

            // If the parent still cannot be resolved after the recursion, nothing is added and no
            // error is raised.
            if (parent != null) {
                Lock lock = getLock(path.replaceAll("\\\\", "/"), Mod.MOD_ARCH);
                try {
                    lock.lock();
                    addChild(parent, path);
                    FineLoggerFactory.getLogger().debug("Resource architecture add {}.", path);
                } finally {
                    lock.unlock();
                }
            }
        }
    }

    @Override
    public void remove(String path) {
        if (path == null) {
            return;
        }

        // A single segment path gets ROOT_PATH as parent, which resolves to the root; the entry is
        // dropped from the root's children and from childEntryMap.
        ResourceEntry parent = getEntry(getParent(path));
        // An unresolved parent makes remove do nothing, and a path that is not a child of the
        // parent leaves the children unchanged.
        if (parent != null) {
            Lock lock = getLock(path.replaceAll("\\\\", "/"), Mod.MOD_ARCH);
            try {
                lock.lock();
                FineLoggerFactory.getLogger().debug("Resource architecture remove {}.", path);
                removeChild(parent, path);
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * 获取路径下的资源项
     *
     * @param path 相对工程路径
     * @return 资源项
     */
    @Override
    public ResourceEntry get(String path) {
        return getEntry(path);
    }

    /**
     * 对比差异，获取于other不同（或other不带有）的叶子
     *
     * @param other 另一个文件architecture
     * @return 差异二进制文件集合
     */
    @Override
    public List<DiffElement> diff(ResourceArchitectureProvider other) {
        return DiffUtils.getDiffElements(this.getRoot(), other.getRoot());
    }

    @Override
    public ResourceRepository getDependency() {
        return dependency;
    }

    /**
     * 获取路径下的资源项
     *
     * @param path 相对工程路径
     * @return 资源项
     */
    private ResourceEntry getEntry(String path) {
        // A null path, an empty path and a path that splits into no segments all resolve to the
        // root.
        if (path == null) {
            return getRoot();
        }
        String pathRs = path.replaceAll("\\\\", "/");
        String[] routes = split(pathRs);

        if (StringUtils.isEmpty(pathRs) || ArrayUtils.isEmpty(routes)) {
            return getRoot();
        }

        if (routes.length == 1) {
            // Single-segment paths skip locking and the tree walk and come straight from
            // childEntryMap, giving null for an unknown first-level name; only when the map is
            // empty, such as after destroy, is a new detached entry returned instead.
            return this.childEntryMap.size() > 0 ? this.childEntryMap.get(routes[0]) : new ResourceEntry(this.dependency, pathRs);
        }

        // Read locks on every prefix are held for the whole walk, so writers of any ancestor wait
        // until it ends.
        Lock lock = getLock(pathRs, Mod.READ_ARCH);
        try {
            lock.lock();

            // An unknown first segment ends the lookup with null before walking the tree.
            ResourceEntry node = this.childEntryMap.get(routes[0]);
            if (node == null) {
                return null;
            }
            return getEntryForward(pathRs, routes);
        } finally {
            lock.unlock();
        }
    }

    /**
     * 遍历架构获取Entry
     *
     * @param pathRs 资源路径
     * @param routes 带有层级关系的路径
     * @return Entry
     */
    private ResourceEntry getEntryForward(String pathRs, String[] routes) {
        // Walks down from root one segment at a time: for "a/b/c" it finds child "a" of root, then
        // "a/b" under it, then "a/b/c", returning the node whose path equals the full normalized
        // path, or null as soon as a level has no match.
        ResourceEntry resultEntry = null;
        ResourceEntry node = this.root;
        String currentPath = StringUtils.EMPTY;
        for (String route : routes) {
            // concatPath("", "a") gives "a" because the leading slash is stripped, so the first
            // route matches the root's child paths.
            currentPath = concatPath(currentPath, route);

            ResourceEntry childEntry = getChild(node, currentPath);

            if (childEntry == null) {
                break;
            }
            if (childEntry.getPath().equals(pathRs)) {
                resultEntry = childEntry;
                break;
            }
            ResourceEntry matchedEntry = getChild(node, currentPath);
            if (matchedEntry == null) {
                break;
            }
            node = matchedEntry;
        }

        return resultEntry;
    }

    /**
     * 获取相对工程或svg路径的父路径
     *
     * @param path 相对路经
     * @return 父路径
     */
    private String getParent(String path) {
        // Empty input gives null; "a/b/c" gives the join of "a" and "b", and a single segment
        // gives ROOT_PATH so its parent is the root.
        if (StringUtils.isEmpty(path)) {
            return null;
        }

        String[] fp = split(path);
        if (fp.length > 1) {
            return StableUtils.pathJoin(ArrayUtils.subarray(fp, 0, fp.length - 1));
        } else {
            return ROOT_PATH;
        }
    }

    /**
     * 利用/，拆分字符串
     *
     * @param path 带拆分的字符串
     * @return 结果数组
     */
    private String[] split(String path) {
        String[] strings;
        // For a path starting with "../" the prefix stays on the first segment, so "../x/y" yields
        // "../x" and "y" rather than a ".." segment. An empty path yields one empty segment, while
        // a path of only slashes yields none, since String.split drops trailing empty strings.
        if (path.startsWith(UPPER_WEB_INF_PATH) && path.length() > UPPER_WEB_INF_PATH.length()) {
            strings = path.substring(UPPER_WEB_INF_PATH.length()).split("/");
            strings[0] = UPPER_WEB_INF_PATH.concat(strings[0]);
        } else {
            strings = path.split("/");
        }
        return strings;
    }

    /**
     * 获取所有叶子，用相对路径标记
     *
     * @return 所有叶子
     */
    @Override
    public Map<String, ResourceEntry> getLeafs() {
        Map<String, ResourceEntry> result = new HashMap<>();
        // One read lock under the empty key covers the whole walk; deeper keys are not locked, so
        // it waits only for writers of the empty key.
        Lock lock = getLock(ROOT_PATH, Mod.READ_ARCH);
        try {
            lock.lock();
            for (ResourceEntry entry : getAllLeafs(this.root)) {
                result.put(entry.getPath(), entry);
            }
        } finally {
            lock.unlock();
        }
        return result;
    }

    /**
     * 获取当前架构的state，用于和其他架构做粗略对比
     *
     * @return 架构状态
     */
    @Override
    public long getState() {
        // Objects.hash of the single map equals 31 plus the map's hashCode, so equal leaf maps
        // give equal states while different trees can share a state.
        return Objects.hash(getLeafs());
    }

    /**
     * 获取所有叶子
     *
     * @return 所有叶子
     */
    private ResourceEntry[] getAllLeafs(ResourceEntry node) {
        List<ResourceEntry> leafs = new ArrayList<>();
        // Only existing entries count: existing files are collected, existing directories are
        // recursed into, and entries marked as not existing are skipped with their subtrees; a
        // non-directory node passed in is returned alone if it exists.
        if (node.isDirectory()) {
            for (ResourceEntry child : node.getChildren()) {
                if (!child.isDirectory() && child.isExists()) {
                    leafs.add(child);
                } else if (child.isDirectory() && child.isExists()) {
                    Collections.addAll(leafs, getAllLeafs(child));
                }
            }
        } else if (node.isExists()) {
            leafs.add(node);
        }
        return leafs.toArray(ResourceEntry.EMPTY_ENTRIES);
    }

    /**
     * 获取node下相对路径为path的直接子节点，如果有的话
     *
     * @param node 父节点
     * @param path 子节点相对路径
     * @return 子节点，没有则为null
     */
    private ResourceEntry getChild(ResourceEntry node, String path) {
        // At the root, whose path is empty, every path passes this prefix check; children are then
        // matched by exact path equality.
        if (path.startsWith(node.getPath())) {
            for (ResourceEntry child : node.getChildren()) {
                if (child.getPath().equals(path)) {
                    return child;
                }
            }
        }
        return null;
    }

    /**
     * 拼接路径，用分隔符 / 作为分隔
     *
     * @param paths 路径数组
     * @return 拼接好的路径
     */
    private String concatPath(String... paths) {
        // Joins with "/", e.g. concatPath("a", "b") gives "a/b".
        StringBuilder path = new StringBuilder();
        ArrayUtils.removeElement(paths, StringUtils.EMPTY);
        for (int i = 0; i < paths.length; i++) {
            path.append(paths[i]);
            if (i < paths.length - 1) {
                path.append("/");
            }
        }

        String result = path.toString();
        // An empty first part leaves a leading slash, e.g. "/a" from ("", "a"), which is stripped
        // here.
        if (result.startsWith("/")) {
            result = result.substring(1);
        }
        return result;
    }

    /**
     * 幂等删除直接子节点
     *
     * @param parent 父节点
     * @param path   要幂等删除的直接子节点相对路径
     */
    private void removeChild(ResourceEntry parent, String path) {
        // Rebuilds the children without entries whose path equals path, so repeating a removal
        // changes nothing.
        if (path.startsWith(parent.getPath())) {
            List<ResourceEntry> remaining = new LinkedList<>();
            for (ResourceEntry child : parent.getChildren()) {
                if (!child.getPath().equals(path)) {
                    remaining.add(child);
                }
            }
            // 剩下的换回去
            parent.setChildren(remaining.toArray(ResourceEntry.EMPTY_ENTRIES));
            // A child removed directly under root is also dropped from childEntryMap so
            // single-segment lookups stop finding it.
            if (parent == this.root) {
                this.childEntryMap.remove(path);
            }
        }
    }

    /**
     * 新增直接子节点
     *
     * @param parent 父节点
     * @param path   要新增的直接子节点相对路径
     */
    private void addChild(ResourceEntry parent, String path) {
        if (path.startsWith(parent.getPath())) {
            // 已有同路径子节点时先刷新它
            for (ResourceEntry child : parent.getChildren()) {
                if (child.getPath().equals(path)) {
                    // An existing same path child is refreshed and no new node is appended.
                    child.refresh(path);
                    return;
                }
            }
            // The new node is refreshed before being linked, then appended to a copy of the
            // children array and re-sorted by path, so adding "b" to children a and c yields a, b,
            // c.
            ResourceEntry node = new ResourceEntry(this.dependency, parent, path);
            node.refresh(path);
            ResourceEntry[] children = Arrays.copyOf(parent.getChildren(), parent.getChildren().length + 1);
            children[parent.getChildren().length] = node;
            // 排序
            Arrays.sort(children, ENTRY_COMPARATOR);

            parent.setChildren(children);
            // First-level nodes are also registered in childEntryMap under their path.
            if (parent == this.root) {
                this.childEntryMap.put(node.getPath(), node);
            }
        }
    }

    /**
     * 划分锁粒度的读写锁，实现了分段锁功能
     *
     * @param path 锁的路径(刻画锁粒度)
     * @param mod  用什么情况下的方式拿锁
     * @return 锁
     */
    private ArchLock getLock(String path, Mod mod) {
        // ROOT_PATH splits into one empty segment and so uses the lockMap entry under the empty
        // key; rootLock is used only when split yields no segments, such as for a path made only
        // of slashes.
        String[] paths = split(path);
        List<Lock> locks = new ArrayList<>();
        switch (mod) {
            // Both read modes share one model: a read lock on every prefix.
            case READ_ARCH:
            case READ_LEAF:
                if (paths.length == 0) {
                    locks.add(rootLock.readLock());
                } else {
                    locks = getReadLockList(paths);
                }
                break;
            case MOD_LEAF:
                if (paths.length == 0) {
                    locks.add(rootLock.readLock());
                } else {
                    locks = getModLeafLocks(paths);
                }
                break;
            case MOD_ARCH:
                if (paths.length == 0) {
                    locks.add(rootLock.writeLock());
                } else {
                    locks = getModArchLocks(paths);
                }
                break;
            default:
        }
        // Locks are ordered by segment, shallowest first, so every caller acquires ancestors
        // before descendants in the same order across threads.
        return new ArchLock(locks.toArray(new Lock[0]));
    }

    /**
     * 获取用读锁获取模型得到Lock数组
     *
     * @param paths 路径数组
     * @return 锁数组
     */
    private List<Lock> getReadLockList(String[] paths) {
        List<Lock> locks = new ArrayList<>();
        for (int i = 0; i < paths.length; i++) {
            // Keys are cumulative prefixes: segments a, b, c give "a", "a/b" and "a/b/c"; entries
            // are never removed from lockMap in this class, so it keeps one lock per distinct
            // prefix ever locked.
            String lockKey = pathJoin(ArrayUtils.subarray(paths, 0, i + 1));
            // computeIfAbsent is atomic, so all threads share one lock per key.
            ReadWriteLock lock = lockMap.computeIfAbsent(lockKey, key -> new ReentrantReadWriteLock());
            // 每一级都拿读锁
            locks.add(lock.readLock());
        }
        return locks;
    }

    /**
     * 获取用读锁+写锁获取模型得到Lock数组
     *
     * @param paths 路径数组
     * @return 锁数组
     */
    private List<Lock> getModLeafLocks(String[] paths) {
        List<Lock> locks = new ArrayList<>();
        for (int i = 0; i < paths.length; i++) {
            String lockKey = pathJoin(ArrayUtils.subarray(paths, 0, i + 1));
            ReadWriteLock lock = lockMap.computeIfAbsent(lockKey, key -> new ReentrantReadWriteLock());
            // 如果不是最后一个，拿读锁
            if (lockKey.length() < pathJoin(paths).length()) {
                locks.add(lock.readLock());
            } else {
                // 最后一个拿写锁
                locks.add(lock.writeLock());
            }
        }
        return locks;
    }

    /**
     * 拿修改架构的锁，锁的粒度是和path相关父目录与path自身的锁。
     * 获取用写锁获取模型得到Lock数组
     *
     * @param paths 路径数组 模型refresh, add, remove(修改架构)
     * @return 锁数组
     */
    private List<Lock> getModArchLocks(String[] paths) {
        List<Lock> locks = new ArrayList<>();
        for (int i = 0; i < paths.length; i++) {
            String lockKey = pathJoin(ArrayUtils.subarray(paths, 0, i + 1));
            // For "a/b" this takes write locks on "a" and "a/b", excluding every reader or writer
            // whose path starts with the segment "a".
            ReadWriteLock lock = lockMap.computeIfAbsent(lockKey, key -> new ReentrantReadWriteLock());
            // 都是写路径，都要拿
            locks.add(lock.writeLock());
        }
        return locks;
    }

    /**
     * 拼接路径，用分隔符 / 作为分隔
     *
     * @param paths 路径数组
     * @return 拼接好的路径
     */
    private static String pathJoin(String... paths) {
        // An empty array gives an empty string; a separator is added only after a non-empty
        // result, so ("", "a") gives "a" and a leading empty segment drops out.
        if (ArrayUtils.isEmpty(paths)) {
            return StringUtils.EMPTY;
        }
        String path = paths[0];
        for (int i = 1; i < paths.length; i++) {
            if (StringUtils.isNotEmpty(path)) {
                path = path.concat("/").concat(paths[i]);
            } else {
                path = paths[i];
            }
        }

        return path;
    }

    /**
     * 关闭线程池，清空一级节点并停止修改监听器
     */
    @Override
    public void destroy() {
        // After childEntryMap is cleared, single-segment getEntry calls return new detached
        // entries; getMonitor comes from the subclass and must return non-null here.
        initPool.shutdown();
        childEntryMap.clear();
        getMonitor().stop();
    }

    /**
     * Returns the field itself, so callers see and change the same list filled by initArch.
     */
    protected List<ResourceAlterationObserver> getObservers() {
        return observers;
    }

    /**
     * 将多把锁组合成一把锁，按顺序加锁，逆序解锁
     */
    private static class ArchLock implements Lock, Serializable {
        private static final long serialVersionUID = -8783416687857903786L;

        private final transient Lock[] locks;

        ArchLock(Lock[] locks) {
            this.locks = locks;
        }

        @Override
        public void lock() {
            // Acquires in array order, which getLock builds shallowest prefix first.
            for (Lock lock : locks) {
                lock.lock();
            }
        }

        @Override
        public void lockInterruptibly() throws InterruptedException {
            for (Lock lock : locks) {
                lock.lockInterruptibly();
            }
        }

        @Override
        public boolean tryLock() {
            // Every lock is attempted because &= does not short-circuit, and true results only if
            // all succeeded.
            boolean b = true;
            for (Lock lock : locks) {
                b &= lock.tryLock();
            }
            return b;
        }

        @Override
        public boolean tryLock(long time, @NotNull TimeUnit unit) throws InterruptedException {
            // Each lock may wait up to the full time, so the total wait can reach time multiplied
            // by the number of locks.
            boolean b = true;
            for (Lock lock : locks) {
                b &= lock.tryLock(time, unit);
            }
            return b;
        }

        @Override
        public void unlock() {
            // Releases in reverse of acquisition order, deepest prefix first.
            for (int i = locks.length - 1; i >= 0; i--) {
                locks[i].unlock();
            }
        }

        @Override
        @NotNull
        public Condition newCondition() {
            // Conditions are not supported for a composite of several locks.
            throw new UnsupportedOperationException("newCondition is not supported.");
        }
    }

    /**
     * 获取锁时模式
     */
    private enum Mod implements Serializable {
        /**
         * 刻画叶子的锁粒度时，新增，更新或删除叶子(MD5)，不涉及架构改变
         */
        MOD_LEAF,
        /**
         * 刻画架构的锁粒度，新增、更新或删除自己，或者直接或间接更改其子成员
         */
        MOD_ARCH,
        /**
         * 读取叶子内容(对MD5不产生改变，比如查isDirectory、isExists)
         */
        READ_LEAF,
        /**
         * 读取架构或Entry
         */
        READ_ARCH
    }
}
