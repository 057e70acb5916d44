/*
 * Wraps another ResourceRepository and routes its changes through cluster sync. Metadata and
 * listing calls go straight to the wrapped repository. write, createFile, createDirectory and
 * delete first ask ResourceSyncHelper to sync a DiffElement and wait on the Future; they touch the
 * local repository only when it reports true. read checks the local bytes against the digest from
 * the architecture provider and, if they disagree, asks a calibration node. Inconsistent keys are
 * kept in a concurrent map whose changes are logged and published, and a CONSISTENCE_CHECKED
 * listener updates that map.
 */
package com.fr.io.sync.repository;

import com.fr.event.Event;
import com.fr.event.EventDispatcher;
import com.fr.event.Listener;
import com.fr.io.base.arch.DiffElement;
import com.fr.io.base.arch.ResourceArchitectureProvider;
import com.fr.io.base.events.SyncCacheEvents;
import com.fr.io.base.msg.FsyncMessagePublisher;
import com.fr.io.cache.utils.RepoCacheUtils;
import com.fr.io.monitor.ResourceEntry;
import com.fr.io.repository.FineFileEntry;
import com.fr.io.repository.ResourceRepository;
import com.fr.io.repository.base.BaseResourceRepository;
import com.fr.io.sync.cluster.ConsistenceEntry;
import com.fr.io.sync.cluster.ResourceSyncHelper;
import com.fr.io.sync.exception.ResourceSyncException;
import com.fr.io.utils.MD5Calculator;
import com.fr.io.utils.ResourceIOUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.Filter;
import com.fr.stable.StringUtils;
import com.fr.workspace.resource.ResourceIOException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;

/**
 * 同步实现的repository
 *
 */
public class SyncRepository extends BaseResourceRepository {

    /**
     * The wrapped repository; reads, writes and metadata queries are carried out on it.
     */
    private final ResourceRepository SUB;

    /**
     * Source of the expected ResourceEntry per key, whose digest read compares against the local
     * bytes.
     */
    private final ResourceArchitectureProvider ARCHITECTURE;

    /**
     * Keys currently known to be inconsistent, stored as map keys with a placeholder value. The
     * map is concurrent so the listener and repository calls can update it without locking.
     */
    private final Map<String, Boolean> inconsistentPaths = new ConcurrentHashMap<String, Boolean>();

    /**
     * Applies consistency check results: a consistent path is cleared, otherwise it is recorded.
     * Either way a notification goes out only when the set actually changes.
     */
    private final Listener<ConsistenceEntry> LISTENER = new Listener<ConsistenceEntry>() {
        @Override
        public void on(Event event, ConsistenceEntry param) {
            if (param.getConsistence()) {
                consistentNow(param.getPath());
            } else {
                inconsistentNow(param.getPath());
            }
        }
    };

    /**
     * 构造函数
     *
     * @param id         仓库的identity
     * @param repository repository
     * @param ar         框架信息
     */
    public SyncRepository(String id, ResourceRepository repository, ResourceArchitectureProvider ar) {
        // The work root is taken from the wrapped repository, so both use the same root.
        super(id, repository.getWorkRoot());
        SUB = repository;
        ARCHITECTURE = ar;
        // Registered per instance and removed in shutDown; without a shutDown call the listener
        // stays registered.
        EventDispatcher.listen(SyncCacheEvents.CONSISTENCE_CHECKED, LISTENER);
    }

    /**
     * 分割符号，一般地，根据底下的仓库决定
     *
     * @return 分割符号
     */
    @Override
    public String getSeparator() {
        return SUB.getSeparator();
    }

    /**
     * 根据路径获取FineFileEntry
     *
     * @param path 路径
     * @return FineFileEntry
     */
    @Override
    public FineFileEntry getEntry(String path) {
        return SUB.getEntry(path);

    }

    /**
     * 直接列出所有的包含的文件
     *
     * @param path 父级文件夹path
     * @return 所有的FineFileEntry
     */
    @Override
    public FineFileEntry[] listEntry(String path) {
        return SUB.listEntry(path);
    }

    /**
     * 获取path的URL
     *
     * @param path 路径
     * @return URL
     */
    @Override
    public URL getResource(String path) {
        return SUB.getResource(path);
    }


    /**
     * 读取path的内容
     *
     * @param path 路径
     * @return 文件输入流
     * @throws ResourceIOException 异常
     */
    @Override
    public InputStream read(String path) throws ResourceIOException {
        String key = getKey(path);
        // Reads the local bytes once and checks them; on success those same bytes are returned, so
        // the file is not read twice.
        ReadResult r = consist(path);
        if (r.consist) {
            consistentNow(key);
            // Null content here means the architecture has no entry and the local file is absent,
            // which counts as consistent.
            if (r.content != null) {
                return new ByteArrayInputStream(r.content);
            } else {
                return null;
            }
        }
        if (FineLoggerFactory.getLogger().isDebugEnabled()) {
            FineLoggerFactory.getLogger().debug("[Resource] Request calibration node for {}.", path);
        }
        // Blocks until the helper answers. On true the file is read again from the wrapped
        // repository; on false a consistency check is requested with the expected entry and the
        // read fails.
        Future<Boolean> ret = ResourceSyncHelper.reqSupportSync(new DiffElement(2, getKey(path)));
        try {
            if (ret.get()) {
                consistentNow(key);
                return SUB.read(path);
            } else {
                ResourceSyncHelper.reqCheckConsistence(new ConsistenceEntry(key, r.entry));
            }
        } catch (Exception e) {
            // An exception from the Future is treated like a false answer: it falls through to
            // marking the key inconsistent and throwing.
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        inconsistentNow(key);
        throw new ResourceSyncException("[Resource] Request convinced resource " + path + " failed, please check this file.");
    }


    /**
     * 写入path的流
     *
     * @param path  路径
     * @param bytes 流
     */
    @Override
    public void write(String path, byte[] bytes) {
        String key = getKey(path);
        // Sync happens before the local write, so a refused or failed sync leaves the local file
        // untouched. Unlike create and delete, a failure here throws instead of returning false.
        Future<Boolean> ret = ResourceSyncHelper.sync(new DiffElement(2, key, bytes));
        try {
            if (ret.get()) {
                SUB.write(path, bytes);
                return;
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        throw new ResourceSyncException("[Resource] Sync write  " + key + " failed, please retry.");
    }

    /**
     * 创建path的文件
     *
     * @param path 路径
     * @return 是否创建成功
     */
    @Override
    public boolean createFile(String path) {
        String key = getKey(path);
        // Returns false both when the sync is refused and when waiting fails; the local file is
        // created only after the sync reports true.
        Future<Boolean> ret = ResourceSyncHelper.sync(new DiffElement(0, key));
        try {
            if (ret.get()) {
                return SUB.createFile(path);
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e,
                    "[Resource] Sync create {} failed, please retry."
                            + "Exception message: {}.",
                    key, e.getMessage());
        }
        return false;
    }

    /**
     * 创建path的文件夹
     *
     * @param path 路径
     * @return 是否创建成功
     */
    @Override
    public boolean createDirectory(String path) {
        String key = getKey(path);
        // Same sync-then-apply pattern as createFile, differing only in the DiffElement's first
        // argument.
        Future<Boolean> ret = ResourceSyncHelper.sync(new DiffElement(4, key));
        try {
            if (ret.get()) {
                return SUB.createDirectory(path);
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e,
                    "[Resource] Sync create {} failed, please retry."
                            + "Exception message: {}.",
                    key, e.getMessage());
        }
        return false;
    }


    /**
     * 删除path
     *
     * @param path 路径
     * @return 是否删除成功
     */
    @Override
    public boolean delete(String path) {
        String key = getKey(path);
        // Local removal happens only after a true sync result; otherwise the method returns false.
        Future<Boolean> ret = ResourceSyncHelper.sync(new DiffElement(1, key));
        try {
            if (ret.get()) {
                return SUB.delete(path);
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e,
                    "[Resource] Sync delete {} failed, please retry."
                            + "Exception message: {}.",
                    key, e.getMessage());
        }
        return false;
    }

    /**
     * 是否存在
     *
     * @param path path
     * @return 是否存在
     */
    @Override
    public boolean exist(String path) {
        return SUB.exist(path);
    }

    /**
     * 列出结果
     *
     * @param parent 父路径
     * @param filter 过滤器
     * @return 包含的文件path
     */
    @Override
    public String[] list(String parent, Filter<String> filter) {
        return SUB.list(parent, filter);
    }

    /**
     * 是否是文件夹
     *
     * @param path 路径
     * @return 是否是文件夹
     */
    @Override
    public boolean isDirectory(String path) {
        return SUB.isDirectory(path);
    }

    /**
     * 文件最后修改时间
     *
     * @param path 路径
     * @return 最后修改时间long型
     */
    @Override
    public long lastModified(String path) {
        return SUB.lastModified(path);
    }

    /**
     * path所占空间大小
     *
     * @param path 路径
     * @return 空间大小
     */
    @Override
    public long length(String path) {
        return SUB.length(path);
    }

    @Override
    public void shutDown() {
        // Unregisters first, so check results no longer reach this instance, then shuts down the
        // wrapped repository.
        EventDispatcher.stopListen(LISTENER);
        SUB.shutDown();
    }

    public ResourceRepository getSub() {
        return SUB;
    }

    /**
     * 仓库的类型标识
     *
     * @return 仓库的类型标识
     */
    @Override
    public String getIdentity() {
        // Matches the factory's identity, which ties these repositories back to
        // SyncRepositoryFactory.
        return SyncRepositoryFactory.IDENTITY;
    }

    /**
     * 获取key
     *
     * @param path 路径
     * @return key
     */

    private String getKey(String path) {
        // read and the sync methods use this key form, not the raw path, both for requests and for
        // the inconsistent set.
        return RepoCacheUtils.pathToKey(path);
    }

    private Set<String> getInconsistentPaths() {
        return inconsistentPaths.keySet();
    }

    private void inconsistentNow(String path) {
        // put returns null only for a key not already present, so marking the same key again does
        // not notify again.
        if (inconsistentPaths.put(path, Boolean.FALSE) == null) {
            notifyInconsistent();
        }
    }

    private void consistentNow(String path) {
        // remove returns non-null only when the key was marked, so clearing an unmarked key is
        // silent.
        if (inconsistentPaths.remove(path) != null) {
            notifyInconsistent();
        }
    }

    private void notifyInconsistent() {
        Set<String> resources = getInconsistentPaths();
        // Warns with one key per line only when something is inconsistent, but always publishes,
        // so an emptied set is reported too.
        if (!resources.isEmpty()) {
            FineLoggerFactory.getLogger().warn("[Resource] Inconsistent files:\n{}",
                    StringUtils.join("\n", resources.toArray(ArrayUtils.EMPTY_STRING_ARRAY))
            );
        }
        FsyncMessagePublisher.getInstance().updateConsistenceMsg(resources);
    }

    /**
     * Decides consistency from the architecture entry and local existence. No entry and no local
     * file gives consistent with null content. No entry but a local file, or an entry without a
     * local file, gives inconsistent. Otherwise the digest decides.
     */
    private ReadResult consist(String path) {
        String key = getKey(path);
        ResourceEntry entry = ARCHITECTURE.get(key);
        if (entry == null) {
            if (FineLoggerFactory.getLogger().isDebugEnabled()) {
                FineLoggerFactory.getLogger().debug("[Resource] {} is not exists in architecture.", key);
            }
            return new ReadResult(!SUB.exist(path), null, null);
        }
        if (!SUB.exist(path)) {
            if (FineLoggerFactory.getLogger().isDebugEnabled()) {
                FineLoggerFactory.getLogger().debug(
                        "[Resource] {} is exists in architecture but sub file is not exists.", key);
            }
            return new ReadResult(false, null, entry);
        }
        byte[] content = ResourceIOUtils.inputStream2Bytes(SUB.read(path));
        // An empty digest is logged as uninitialized, and the local content is accepted without
        // comparison.
        if (entry.getDigest().equals("")) {
            if (FineLoggerFactory.getLogger().isDebugEnabled()) {
                FineLoggerFactory.getLogger().debug("[Resource] ResourceEntry of {} is not initialized.", key);
            }
            return new ReadResult(true, content, entry);
        }
        boolean consist = entry.getDigest().equals(MD5Calculator.calculateMD5(content));
        if (FineLoggerFactory.getLogger().isDebugEnabled()) {
            FineLoggerFactory.getLogger().debug("[Resource] Entry {} from architecture is {} with sub file.",
                    key, consist ? "consist" : "not consist");
        }
        return new ReadResult(consist, content, entry);
    }

    /**
     * Result of consist: the verdict, the local bytes when they were read, and the architecture
     * entry when one exists. read passes the entry on to the consistency check request.
     */
    private static class ReadResult implements Serializable {
        private static final long serialVersionUID = 4599058873426396666L;
        boolean consist;
        byte[] content;
        ResourceEntry entry;

        ReadResult(boolean consist, byte[] content, ResourceEntry entry) {
            this.consist = consist;
            this.content = content;
            this.entry = entry;
        }
    }
}
