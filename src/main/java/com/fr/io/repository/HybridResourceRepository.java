/*
 * Presents a main repository and a set of named fellow repositories as one repository. Lookups and
 * reads try the main repository first and then each fellow, translating the path by stripping the
 * main work root and joining the rest onto the fellow's work root. Creation, plain writes,
 * directory creation, lastModified and length go to the main repository only, while listings merge
 * results from all of them. Fellows can be attached and detached at runtime, and shutDown closes
 * the main repository and every fellow.
 */
package com.fr.io.repository;

import com.fr.io.repository.base.BaseResourceRepository;
import com.fr.io.repository.base.multi.MultiResourceRepository;
import com.fr.io.utils.ResourceIOUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.Filter;
import com.fr.stable.StableUtils;
import com.fr.workspace.resource.ResourceIOException;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HybridResourceRepository extends BaseResourceRepository implements MultiResourceRepository {

    /**
     * The main repository's name becomes this repository's name in the constructor, and its
     * separator, identity and work root are reported as this repository's own.
     */
    private final ResourceRepository MAIN_REPOSITORY;
    /**
     * Keyed by each fellow's repository name, so a fellow with an already used name replaces the
     * earlier one. HashMap iteration order is unspecified, so when several fellows hold the same
     * path, which one answers does not follow the order they were added in.
     */
    private final Map<String, ResourceRepository> fellows;

    public HybridResourceRepository(ResourceRepository repository, ResourceRepository... fellow) {
        super(repository.getRepoName());
        this.MAIN_REPOSITORY = repository;
        this.fellows = new HashMap<String, ResourceRepository>(8);

        // With no fellows given, the map stays empty and every call is answered by the main
        // repository alone.
        for (ResourceRepository resourceRepository : fellow) {
            this.fellows.put(resourceRepository.getRepoName(), resourceRepository);
        }
    }

    @Override
    public String getSeparator() {
        return MAIN_REPOSITORY.getSeparator();
    }

    @Override
    public String getIdentity() {
        return MAIN_REPOSITORY.getIdentity();
    }

    @Override
    public String getWorkRoot() {
        return MAIN_REPOSITORY.getWorkRoot();
    }

    /**
     * 获取文件入口
     */
    @Override
    public FineFileEntry getEntry(String path) {
        // Presence is checked with exist before getEntry, so this returns null only when neither
        // the main repository nor any fellow has the path.
        if (existInMain(path)) {
            return MAIN_REPOSITORY.getEntry(path);
        }
        // Every fellow gets a path derived from the caller's path.
        for (Map.Entry<String, ResourceRepository> fellowEntry : fellows.entrySet()) {
            ResourceRepository fellow = fellowEntry.getValue();
            String fellowPath = getCorrespondPath(fellow, path);
            // get entry
            if (fellow.exist(fellowPath)) {
                return fellow.getEntry(fellowPath);
            }
        }
        return null;
    }

    /**
     * 列出路径下的文件
     */
    @Override
    public FineFileEntry[] listEntry(String path) {
        // Unlike list, duplicates are kept here; Arrays.asList requires every repository to return
        // an array, never null.
        List<FineFileEntry> list = new ArrayList<FineFileEntry>(Arrays.asList(MAIN_REPOSITORY.listEntry(path)));
        for (Map.Entry<String, ResourceRepository> fellowEntry : fellows.entrySet()) {
            ResourceRepository fellow = fellowEntry.getValue();
            String fellowPath = this.getCorrespondPath(fellow, path);
            list.addAll(Arrays.asList(fellow.listEntry(fellowPath)));
        }
        return list.toArray(new FineFileEntry[0]);
    }

    /**
     * 获取文件流
     */
    @Override
    public InputStream read(String path) throws ResourceIOException {
        InputStream in = null;
        // Without this early return, a fellow's stream could be returned for a path the main
        // repository already holds.
        if (existInMain(path)) {
            return MAIN_REPOSITORY.read(path);
        }
        // The loop does not stop at a hit, so when several fellows hold the path, the stream from
        // the last one iterated is returned; null when none holds it.
        for (Map.Entry<String, ResourceRepository> fellowEntry : fellows.entrySet()) {
            ResourceRepository fellow = fellowEntry.getValue();
            String fellowPath = getCorrespondPath(fellow, path);
            // read file
            if (fellow.exist(fellowPath)) {
                in = fellow.read(fellowPath);
            }
        }
        return in;
    }

    /**
     * 过滤出文件列表
     */
    @Override
    public String[] list(String path, Filter<String> filter) {
        // The set drops names that appear in more than one repository, and the original listing
        // order is lost.
        Set<String> sets = new HashSet<String>();
        java.util.Collections.addAll(sets, MAIN_REPOSITORY.list(path, filter));
        for (Map.Entry<String, ResourceRepository> fellowEntry : fellows.entrySet()) {
            ResourceRepository fellow = fellowEntry.getValue();
            String fellowPath = getCorrespondPath(fellow, path);
            java.util.Collections.addAll(sets, fellow.list(fellowPath, filter));
        }
        // 转换为string，去重
        return sets.toArray(new String[0]);
    }

    /**
     * 删除文件
     */
    @Override
    public boolean delete(String path) {
        if (existInMain(path)) {
            return MAIN_REPOSITORY.delete(path);
        }
        // Fellows are asked to delete without a prior exist check; the first one that reports
        // success ends the search.
        for (Map.Entry<String, ResourceRepository> fellowEntry : fellows.entrySet()) {
            ResourceRepository fellow = fellowEntry.getValue();
            String fellowPath = getCorrespondPath(fellow, path);
            if (fellow.delete(fellowPath)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 创建文件
     */
    @Override
    public boolean createFile(String path) throws ResourceIOException {
        // New files always land in the main repository, even under a path that already exists in a
        // fellow.
        return MAIN_REPOSITORY.createFile(path);
    }

    /**
     * 写文件
     */
    @Override
    public void write(String path, InputStream in) throws ResourceIOException {
        MAIN_REPOSITORY.write(path, in);
    }

    /**
     * 获得资源的URI
     */
    @Override
    public URL getResource(String path) {
        URL url = null;
        // The fellow branch returns from inside the loop; url stays null when no fellow holds the
        // path.
        if (!existInMain(path)) {
            for (Map.Entry<String, ResourceRepository> fellowEntry : fellows.entrySet()) {
                ResourceRepository fellow = fellowEntry.getValue();
                String fellowPath = getCorrespondPath(fellow, path);
                if (fellow.exist(fellowPath)) {
                    return fellow.getResource(fellowPath);
                }
            }

        } else {
            url = MAIN_REPOSITORY.getResource(path);

        }

        return url;
    }

    /**
     * 写文件
     */
    @Override
    public void write(String path, byte[] dest) throws ResourceIOException {
        MAIN_REPOSITORY.write(path, dest);
    }

    /**
     * 当且仅当path存在在MAIN_REPOSITORY
     */
    private boolean existInMain(String path) {
        return MAIN_REPOSITORY.exist(path);
    }

    /**
     * 当前文件是否存在
     */
    @Override
    public boolean exist(String path) {
        if (this.existInMain(path)) {
            return true;
        }
        for (Map.Entry<String, ResourceRepository> fellowEntry : fellows.entrySet()) {
            ResourceRepository fellow = fellowEntry.getValue();
            String fellowPath = getCorrespondPath(fellow, path);
            if (fellow.exist(fellowPath)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 创建文件夹
     */
    @Override
    public boolean createDirectory(String path) {
        // Directories are created only in the main repository.
        return MAIN_REPOSITORY.createDirectory(path);
    }

    /**
     * 是否为文件夹
     */
    @Override
    public boolean isDirectory(String path) {
        if (this.existInMain(path)) {
            return MAIN_REPOSITORY.isDirectory(path);
        }
        for (Map.Entry<String, ResourceRepository> fellowEntry : fellows.entrySet()) {
            ResourceRepository fellow = fellowEntry.getValue();
            String fellowPath = getCorrespondPath(fellow, path);
            if (fellow.exist(fellowPath)) {
                return fellow.isDirectory(fellowPath);
            }
        }
        return false;
    }

    /**
     * 最后修改时间
     */
    @Override
    public long lastModified(String path) {
        // Asks the main repository only, even for a path that exists only in a fellow.
        return MAIN_REPOSITORY.lastModified(path);
    }

    /**
     * 文件的大小
     */
    @Override
    public long length(String path) {
        return MAIN_REPOSITORY.length(path);
    }

    /**
     * 文件的复制
     */
    @Override
    public boolean copy(String path, String dstPath) throws ResourceIOException {
        if (existInMain(path)) {
            return MAIN_REPOSITORY.copy(path, dstPath);
        }
        // A fellow file is copied into the main repository at dstPath. This branch returns false
        // when no fellow holds the file.
        for (Map.Entry<String, ResourceRepository> fellowEntry : fellows.entrySet()) {
            ResourceRepository fellow = fellowEntry.getValue();
            String fellowPath = getCorrespondPath(fellow, path);
            if (fellow.exist(fellowPath)) {
                // The fellow's stream is handed to the main repository's write, so the copy always
                // ends up in main at the untranslated dstPath.
                MAIN_REPOSITORY.write(dstPath, fellow.read(fellowPath));
                return true;
            }
        }
        return false;
    }


    /**
     * 重命名
     */
    @Override
    public boolean rename(String oldPath, String newPath) throws ResourceIOException {
        if (existInMain(oldPath)) {
            return MAIN_REPOSITORY.rename(oldPath, newPath);
        }
        for (Map.Entry<String, ResourceRepository> fellowEntry : fellows.entrySet()) {
            ResourceRepository fellow = fellowEntry.getValue();
            String fellowOldPath = getCorrespondPath(fellow, oldPath);
            if (fellow.exist(fellowOldPath)) {
                // Both paths are translated for the same fellow, so the file is renamed within
                // that fellow and never moved into main.
                return fellow.rename(fellowOldPath, getCorrespondPath(fellow, newPath));
            }
        }
        return false;
    }

    /**
     * 追加写文件 InputSteam
     */
    @Override
    public void appendWrite(String path, InputStream src) throws ResourceIOException {
        // The whole stream is read into memory first so the byte-array overload can do the lookup.
        this.appendWrite(path, ResourceIOUtils.inputStream2Bytes(src));
    }

    @Override
    public void appendWrite(String path, byte[] src) throws ResourceIOException {

        // When the path exists in no repository, nothing is written and no exception is thrown.
        if (existInMain(path)) {
            MAIN_REPOSITORY.appendWrite(path, src);
        } else {
            for (Map.Entry<String, ResourceRepository> fellowEntry : fellows.entrySet()) {
                ResourceRepository fellow = fellowEntry.getValue();
                String fellowPath = getCorrespondPath(fellow, path);
                if (fellow.exist(fellowPath)) {
                    fellow.appendWrite(fellowPath, src);
                    break;
                }
            }
        }
    }

    @Override
    public void shutDown() {
        MAIN_REPOSITORY.shutDown();
        for (Map.Entry<String, ResourceRepository> fellowEntry : fellows.entrySet()) {
            ResourceRepository fellow = fellowEntry.getValue();
            fellow.shutDown();
        }
    }

    @Override
    public void attach(ResourceRepository fellow) {
        // A fellow already attached under the same name is replaced without being shut down.
        this.fellows.put(fellow.getRepoName(), fellow);
    }

    @Override
    public void detach(String name) {
        // The name must be attached: remove returns null otherwise, and calling shutDown on it
        // throws NullPointerException.
        this.fellows.remove(name).shutDown();
    }

    @Override
    public ResourceRepository getMaster() {
        return MAIN_REPOSITORY;
    }


    @Override
    public Set<String> getFellows() {
        // keySet is a live view, so later attach and detach calls show up in the returned set.
        return this.fellows.keySet();
    }


    /**
     * 获取相对的path
     */
    private String getRelativePath(String path) {
        // indexOf finds the main work root anywhere in the path, not only as a prefix. Example:
        // root "/main", path "/main/a/b.txt": index 0, 0+5+1=6, giving "a/b.txt"; the +1 skips one
        // separator. For path "/main" alone, min(6, 5)=5 yields "". A path without the root is
        // logged and returned unchanged.
        int index = path.indexOf(MAIN_REPOSITORY.getWorkRoot());
        if (index > -1) {
            return path.substring(Math.min(index + MAIN_REPOSITORY.getWorkRoot().length() + 1, path.length()));
        }
        FineLoggerFactory.getLogger().error("[Resource] Can not recognize path: {}.", path);
        return path;
    }

    /**
     * 返回合适的 path
     */
    private String getCorrespondPath(ResourceRepository fellow, String path) {
        // The relative part is joined onto the fellow's own work root with StableUtils.pathJoin.
        return StableUtils.pathJoin(fellow.getWorkRoot(), getRelativePath(path));

    }


}
