/*
 * Serves the resources of a running web application as a repository, reading everything through
 * the servlet context. Paths use "/" as the separator. getEntry and isDirectory build on the
 * context's resource URLs, while exist builds on list, which filters the context's resource paths
 * down to direct child names. Every write, create, delete, rename and copy method throws
 * UnsupportedOperationException, as does lastModified, so callers may only read from it.
 */
package com.fr.io.repository.base.war;

import com.fr.io.repository.FineFileEntry;
import com.fr.io.repository.base.BaseResourceRepository;
import com.fr.io.utils.ResourceIOUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.Filter;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.workspace.resource.ResourceIOException;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.ServletContext;

/**
 *   War repository.
 *
 */
public class WarResourceRepository extends BaseResourceRepository {
    
    private ServletContext context;
    
    public WarResourceRepository(String repoName, String workRoot, ServletContext context) {
        super(repoName, workRoot);
        this.context = context;
    }

    @Override
    public String getSeparator() {
        return "/";
    }

    /**
     * 根据给定的路径，返回一个文件或目录的条目信息
     *
     * @param path 给定路径
     * @return 文件或目录的条目
     */
    @Override
    public FineFileEntry getEntry(String path) {
        // A null URL means the context has no resource at this path, so no entry is built and null
        // is returned.
        URL url = getResource(path);
        if (url != null) {
            FineFileEntry entry = new FineFileEntry(path);
            // A trailing slash in the URL path is taken to mean a directory; a container may leave
            // it off, so a path that has a resource at path + "/" is a directory too.
            entry.setDirectory(url.getPath().endsWith("/") || getResource(path + "/") != null);
            return entry;
        }
        return null;
    }

    /**
     * do not implement recursively
     *
     * @param path 给定路径
     * @return 子目录下的文件和目录
     */
    @Override
    public FineFileEntry[] listEntry(String path) {
        // Not recursive: only the direct child names from list(path) are joined to path and looked
        // up one by one.
        List l = new ArrayList();
        for (String e : list(path)) {
            l.add(getEntry(StableUtils.pathJoin(path, e)));
        }
        return (FineFileEntry[])l.toArray(new FineFileEntry[0]);
    }

    /**
     * 获取Resource的URL
     *
     * @param path Resource路径
     * @return Resource的URL，路径非法时返回null
     */
    @Override
    public URL getResource(String path) {
        try {
            // The servlet API returns null for an unmapped path; a malformed path is logged here
            // and also yields null, so callers handle both cases the same way.
            return context.getResource(path);
        } catch (MalformedURLException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    @Override
    public InputStream read(String path) throws ResourceIOException {
        // The servlet API returns null, rather than throwing, when no resource exists at the path.
        return context.getResourceAsStream(path);
    }

    @Override
    public String[] list(String path, Filter<String> filter) {
        // The trailing separator makes the prefix strip below remove a whole directory component.
        // For example, "/WEB-INF" becomes "/WEB-INF/", and the context paths "/WEB-INF/lib/" and
        // "/WEB-INF/web.xml" reduce to "lib/" and "web.xml".
        String fixed = path.endsWith(getSeparator()) ? path : path.concat(getSeparator());
        Set<String> set = context.getResourcePaths(fixed);
        if (set == null || set.size() == 0) {
            return ArrayUtils.EMPTY_STRING_ARRAY;
        }
        // A set drops duplicate names, and the returned order is not fixed.
        Set<String> list = new HashSet<String>();
        for (String s : set) {
            // Only paths that start exactly with the directory prefix are used; any other returned
            // path is skipped.
            int idx = s.indexOf(fixed);
            if (idx == 0) {
                String sub = s.substring(idx + fixed.length());
                // Keeps only the first segment, so "lib/" becomes "lib". A bare "/" splits to an
                // empty array and is kept as it is.
                String[] split = sub.split(getSeparator());
                sub = ArrayUtils.isEmpty(split) ? sub : split[0];
                // The filter is called on every candidate name without a null check, so callers
                // must pass a non-null filter.
                if (filter.accept(sub)) {
                    list.add(sub);
                }
            }
        }
        return list.toArray(new String[0]);
    }

    @Override
    public boolean exist(final String path) {
        // Existence is decided by whether the parent's listing contains this name. A path with an
        // empty parent is reported as existing without any lookup.
        String s = ResourceIOUtils.getParent(path);
        final String name = ResourceIOUtils.getName(path);
        if (StringUtils.isNotEmpty(s)) {
            return list(s, new Filter<String>() {
                @Override
                public boolean accept(String s) {
                    return s.equals(name);
                }
            }).length > 0;
        }
        return true;
    }

    @Override
    public boolean isDirectory(String path) {
        if (exist(path)) {
            try {
                URL url = context.getResource(path);
                // Unlike getEntry, this looks only for a trailing slash on the URL of the exact
                // path.
                return url.getPath().endsWith("/");
            } catch (MalformedURLException e) {
                FineLoggerFactory.getLogger().error(e.getMessage());
            }
        }
        return false;
    }

    @Override
    public long length(String path) {
        // Sizes are not read from the context; every path reports 0.
        return 0;
    }

    /**
     * Nothing to release, because the servlet context is not owned by this repository.
     */
    @Override
    public void shutDown() {

    }

    @Override
    public String getIdentity() {
        // Matches the "WAR" type name used by WarRepositoryFactory.
        return "WAR";
    }

    @Override
    public long lastModified(String path) {
        throw new UnsupportedOperationException("War does not support this operation");
    }

    @Override
    public void write(String path, byte[] bytes) {
        throw new UnsupportedOperationException("War does not support write");
    }

    @Override
    public boolean createFile(String path) {
        throw new UnsupportedOperationException("War does not support create file");
    }

    @Override
    public boolean createDirectory(String path) {
        throw new UnsupportedOperationException("War does not support create directory");
    }

    @Override
    public boolean delete(String path) {
        throw new UnsupportedOperationException("War does not support delete");
    }

    @Override
    public boolean rename(String path, String target) {
        throw new UnsupportedOperationException("War does not support rename");
    }

    @Override
    public void write(String s, InputStream inputStream) throws ResourceIOException {
        throw new UnsupportedOperationException("War does not support write");
    }

    @Override
    public void appendWrite(String s, InputStream inputStream) throws ResourceIOException {
        throw new UnsupportedOperationException("War does not support write");
    }

    @Override
    public void appendWrite(String s, byte[] bytes) throws ResourceIOException {
        throw new UnsupportedOperationException("War does not support write");
    }

    @Override
    public boolean copy(String path, String target) throws ResourceIOException {
        throw new UnsupportedOperationException("War does not support copy");
    }
}
