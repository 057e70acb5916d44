/*
 * Watches the work root, its parent and each resource directory under the work root with a
 * java.nio WatchService, turning file system changes into modification events. start registers the
 * directories and schedules run every three seconds on a single named thread. run drains the
 * queued watch keys and hands each event to process, which maps create, delete and modify to a
 * DiffElement and calls fire. fire dispatches through EventDispatcher and, when an architecture
 * was given, also adds, removes or refreshes the path there. watchKeyMap ties each WatchKey to its
 * directory so full event paths can be rebuilt, and stop closes the service and clears the map.
 */
package com.fr.io.base.watch;

import com.fr.concurrent.NamedThreadFactory;
import com.fr.event.Event;
import com.fr.event.EventDispatcher;
import com.fr.io.base.ResourcePaths;
import com.fr.io.base.arch.DiffElement;
import com.fr.io.base.arch.ModificationEvent;
import com.fr.io.base.arch.ModificationMonitorProvider;
import com.fr.io.base.arch.ResourceArchitectureProvider;
import com.fr.io.context.ResourceModuleContext;
import com.fr.io.monitor.ResourceEntry;
import com.fr.io.utils.ResourceIOUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StableUtils;

import java.io.IOException;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * @description 资源目录监控【仅监控工作目录下仓库相关资源】
 * 此类仅负责单机的目录变化感知、构建和事件触发
 **/
public class ResourceWatcher implements ModificationMonitorProvider {
    private static final WatchEvent.Kind<?>[] WATCH_EVENT_KINDS = new WatchEvent.Kind<?>[]{
            StandardWatchEventKinds.ENTRY_CREATE,
            StandardWatchEventKinds.ENTRY_DELETE,
            StandardWatchEventKinds.ENTRY_MODIFY};
    private static final long serialVersionUID = -240905415442414571L;
    /**
     * Read once at construction; getResourcePath compares paths against this exact string and cuts
     * by its length.
     */
    private final String workRoot = ResourceModuleContext.getConfig().getWorkRoot();
    private final WatchService watchService;
    /**
     * Written during registration and read in getEventPath on the scheduler thread. A key with no
     * entry here makes getEventPath throw.
     */
    private final Map<WatchKey, Path> watchKeyMap = new ConcurrentHashMap<WatchKey, Path>();
    private final String[] resPaths;
    private final ResourceArchitectureProvider architecture;
    /**
     * Set only at the end of a successful start, so an early return leaves it false and check()
     * will call start again.
     */
    private volatile boolean started;

    private ScheduledExecutorService service = Executors.newSingleThreadScheduledExecutor(
            new NamedThreadFactory("ResourceWatcher"));

    public ResourceWatcher(ResourceArchitectureProvider architecture) { //有架构配置文件，进行刷新事件
        this.architecture = architecture;
        List<String> list = new ArrayList<String>();
        // With an architecture, the watched paths are those of the root's direct children.
        for (ResourceEntry entry : architecture.getRoot().getChildren()) {
            list.add(entry.getPath());
        }
        this.resPaths = list.toArray(ArrayUtils.EMPTY_STRING_ARRAY);
        this.watchService = initWatchService();
    }

    public ResourceWatcher(String... resPaths) {  //无架构配置文件，只监控
        this.architecture = null;
        this.resPaths = resPaths;
        this.watchService = initWatchService();
    }

    private WatchService initWatchService() {
        try {
            return FileSystems.getDefault().newWatchService();
        } catch (IOException e) {
            throw new RuntimeException("Init WatchService failed.", e);
        }
    }

    @Override
    public void run() {
        try {
            WatchKey key;
            // poll does not block, so each scheduled run drains the keys queued so far and returns
            // when none are left.
            while ((key = watchService.poll()) != null) {
                for (WatchEvent<?> event : key.pollEvents()) { //可能多个目录多个文件被变更
                    // OVERFLOW means events were lost and carries no file context, so it is logged
                    // and skipped.
                    if (event.kind() == StandardWatchEventKinds.OVERFLOW) {
                        FineLoggerFactory.getLogger().error("WatchEvent is {}, ignored.", event);
                        continue;
                    }
                    Path eventPath = getEventPath(key, event);
                    FineLoggerFactory.getLogger().debug("WatchEvent:{} of {} is watched.", event.kind(), eventPath);
                    process(key, event, eventPath);
                }
                key.reset();  //必须执行，否则拿不到之后的Event
            }
        } catch (ClosedWatchServiceException e) {
            FineLoggerFactory.getLogger().info("Watcher is stopped.");
        } catch (Exception e) {
            // Catching everything keeps the fixed-rate task alive, because a
            // ScheduledExecutorService stops rescheduling a task once it throws.
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    @Override
    public void start() {
        if (started) {
            return;
        }

        // With nothing to watch, nothing is registered or scheduled, and started stays false.
        if (ArrayUtils.isEmpty(resPaths)) {
            FineLoggerFactory.getLogger().error("No path to watch.");
            return;
        }
        registerWorkRoot();
        for (String resPath : resPaths) {
            String fullPath = StableUtils.pathJoin(workRoot, resPath);
            registerRecursively(watchService, Paths.get(fullPath));
        }
        //开启轮询，每3s一次
        service.scheduleAtFixedRate(this, 0, 3000, TimeUnit.MILLISECONDS);
        FineLoggerFactory.getLogger().info("Resource watcher start watching {}, manual modification will be processed automatically.", workRoot);
        started = true;
    }

    @Override
    public void stop() {
        try {
            service.shutdown();
            // Closing the WatchService makes a later poll throw ClosedWatchServiceException, which
            // run logs as a normal stop.
            watchService.close();
            watchKeyMap.clear();
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    @Override
    public void check() {
        if (started) {
            FineLoggerFactory.getLogger().debug("Watcher is already started, it runs automatically without triggering #check().");
        } else {
            start();
        }
    }

    private void process(WatchKey key, WatchEvent<?> event, Path path) {
        // 忽略隐藏文件及非资源路径
        if (!shouldProcess(path)) {
            FineLoggerFactory.getLogger().debug("WatchEvent:{} of {} is ignored.", event.kind(), path);
            return;
        }

        try {
            // A new directory fires MKDIR with type code 4, and a new file fires CREATED with type
            // code 0 and its bytes. These codes must match the cases in fire.
            if (event.kind() == StandardWatchEventKinds.ENTRY_CREATE) {
                if (Files.isDirectory(path)) {
                    //创建目录，区别于文件添加事件
                    fire(ModificationEvent.MKDIR, new DiffElement(4, getResourcePath(path)));
                    FineLoggerFactory.getLogger().info("Directory {} is created.", getResourcePath(path));
                    registerAndFireCreatedRecursively(watchService, path); //还有可能是MV的，此时并没有新增事件，但是要维护监控，也要感知到变更
                } else if (Files.exists(path)) { //新增文件
                    fire(ModificationEvent.CREATED, new DiffElement(0, getResourcePath(path), Files.readAllBytes(path)));
                }
            } else if (event.kind() == StandardWatchEventKinds.ENTRY_DELETE) {
                if (Files.isDirectory(path)) {
                    //目录被删除，需要移除监听的key
                    watchKeyMap.values().remove(path);
                }
                // DELETED with type code 1 is fired for each removed resource path, whether it was
                // a file or a directory.
                fire(ModificationEvent.DELETED, new DiffElement(1, getResourcePath(path)));
            } else if (event.kind() == StandardWatchEventKinds.ENTRY_MODIFY) {
                //只处理文件的修改
                if (Files.exists(path) && !Files.isDirectory(path)) {
                    // UPDATED carries type code 2 and the file's bytes; fire decides whether the
                    // content really changed.
                    fire(ModificationEvent.UPDATED, new DiffElement(2, getResourcePath(path), Files.readAllBytes(path)));
                }
            } else {
                FineLoggerFactory.getLogger().error("WatchEvent is {}, ignored.", event);
            }
        } catch (Exception e) {
            // A failure on one event is logged, and the loop in run goes on with the next event.
            FineLoggerFactory.getLogger().error(e, "Process {}:{} failed: {}", event.kind(), event.context());
        }

    }

    private boolean shouldProcess(Path path) {
        try {
            return !Files.isHidden(path) && ResourcePaths.isResource(getResourcePath(path));
        } catch (NoSuchFileException e) {
            // When the hidden check fails because the path no longer exists, as after a deletion,
            // the resource check alone decides.
            return ResourcePaths.isResource(getResourcePath(path));
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error("Can not recognize this path for reason:", e);
            return false;
        }
    }

    /**
     * 获取监听的事件所属的完整路径
     */
    private Path getEventPath(WatchKey key, WatchEvent<?> event) {
        // Event contexts are names relative to the registered directory, so they are joined to the
        // directory stored at registration.
        Path path = watchKeyMap.get(key);
        if (path == null) {
            throw new IllegalArgumentException("Unknown watchKey " + key);
        }
        return Paths.get(path.toFile().getAbsolutePath(), event.context().toString());
    }

    private String getResourcePath(Path path) {
        String pathString = path.toString();
        // Maps an absolute path to one relative to the work root. With root /data/root, /data/root
        // gives "", /data/root/a/b.txt gives a/b.txt, and the sibling /data/other gives ../other.
        if (pathString.equals(workRoot)) {
            return "";
        }
        if (path.getParent().equals(Paths.get(workRoot).getParent())) {
            return "../" + path.getFileName().toString();
        }
        return path.toString().substring(workRoot.length() + 1);
    }

    /**
     * 触发事件，如果存在架构配置文件的话，进行刷新
     */
    private void fire(Event<DiffElement> event, DiffElement element) {
        if (architecture == null) {
            FineLoggerFactory.getLogger().info("No architecture found for {}, be aware.", workRoot);
            EventDispatcher.fire(event, element);
            return;
        }
        String path = element.getPath();
        // Only type codes 0, 1, 2 and 4 are dispatched; other codes are logged and not fired.
        switch (element.getType()) {
            case 0:
                EventDispatcher.fire(event, element);
                architecture.add(path);
                FineLoggerFactory.getLogger().info("{} is created", path);
                break;
            case 1:
                EventDispatcher.fire(event, element);
                architecture.remove(path);
                FineLoggerFactory.getLogger().info("{} is removed", path);
                break;
            case 2:
                // An update is dispatched only when the path is already in the architecture and
                // its stored digest differs from the element's. Unknown paths and unchanged
                // content therefore produce no event.
                if (architecture.get(path) != null && !architecture.get(path).getDigest().equals(element.getMd5())) {
                    EventDispatcher.fire(event, element);
                    architecture.refresh(path);
                    FineLoggerFactory.getLogger().info("{} is updated", path);
                }
                break;
            case 4:
                EventDispatcher.fire(event, element);
                architecture.add(path);
                FineLoggerFactory.getLogger().info("{} is created", path);
                break;
            default:
                FineLoggerFactory.getLogger().info("{} event of DiffElement: {} will not be fired.", element.getTypeName(), element.getPath());
                break;
        }
    }

    /**
     * 注册work_root及其上级目录
     * 该目录下的文件和目录都可能会变更
     */
    private void registerWorkRoot() {
        try {
            // Events for entries of the parent come back from getResourcePath as ../name, or as ""
            // for the work root itself.
            String parent = ResourceIOUtils.getParent(workRoot); //监听上级目录，感知工作目录本身的变化
            if (parent != null) {
                watchKeyMap.put(Paths.get(parent).register(watchService, WATCH_EVENT_KINDS), Paths.get(parent));
            }
            watchKeyMap.put(Paths.get(workRoot).register(watchService, WATCH_EVENT_KINDS), Paths.get(workRoot));
        } catch (NoSuchFileException e) {
            // If a directory is missing, the work root is left unregistered and only an info
            // message is logged.
            FineLoggerFactory.getLogger().info("{} is not exist now, it will be watched once created.", e.getMessage());
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * 注册某个目录及其递归目录的写入事件
     */
    private void registerRecursively(final WatchService watchService, Path path) {
        try {
            // Every directory in the tree is registered, because a WatchService reports only
            // entries directly inside a registered directory.
            Files.walkFileTree(path, new SimpleFileVisitor<Path>() {
                @Override
                public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attributes) throws IOException {
                    WatchKey key = dir.register(watchService, WATCH_EVENT_KINDS);
                    watchKeyMap.put(key, dir);
                    return FileVisitResult.CONTINUE;
                }
            });
        } catch (NoSuchFileException ignored) {
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * 新建了目录或目录内文件的移动触发ENTRY_CREATE事件，需要递归注册监听并触发文件新增事件
     */
    private void registerAndFireCreatedRecursively(final WatchService watchService, Path path) {

        try {
            // The directory may already be gone by the time the event is handled; then nothing is
            // walked.
            if (Files.exists(path)) {
                Files.walkFileTree(path, new SimpleFileVisitor<Path>() {
                    @Override
                    public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attributes) throws IOException {
                        WatchKey key = dir.register(watchService, WATCH_EVENT_KINDS);
                        watchKeyMap.put(key, dir);
                        return FileVisitResult.CONTINUE;
                    }

                    @Override
                    public FileVisitResult visitFile(Path path, BasicFileAttributes attributes) throws IOException {
                        // These files go straight to fire, without the hidden and resource checks
                        // that process applies.
                        fire(ModificationEvent.CREATED, new DiffElement(0, getResourcePath(path),
                                Files.readAllBytes(path)));
                        return FileVisitResult.CONTINUE;
                    }
                });
            }
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }
}
