/*
 * Keeps resource files in step across cluster nodes. Local create, update, delete and mkdir events
 * are pushed to the cluster and waited on. Bootstrap, support and consistency requests go to the
 * configured calibration node. Incoming changes are written into the concrete repository, with an
 * optional backup first. Every method is static and shares the syncContext given to
 * setSyncContext, which must be set before any method reaches the sync manager or repository.
 * Loading the class fixes one backup timestamp folder for the run and trims old backups.
 */
package com.fr.io.sync.cluster;

import com.fr.cluster.ClusterBridge;
import com.fr.cluster.core.NodeTrait;
import com.fr.cluster.engine.base.ClusterEngineUtils;
import com.fr.cluster.engine.core.jchannel.MachineMarker;
import com.fr.event.Event;
import com.fr.event.EventDispatcher;
import com.fr.event.Listener;
import com.fr.general.DateUtils;
import com.fr.io.SyncModuleContext;
import com.fr.io.base.arch.DiffElement;
import com.fr.io.base.arch.ModificationEvent;
import com.fr.io.base.arch.ResourceArchitectureProvider;
import com.fr.io.base.events.SyncCacheEvents;
import com.fr.io.cache.ehcache.element.ResourceElementKey;
import com.fr.io.repository.FineFileEntry;
import com.fr.io.sync.SyncContext;
import com.fr.io.sync.config.ResourceSyncConfig;
import com.fr.io.sync.exception.ResourceSyncException;
import com.fr.io.utils.ResourceIOUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StableUtils;
import com.fr.third.jgroups.Address;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicLong;

public class ResourceSyncHelper {

    /**
     * Folder name, in yyyyMMddHHmmss form, under the backup path that groups every backup made
     * while this class is loaded.
     */
    private static final String TIMESTAMP;

    private static final Listener<DiffElement> LISTENER;
    /**
     * Shared by every static method; it stays null until setSyncContext is called, so persist,
     * backup and the send methods throw a NullPointerException if they reach it before then.
     */
    private static SyncContext syncContext;

    static {
        long startTime = System.currentTimeMillis();
        // 以节点启动时间作为备份目录的时间戳，获取失败时使用当前时间
        try {
            // The trait value is cast to Long; any failure, including a missing trait or a value
            // of another type, is caught and the current time is kept.
            startTime = (Long) ClusterBridge.getView().getCurrent().getTrait(NodeTrait.Type.START_TIME).get();
        } catch (Exception e) {
            FineLoggerFactory.getLogger().warn("[Resource] Cannot retrieve start time info, use current datetime instead.");
        }
        TIMESTAMP = DateUtils.getDate2Str("yyyyMMddHHmmss", new Date(startTime));

        // Runs once per class load, after TIMESTAMP is set, so trimming finishes before this run
        // writes any backup.
        clearBackup();

        LISTENER = new Listener<DiffElement>() {

            @Override
            public void on(Event event, DiffElement param) {
                // Blocks the dispatching thread until the cluster send completes and asks
                // receivers to back up first; if waitSync throws, the cache invalidation below is
                // skipped.
                waitSync(param, true);
                // 无效对应文件
                SyncModuleContext.getCacheContext().invalidateCache(ResourceElementKey.createFromKey(param.getPath()), false);
            }
        };
    }

    public static void destroy() {
        // The listener is detached before the manager closes, so no later modification event
        // starts a send on a closed channel.
        stopListen();

        if (getSyncManager() != null) {
            getSyncManager().close();
        }
    }

    public static Future<Boolean> sync(final DiffElement diffElement) {
        return sync(diffElement, false);
    }

    /**
     * Sends the element with event code 23, keyed by the element's own key; the receiver's
     * handleSyncData persists it and replies with event 24. Nothing here waits on the returned
     * future.
     */
    public static Future<Boolean> sync(final DiffElement diffElement, boolean requireBackup) {
        return getSyncManager().getCluster().sendWithFuture(null, new SyncMessage(
                23,
                diffElement.getKey(),
                diffElement,
                requireBackup));
    }

    /**
     * Only a non-calibration node sends anything. It ships its whole architecture provider under
     * the key BootstrapSync_ plus its own ID, which the calibration node diffs against its own
     * tree. When the calibration node is not in the current channel view, only an error is logged.
     */
    public static void reqBootstrapSync() {
        ResourceArchitectureProvider provider = getSyncContext().getArchitecture();
        String calibrationNode = ResourceSyncConfig.getInstance().getCalibrationNode();
        if (!calibrationNode.equals(MachineMarker.currentID())) {
            Address calibrationAddress = ClusterEngineUtils.transformAddress(calibrationNode, getSyncManager().getChannel().getView().getMembers());
            if (calibrationAddress == null) {
                FineLoggerFactory.getLogger().error("[Resource] Calibration node is not start yet. Bootstrap sync request will be send once the calibration node joined.");
            } else {
                getSyncManager().getCluster().send(
                        new Address[]{calibrationAddress},
                        new SyncMessage(20, "BootstrapSync_" + MachineMarker.currentID(), provider));
                FineLoggerFactory.getLogger().info("[Resource] {}'s bootstrap Sync request send to {}", MachineMarker.currentID(), calibrationNode);
            }
        }
    }

    /**
     * Asks the calibration node for its copy of one path, which handleSupportMsg returns as
     * content or as a delete, with backup required. Returns an already false future when the
     * calibration node is not in the view.
     */
    public static Future<Boolean> reqSupportSync(final DiffElement diffElement) {
        String calibrationNode = ResourceSyncConfig.getInstance().getCalibrationNode();
        if (!calibrationNode.equals(MachineMarker.currentID())) {
            Address calibrationAddress = ClusterEngineUtils.transformAddress(calibrationNode, getSyncManager().getChannel().getView().getMembers());
            if (calibrationAddress == null) {
                FineLoggerFactory.getLogger().error("[Resource] Calibration node is not start yet. Support sync request cannot be send to {}.", calibrationNode);
                return CompletableFuture.completedFuture(Boolean.FALSE);
            }

            FineLoggerFactory.getLogger().info("[Resource] {}'s support Sync request send to {}", MachineMarker.currentID(), calibrationNode);
            return getSyncManager().getCluster().sendWithFuture(
                    new Address[]{calibrationAddress},
                    new SyncMessage(20, diffElement.getKey(), diffElement));
        }
        return getSyncManager().getCluster().sendWithFuture(
                new Address[0],
                new SyncMessage(20, diffElement.getKey(), diffElement));
    }

    /**
     * Blocks until the request completes. The calibration node sets the consistency flag and
     * returns the entry, which handleSyncData on this node fires as CONSISTENCE_CHECKED. If the
     * send yields false, including when the calibration node is absent, the event is fired here
     * with the entry as it was sent. On the calibration node itself nothing happens, and any
     * exception is only logged.
     */
    public static void reqCheckConsistence(ConsistenceEntry entry) {
        String calibrationNode = ResourceSyncConfig.getInstance().getCalibrationNode();
        if (!calibrationNode.equals(MachineMarker.currentID())) {
            try {
                Address calibrationAddress = ClusterEngineUtils.transformAddress(calibrationNode, getSyncManager().getChannel().getView().getMembers());
                SyncMessage syncMessage = new SyncMessage(20, "ConsistenceCheck_" + entry.getPath(), entry);
                Future<Boolean> sendResult = calibrationAddress == null ? CompletableFuture.completedFuture(Boolean.FALSE) : getSyncManager().getCluster().sendWithFuture(
                        new Address[]{calibrationAddress},
                        syncMessage);
                FineLoggerFactory.getLogger().info("[Resource] Consistence check request message of {} is send to {}", entry.getPath(), calibrationNode);

                if (!sendResult.get()) {
                    EventDispatcher.fire(SyncCacheEvents.CONSISTENCE_CHECKED, entry);
                }
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
    }

    public static void startListen() {
        EventDispatcher.listen(ModificationEvent.CREATED, LISTENER);
        EventDispatcher.listen(ModificationEvent.UPDATED, LISTENER);
        EventDispatcher.listen(ModificationEvent.DELETED, LISTENER);
        EventDispatcher.listen(ModificationEvent.MKDIR, LISTENER);
    }

    public static void stopListen() {
        EventDispatcher.stopListen(LISTENER);
    }

    /**
     * Turns the future into a blocking call: it returns only on true, and throws
     * ResourceSyncException on false or on any exception from get, which is logged first.
     */
    public static void waitSync(DiffElement diffElement, boolean backup) throws ResourceSyncException {
        Future<Boolean> isSuccess = sync(diffElement, backup);
        boolean success = false;
        try {
            success = isSuccess.get();
            if (success) {
                return;
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        throw new ResourceSyncException("[Resource] Sync " + diffElement.getTypeName() + " failed:" + diffElement.getPath());
    }

    public static void persist(DiffElement diffElement) {
        persist(diffElement, false);
    }

    /**
     * Paths that leave the work root are logged and dropped before any backup or write. With
     * backup set, the current files are copied out before the change is applied, so the copy holds
     * the old content.
     */
    public static void persist(DiffElement diffElement, boolean backup) {
        if (!isWithinWorkRoot(diffElement.getPath())) {
            FineLoggerFactory.getLogger().error("[Resource] Invalid sync path: {}.", diffElement.getPath());
            return;
        }

        if (backup) {
            backup(diffElement);
        }

        switch (diffElement.getType()) {
            // A type 0 element with data falls through to the type 2 write; with null or empty
            // data it only creates the file.
            case 0:
                // 内容为空时只创建文件，否则继续写入内容
                if (ArrayUtils.isEmpty(diffElement.getData())) {
                    syncContext.getConcreteRepository().createFile(getConcretePath(diffElement.getPath()));
                    break;
                }
            case 2:
                syncContext.getConcreteRepository().write(getConcretePath(diffElement.getPath()), diffElement.getData());
                break;
            case 1:
                syncContext.getConcreteRepository().delete(getConcretePath(diffElement.getPath()));
                break;
            case 4:
                syncContext.getConcreteRepository().createDirectory(getConcretePath(diffElement.getPath()));
                break;
            // Any other type leaves the repository untouched.
            default:
        }
    }

    /**
     * 备份对应文件。如果是文件夹，则递归备份所有文件
     */
    private static void backup(DiffElement diffElement) {
        // Only types above 0 are backed up. Deleting folder a that holds a/x and a/b/y copies both
        // files to backupPath/TIMESTAMP/a/x and backupPath/TIMESTAMP/a/b/y.
        if (diffElement.getType() > 0) {
            String[] backupFiles = collectFileRecursively(diffElement.getPath());
            for (String f : backupFiles) {
                // The file list comes from ResourceIOUtils on the raw path, but the content is
                // read through the concrete repository at the path joined to its work root.
                byte[] origin = syncContext.getConcreteRepository().readFully(getConcretePath(f));
                String backupPath = StableUtils.pathJoin(ResourceSyncConfig.getInstance().getSyncBackupPath(), TIMESTAMP, f);

                // Empty or missing content writes no backup file, only a log line.
                if (ArrayUtils.isNotEmpty(origin)) {
                    ResourceIOUtils.write(backupPath, origin);
                    FineLoggerFactory.getLogger().info("[Resource] Backup {} to {} complete.", f, backupPath);
                } else {
                    FineLoggerFactory.getLogger().info("[Resource] Failed to backup {} to {}, because it's empty file.", f, backupPath);
                }
            }
        }
    }

    private static String getConcretePath(String path) {
        return StableUtils.pathJoin(syncContext.getConcreteRepository().getWorkRoot(), path);
    }

    /**
     * Accepts only relative paths that stay under the work root after normalization. Backslashes
     * become slashes and leading slashes are dropped, so /reports/a.cpt becomes reports/a.cpt and
     * passes, while reports/../../conf normalizes to ../conf and fails. Null and unparsable paths
     * return false.
     */
    private static boolean isWithinWorkRoot(String path) {
        if (path == null) {
            return false;
        }
        try {
            Path relative = Paths.get(path.replace('\\', '/').replaceAll("^/+", "")).normalize();
            return relative.getRoot() == null && !relative.isAbsolute() && !relative.startsWith("..");
        } catch (InvalidPathException e) {
            return false;
        }
    }

    /**
     * Flattens a directory into the paths of all files beneath it, and empty directories add
     * nothing. Any path that is not a directory, existing or not, comes back as a single element.
     */
    private static String[] collectFileRecursively(String fsPath) {
        List<String> result = new ArrayList<String>();
        if (ResourceIOUtils.isDirectory(fsPath)) {
            FineFileEntry[] entries = ResourceIOUtils.listEntry(fsPath);

            for (FineFileEntry entry : entries) {
                String resPath = StableUtils.pathJoin(fsPath, entry.getName());
                if (entry.isDirectory()) {
                    Collections.addAll(result, collectFileRecursively(resPath));
                } else {
                    result.add(resPath);
                }
            }
        } else {
            result.add(fsPath);
        }
        return result.toArray(ArrayUtils.EMPTY_STRING_ARRAY);
    }

    /**
     * 清理历史备份。保证备份文件总大小不超过配置文件对应大小
     */
    private static void clearBackup() {
        // Nothing is removed while the total is within the limit; otherwise the top-level entries,
        // which backup creates as timestamp folders, are sorted with Arrays.sort and trimmed from
        // the front.
        String backupPath = ResourceSyncConfig.getInstance().getSyncBackupPath();
        long backupSize = ResourceSyncConfig.getInstance().getSyncBackupMaxSize();

        if (calculateSize(backupPath) > backupSize) {
            FineFileEntry[] backupEntries = ResourceIOUtils.listEntry(backupPath);
            Arrays.sort(backupEntries);

            long totalSize = 0;
            // 从排序后的末尾开始累计大小，超出上限后删除
            for (int i = backupEntries.length - 1; i >= 0; i--) {
                totalSize += calculateSize(backupEntries[i].getPath());
                if (totalSize >= backupSize) {
                    ResourceIOUtils.delete(backupEntries[i].getPath());
                }
            }
        }
    }

    /**
     * Sums the sizes of regular files under a path, not counting directories. A missing path gives
     * 0, and an I/O error is logged with the partial sum returned. The AtomicLong is a mutable
     * holder that the anonymous visitor can update.
     */
    private static long calculateSize(String path) {
        final AtomicLong size = new AtomicLong(0);
        try {
            Path root = Paths.get(path);
            if (Files.exists(root)) {
                java.nio.file.Files.walkFileTree(root, new SimpleFileVisitor<Path>() {
                    @Override
                    public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                        size.addAndGet(attrs.size());
                        return super.visitFile(file, attrs);
                    }
                });
            }
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return size.get();
    }

    public static ResourceSyncManager getSyncManager() {
        return getSyncContext().getSyncManager();
    }

    public static SyncContext getSyncContext() {
        return syncContext;
    }

    /**
     * Must be called before the sync and persist methods; the field is static, so the last call
     * wins for every caller.
     */
    public static void setSyncContext(SyncContext syncContext) {
        ResourceSyncHelper.syncContext = syncContext;
    }

}
