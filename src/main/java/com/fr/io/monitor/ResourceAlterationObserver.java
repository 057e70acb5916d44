/*
 * Detects changes under one repository directory by keeping a tree of ResourceEntry snapshots.
 * Each checkAndNotify merges every directory's stored children with a fresh listing sorted by
 * name. Names found only in the listing are reported created, together with their whole subtree.
 * Names found in both are refreshed and recursed into, and names found only in the snapshot are
 * reported deleted after their descendants. initialize builds the snapshot the first scan compares
 * with, and listeners get onStart and onStop around each scan.
 */
package com.fr.io.monitor;

import com.fr.io.repository.FineFileEntry;
import com.fr.io.repository.ResourceRepository;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.Filter;
import com.fr.stable.StableUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches a directory of a resource repository: each checkAndNotify lists the directory tree
 * again, compares it with the entries of the previous scan and tells the listeners which
 * directories and files were created, changed or deleted. Names the filter rejects are left out.
 */
public class ResourceAlterationObserver implements Serializable {

    private static final long serialVersionUID = 6102739837045237311L;

    /**
     * Fresh listings and stored children are both kept in this order, which the merge in
     * checkAndNotify relies on.
     */
    private static final Comparator<FineFileEntry> NAME_COMPARATOR = new Comparator<FineFileEntry>() {
        @Override
        public int compare(FineFileEntry o1, FineFileEntry o2) {
            return o1.getName().compareTo(o2.getName());
        }
    };

    private static final FineFileEntry[] EMPTY_FILES = new FineFileEntry[0];

    /**
     * Copy-on-write lets listeners be added or removed while a scan is iterating over them.
     */
    private final transient List<ResourceAlterationListener> listeners = new CopyOnWriteArrayList<ResourceAlterationListener>();

    private final ResourceEntry rootEntry;

    private final transient Filter<String> nameFilter;

    /**
     * @param repository   repository watched
     * @param relativePath directory watched, relative to the work root
     * @param nameFilter   names to watch
     */
    public ResourceAlterationObserver(ResourceRepository repository, String relativePath, Filter<String> nameFilter) {
        this(new ResourceEntry(repository, relativePath), nameFilter);
    }

    public ResourceAlterationObserver(ResourceEntry rootEntry, Filter<String> nameFilter) {
        if (rootEntry == null) {
            throw new IllegalArgumentException("Root entry is missing");
        }
        this.rootEntry = rootEntry;
        this.nameFilter = nameFilter;
    }

    /**
     * directory watched, relative to the work root
     */
    public String getDirectory() {
        return rootEntry.getPath();
    }

    public ResourceEntry getRootEntry() {
        return rootEntry;
    }

    public ResourceRepository getDependency() {
        return rootEntry.getDependency();
    }

    public void addListener(ResourceAlterationListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(ResourceAlterationListener listener) {
        if (listener != null) {
            // add allows duplicates and remove takes one occurrence per call, so the loop runs
            // until no registration is left.
            while (listeners.remove(listener)) {
                // removes every registration of it
            }
        }
    }

    /**
     * reads the watched tree as it is now, as the state later scans compare with
     */
    public void initialize() {
        // Builds the child snapshot recursively through doListEntries, with each level sorted by
        // listFiles.
        rootEntry.refresh(rootEntry.getPath());
        rootEntry.setChildren(doListEntries(rootEntry));
    }

    /**
     * stops notifying: the listeners are dropped
     */
    public void destroy() {
        listeners.clear();
    }

    /**
     * compares the tree with the previous scan and notifies the listeners of every difference
     */
    public void checkAndNotify() {
        for (ResourceAlterationListener listener : listeners) {
            listener.onStart(this);
        }
        try {
            // If the directory is gone but the root entry still records it as existing, it is
            // compared with an empty listing, so everything below it is reported deleted.
            // Otherwise nothing is compared.
            if (exists(rootEntry.getPath())) {
                checkAndNotify(rootEntry, rootEntry.getChildren(), listFiles(rootEntry.getPath()));
            } else if (rootEntry.isExists()) {
                checkAndNotify(rootEntry, rootEntry.getChildren(), EMPTY_FILES);
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error("[Resource] scan " + getDirectory() + " failed: " + e.getMessage(), e);
        }
        for (ResourceAlterationListener listener : listeners) {
            listener.onStop(this);
        }
    }

    /**
     * Walks the previous children and the current listing, both in name order, as a merge.
     */
    private void checkAndNotify(ResourceEntry parent, ResourceEntry[] previous, FineFileEntry[] files) {
        int c = 0;
        // current ends up index-aligned with files, holding one entry for each listed name.
        ResourceEntry[] current = files.length > 0 ? new ResourceEntry[files.length] : ResourceEntry.EMPTY_ENTRIES;
        for (ResourceEntry entry : previous) {
            // Example: previous [a, c] and files [b, c, d]. For a, b is neither below a nor equal
            // to it, so a is deleted. For c, b is created and then c matches. The final loop
            // creates d, which gives [b, c, d].
            while (c < files.length && files[c].getName().compareTo(entry.getName()) < 0) {
                current[c] = createEntry(parent, files[c]);
                doCreate(current[c]);
                c++;
            }
            if (c < files.length && files[c].getName().equals(entry.getName())) {
                doMatch(entry);
                // A matched file has no listing, so its stored children are compared with nothing.
                checkAndNotify(entry, entry.getChildren(), entry.isDirectory() ? listFiles(entry.getPath()) : EMPTY_FILES);
                current[c] = entry;
                c++;
            } else {
                // The descendants are reported deleted before the entry itself.
                checkAndNotify(entry, entry.getChildren(), EMPTY_FILES);
                doDelete(entry);
            }
        }
        for (; c < files.length; c++) {
            current[c] = createEntry(parent, files[c]);
            doCreate(current[c]);
        }
        // The new array replaces the snapshot, so the next scan compares with it.
        parent.setChildren(current);
    }

    private ResourceEntry createEntry(ResourceEntry parent, FineFileEntry file) {
        // The child's whole subtree is read here, so that doCreate can report all of it.
        ResourceEntry entry = parent.newChildInstance(StableUtils.pathJoin(parent.getPath(), file.getName()));
        entry.refresh(entry.getPath());
        entry.setChildren(doListEntries(entry));
        return entry;
    }

    private ResourceEntry[] doListEntries(ResourceEntry entry) {
        if (!entry.isDirectory()) {
            return ResourceEntry.EMPTY_ENTRIES;
        }
        FineFileEntry[] files = listFiles(entry.getPath());
        ResourceEntry[] children = files.length > 0 ? new ResourceEntry[files.length] : ResourceEntry.EMPTY_ENTRIES;
        for (int i = 0; i < files.length; i++) {
            children[i] = createEntry(entry, files[i]);
        }
        return children;
    }

    private void doCreate(ResourceEntry entry) {
        for (ResourceAlterationListener listener : listeners) {
            if (entry.isDirectory()) {
                listener.onDirectoryCreate(entry.getPath());
            } else {
                listener.onFileCreate(entry.getPath());
            }
        }
        // Children are reported after their parent, recursively.
        for (ResourceEntry child : entry.getChildren()) {
            doCreate(child);
        }
    }

    private void doMatch(ResourceEntry entry) {
        // A true result from refresh is what marks a change; the matched entry is refreshed either
        // way.
        if (entry.refresh(entry.getPath())) {
            for (ResourceAlterationListener listener : listeners) {
                if (entry.isDirectory()) {
                    listener.onDirectoryChange(entry.getPath());
                } else {
                    listener.onFileChange(entry.getPath());
                }
            }
        }
    }

    private void doDelete(ResourceEntry entry) {
        for (ResourceAlterationListener listener : listeners) {
            if (entry.isDirectory()) {
                listener.onDirectoryDelete(entry.getPath());
            } else {
                listener.onFileDelete(entry.getPath());
            }
        }
    }

    private boolean exists(String relativePath) {
        ResourceRepository repository = getDependency();
        // Paths are relative to the repository work root, and a missing repository counts as not
        // existing.
        return repository != null && repository.exist(StableUtils.pathJoin(repository.getWorkRoot(), relativePath));
    }

    /**
     * the children of a directory that pass the filter, in name order
     */
    private FineFileEntry[] listFiles(String relativePath) {
        ResourceRepository repository = getDependency();
        if (repository == null) {
            return EMPTY_FILES;
        }
        FineFileEntry[] entries = repository.listEntry(StableUtils.pathJoin(repository.getWorkRoot(), relativePath));
        if (entries == null || entries.length == 0) {
            return EMPTY_FILES;
        }
        List<FineFileEntry> list = new ArrayList<FineFileEntry>();
        for (FineFileEntry entry : entries) {
            // Null entries and names the filter rejects are dropped; with no filter, every name is
            // kept.
            if (entry != null && (nameFilter == null || nameFilter.accept(entry.getName()))) {
                list.add(entry);
            }
        }
        FineFileEntry[] result = list.toArray(EMPTY_FILES);
        // Sorting makes the listing comparable with the stored children in the merge.
        Arrays.sort(result, NAME_COMPARATOR);
        return result;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[directory='" + getDirectory() + "', listeners=" + listeners.size() + "]";
    }
}
