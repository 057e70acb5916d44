/*
 * Builds and caches a filtered tree of ResourceEntry objects mirroring a repository directory.
 * initialize refreshes the root and runs a ListEntryTask on a fresh ForkJoinPool. Each task lists
 * one directory through rawListFile, creates a child entry per accepted name, forks a task per
 * subdirectory, then sets its sorted children on its own parent entry. The name filter is kept
 * here and also passed to the observer superclass.
 */
package com.fr.io.base.arch;

import com.fr.io.monitor.ResourceAlterationObserver;
import com.fr.io.monitor.ResourceEntry;
import com.fr.io.repository.FineFileEntry;
import com.fr.io.repository.ResourceRepository;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.Filter;
import com.fr.stable.Filters;
import com.fr.stable.StableUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.RecursiveTask;

/**
 * File 容器
 * 缓存所有当前容器下的所有文件信息
 */
public class ResourceStructure extends ResourceAlterationObserver {

    /**
     * Orders entries by case-sensitive String comparison of their paths, so "root/B" sorts before
     * "root/a".
     */
    private static final transient Comparator<ResourceEntry> RESOURCE_ENTRY_COMPARATOR = new Comparator<ResourceEntry>() {
        @Override
        public int compare(ResourceEntry o1, ResourceEntry o2) {
            return o1.getPath().compareTo(o2.getPath());
        }
    };
    private final transient Filter<String> filter;

    public ResourceStructure(ResourceRepository repository, String relativePath) {
        super(repository, relativePath, Filters.<String>all());
        this.filter = Filters.all();
    }

    public ResourceStructure(ResourceRepository repository, String relativePath, Filter<String> nameFilter) {
        super(repository, relativePath, nameFilter);
        this.filter = nameFilter;
    }

    public ResourceStructure(ResourceEntry rootEntry, Filter<String> nameFilter) {
        super(rootEntry, nameFilter);
        this.filter = nameFilter;
    }

    @Override
    public void initialize() {
        ResourceEntry rootEntry = getRootEntry();
        rootEntry.refresh(rootEntry.getPath());
        // On success the task has already set these same children on the root; on failure this
        // stores EMPTY_ENTRIES instead.
        rootEntry.setChildren(forkJoinListEntry(rootEntry.getPath(), rootEntry));
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    /**
     * Names failing the filter are dropped here, so a rejected directory is never descended into.
     */
    private FineFileEntry[] rawListFile(String relativePath) {
        String path = getDependencyPath(relativePath);
        FineFileEntry[] entries = getDependency().listEntry(path);
        List<FineFileEntry> list = new ArrayList<FineFileEntry>();
        for (FineFileEntry entry : entries) {
            if (filter.accept(entry.getName())) {
                list.add(entry);
            }
        }
        return list.toArray(new FineFileEntry[0]);
    }

    private ResourceEntry[] forkJoinListEntry(String relativePath, ResourceEntry parent) {
        // A new pool of parallelism 10 is made for each call and shut down in finally.
        // Interruption or a task exception is logged and yields EMPTY_ENTRIES.
        ForkJoinPool forkJoinPool = new ForkJoinPool(10);
        try {
            return forkJoinPool.submit(new ListEntryTask(relativePath, parent)).get();
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        } finally {
            forkJoinPool.shutdown();
        }
        return ResourceEntry.EMPTY_ENTRIES;
    }

    private String getDependencyPath(String relativePath) {
        return StableUtils.pathJoin(getDependency().getWorkRoot(), relativePath);
    }

    /**
     * Built from the parent entry's path; rawListFile adds the work root when it lists the
     * directory.
     */
    private String getEntryPath(ResourceEntry parent, FineFileEntry child) {
        return StableUtils.pathJoin(parent.getPath(), child.getName());
    }

    private class ListEntryTask extends RecursiveTask<ResourceEntry[]> {
        private final String path;
        private final ResourceEntry parent;

        ListEntryTask(String path, ResourceEntry resourceEntry) {
            this.path = path;
            this.parent = resourceEntry;
        }

        @Override
        protected ResourceEntry[] compute() {
            List<ListEntryTask> forks = new ArrayList<ListEntryTask>();

            List<ResourceEntry> children = new ArrayList<ResourceEntry>();
            // A listing failure is logged, and the children and forks collected so far are still
            // joined, sorted and stored.
            try {
                for (FineFileEntry entry : rawListFile(path)) {
                    String childPath = getEntryPath(parent, entry);
                    ResourceEntry entryChild = parent.newChildInstance(childPath);
                    // Strict parents have each child refresh itself from its path. Otherwise the
                    // listing's directory flag, timestamp and size are copied without another
                    // lookup.
                    if (parent.isStrict()) {
                        entryChild.refresh(childPath);
                    } else {
                        entryChild.setExists(true);
                        entryChild.setDirectory(entry.isDirectory());
                        entryChild.setLastModified(entry.getTimestamp());
                        entryChild.setLength(entry.getSize());
                    }
                    children.add(entryChild);
                    if (entry.isDirectory()) {
                        ListEntryTask fork = new ListEntryTask(childPath, entryChild);
                        // Forked at once so subdirectories are listed in parallel with the rest of
                        // this loop.
                        fork.fork();
                        forks.add(fork);
                    }
                }
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }

            // Results are ignored because each subtask sets its own parent's children; joining
            // makes sure the subtree is complete before this task returns.
            for (ListEntryTask fork : forks) {
                fork.join();
            }
            Collections.sort(children, RESOURCE_ENTRY_COMPARATOR);
            ResourceEntry[] childrenArray = children.toArray(ResourceEntry.EMPTY_ENTRIES);
            parent.setChildren(childrenArray);
            return childrenArray;
        }
    }
}
