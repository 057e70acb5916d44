/*
 * Carries one resource operation: a make factory records a path plus at most one payload (second
 * path, byte array, stream or name filter), and init checks and rewrites the path before any
 * operation runs. init limits ".." climbing, picks the repository from the still-relative path,
 * then prefixes it with the environment or work root; the second path gets the same treatment but
 * no repository, so rename and copy run on the first path's repository. Isolation mode, read from
 * ResourceIOUtils on each call, decides both repository and root.
 */
package com.fr.io.utils;

import com.fr.io.context.ResourceModuleContext;
import com.fr.io.filter.ResourceFilter;
import com.fr.io.repository.FineFileEntry;
import com.fr.io.repository.ResourceRepository;
import com.fr.stable.ArrayUtils;
import com.fr.stable.Filter;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.workspace.WorkContext;
import com.fr.workspace.resource.ResourceIOException;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;

/**
 * 最小资源单元封装类
 */
@SuppressWarnings("all")
class ResourceUnit {

    private final static String BACKSLASH = "\\";

    private final static String SLASH = "/";

    private final static String DOUBLE_DOT = "..";

    private ResourceRepository repo;

    private String path;

    private String anotherPath;

    private byte[] data;

    private InputStream dataStream;

    private Filter<String> filter;


    static ResourceUnit make(String path) {
        return new ResourceUnit(path);
    }

    static ResourceUnit make(String path, String anotherPath) {
        return new ResourceUnit(path, anotherPath);
    }

    static ResourceUnit make(String path, byte[] data) {
        return new ResourceUnit(path, data);
    }

    static ResourceUnit make(String path, InputStream dataStream) {
        return new ResourceUnit(path, dataStream);
    }

    static ResourceUnit make(String path, Filter<String> filter) {
        return new ResourceUnit(path, filter);
    }

    private ResourceUnit(String path) {
        this(path, (String) null);
    }

    private ResourceUnit(String path, String anotherPath) {
        this.path = path;
        this.anotherPath = anotherPath;
        this.init();
    }

    private ResourceUnit(String path, byte[] data) {
        this.path = path;
        this.data = data;
        this.init();
    }

    private ResourceUnit(String path, InputStream in) {
        this.path = path;
        this.dataStream = in;
        this.init();
    }

    private ResourceUnit(String path, Filter<String> filter) {
        this.path = path;
        this.filter = filter;
        this.init();
    }

    /**
     * A null path throws IllegalArgumentException, so no unit exists without one; the assert is
     * only checked when assertions are enabled.
     */
    private void init() {
        if (path != null) {
            path = this.preHandle(path);
            repo = this.getRepository(path);
            path = this.getTargetPath(path);
            assert repo != null;
            if (anotherPath != null) {
                anotherPath = this.preHandle(anotherPath);
                anotherPath = this.getTargetPath(anotherPath);
            }
        } else {
            throw new IllegalArgumentException("Path is required for Resource IO operation");
        }
    }

    FineFileEntry getEntry() {
        return repo.getEntry(path);
    }

    FineFileEntry[] listEntry() {
        return repo.listEntry(path);
    }

    URL getResource() {
        return repo.getResource(path);
    }

    InputStream read() throws ResourceIOException {
        return repo.read(path);
    }

    String[] list() {
        return repo.list(path, filter);
    }

    byte[] readFully() {
        return repo.readFully(path);
    }

    InputStream openStream() {
        return repo.openStream(path);
    }

    /**
     * A non-empty array takes precedence over the stream; an empty or null array with no stream
     * throws, so empty content cannot be written here.
     */
    void write() {
        if (ArrayUtils.isNotEmpty(data)) {
            repo.write(path, data);
        } else if (dataStream != null) {
            repo.write(path, dataStream);
        } else {
            throw new IllegalArgumentException("No data array or inputSteam set to write");
        }
    }

    boolean createFile() {
        return repo.createFile(path);
    }

    boolean createDirectory() {
        return repo.createDirectory(path);
    }

    boolean delete() {
        return repo.delete(path);
    }

    boolean rename() {
        return repo.rename(path, anotherPath);
    }

    boolean exist() {
        return repo.exist(path);
    }

    void appendWrite() throws ResourceIOException {
        repo.appendWrite(path, data);
    }

    boolean copy() throws ResourceIOException {
        return repo.copy(path, anotherPath);
    }

    boolean isDirectory() {
        return repo.isDirectory(path);
    }

    boolean isDirectoryExist() {
        return repo.exist(path) && repo.isDirectory(path);
    }

    long lastModified() {
        return repo.lastModified(path);
    }

    long length() {
        return repo.length(path);
    }

    /**
     * Returns the rewritten, root-prefixed path, not the argument given to make.
     */
    String getRealPath() {
        return path;
    }

    /**
     * Only outside isolation mode can a filter-accepted path go to the module's current
     * repository; everything else uses the underlying repository.
     */
    private ResourceRepository getRepository(String path) {
        if (!ResourceIOUtils.isIsolationMode()) {
            return isResource(path) ? ResourceModuleContext.getCurrentRepo() : ResourceIOUtils.getUnderlying();
        }
        return ResourceIOUtils.getUnderlying();
    }

    /**
     * The root is the environment path in isolation mode, else the configured work root; a
     * Windows-style root gets slashes and a trailing slash, so "C:\env" becomes "C:/env/". A path
     * already starting with that root is rejected.
     */
    private String getTargetPath(String path) {
        String iosRoot;
        if (ResourceIOUtils.isIsolationMode()) {
            iosRoot = this.getEnvPath();
        } else {
            iosRoot = ResourceModuleContext.getConfig().getWorkRoot();
        }
        if (RepositoryUtils.isWindowsPath(iosRoot)) {
            iosRoot = iosRoot.replace(BACKSLASH, SLASH);
        }
        String iosRootPath = iosRoot.endsWith(SLASH) ? iosRoot : iosRoot.concat(SLASH);
        if (path.startsWith(iosRootPath)) {
            throw new RuntimeException("Absolute path is not permitted!");
        }
        return isResource(path) ? this.toResPath(path) : this.toLocalPath(path);
    }

    /**
     * A "WAR" repository always gets "/WEB-INF". Otherwise the workspace path is used; when empty,
     * the load location is searched for "WEB-INF", else "classes", else "lib", and an index above
     * 0 cuts it at index plus 8 characters, so "/app/WEB-INF/lib/x.jar" gives "/app/WEB-INF/".
     * Otherwise the location's parent is used.
     */
    private String getEnvPath() {
        if (ResourceIOUtils.getUnderlying().getIdentity().equals("WAR")) {
            return "/WEB-INF";
        }

        String path = WorkContext.getCurrent().getPath();

        // 未设置工作路径时，根据本类的加载位置推断
        if (StringUtils.isEmpty(path)) {
            String location = "";
            try {
                String lp = ResourceIOUtils.class.getProtectionDomain().getCodeSource().getLocation().getPath();
                location = URLDecoder.decode(lp, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
            int envIndex = location.indexOf("WEB-INF");
            if (envIndex < 0) {
                envIndex = location.indexOf("classes");
            }
            if (envIndex < 0) {
                envIndex = location.indexOf("lib");
            }
            if (envIndex > 0) {
                path = location.substring(0, envIndex + "WEB-INF".length() + 1);
            } else {
                //can't locate WEB-INF path, fall back to the parent directory
                path = RepositoryUtils.getParent(location);
            }
        }
        return path;
    }

    /**
     * Tracks a running depth, ".." subtracting one and other segments except empty or "." adding
     * one, and rejects once it drops below -1: "../a/../b" passes (-1, 0, -1, 0), "../../a" fails
     * at -2.
     */
    private String preHandle(String path) {
        if (RepositoryUtils.isWindowsPath(path)) {
            path = path.replace(BACKSLASH, SLASH);
        }
        int depth = 0;
        for (String segment : path.split(SLASH)) {
            if (DOUBLE_DOT.equals(segment)) {
                depth--;
                if (depth < -1) {
                    throw new RuntimeException("Only one \"../\" permitted in path!");
                }
            } else if (!segment.isEmpty() && !".".equals(segment)) {
                depth++;
            }
        }
        return path;
    }

    /**
     * Always false in isolation mode, so there every path takes the local branch.
     */
    private boolean isResource(String path) {
        return !ResourceIOUtils.isIsolationMode() && ResourceFilter.getInstance().accept(path);
    }

    private String toResPath(String path) {
        String wr = ResourceIOUtils.isIsolationMode() ? this.getEnvPath() : ResourceModuleContext.getConfig().getWorkRoot();
        if (wr.equals(SLASH)) {
            return SLASH.concat(path);
        }
        return StableUtils.pathJoin(wr, path);
    }

    /**
     * Uses the environment path even outside isolation mode, where toResPath uses the work root
     * instead.
     */
    private String toLocalPath(String path) {
        if (this.getEnvPath().equals(SLASH)) {
            return SLASH.concat(path);
        }
        return StableUtils.pathJoin(this.getEnvPath(), path);
    }


}
