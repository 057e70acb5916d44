/*
 * On startup, when the workspace runs from a war and a ServletContext singleton is found, copies
 * resources from the war's /WEB-INF into the local workspace directory. The top-level lib and
 * plugins entries are not copied, and files already present locally are left untouched. bootstrap
 * lists the filtered top-level entries, and copy walks each one recursively, writing only files.
 * After copying, the resource layer is switched to a hybrid repository built from the local copy
 * and the war source. stop puts back the plain file system repository singleton.
 */
package com.fr.io;

import com.fr.io.repository.FineFileEntry;
import com.fr.io.repository.HybridResourceRepository;
import com.fr.io.repository.ResourceRepository;
import com.fr.io.repository.base.fs.FSRepositoryFactory;
import com.fr.io.repository.base.fs.FileSystemRepository;
import com.fr.io.repository.base.war.WarRepositoryFactory;
import com.fr.io.utils.ResourceIOUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.module.Activator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.Filter;
import com.fr.stable.StableUtils;
import com.fr.workspace.WorkContext;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;

/**
 * war部署时,启动将war中的资源拷贝到本地工作目录.
 *
 */
public class BaseResourceActivator extends Activator {

    /**
     * Work root given to the war-side repository, so every source path is resolved under /WEB-INF.
     */
    public static final String WAR_WEB_INF = "/WEB-INF";
    /**
     * LIB and PLUGINS are matched only against top-level entry names in bootstrap, so a nested
     * directory with either name is still copied.
     */
    public static final String LIB = "lib";
    public static final String PLUGINS = "plugins";

    @Override
    public void start() {
        ServletContext context = findSingleton(ServletContext.class);
        // Both conditions are required; otherwise nothing is copied and the underlying repository
        // is left as it was.
        if (WorkContext.getCurrent().isWarDeploy() && context != null) {
            ResourceRepository source = new WarRepositoryFactory(context).produce("WAR", WAR_WEB_INF);
            ResourceRepository dest = FSRepositoryFactory.getInstance().produce("LOCAL_ENV", WorkContext.getCurrent().getPath());
            bootstrap(source, dest);
            // The hybrid repository is installed only after the copy has finished, with the local
            // repository passed before the war one.
            ResourceIOUtils.setUnderlying(new HybridResourceRepository(dest, source));
            FineLoggerFactory.getLogger().info("[Resource] War deploy bootstrap is completed!");
        }
    }

    /**
     * Each accepted top-level entry is copied by its bare name, which copy treats as a path
     * relative to both work roots.
     */
    private void bootstrap(ResourceRepository source, ResourceRepository dest) {
        FineFileEntry[] entries = list(source, source.getWorkRoot(), new Filter<FineFileEntry>() {
            @Override
            public boolean accept(FineFileEntry entry) {
                return !(entry.getName().equals(LIB) || entry.getName().equals(PLUGINS));
            }
        });
        for (FineFileEntry entry : entries) {
            copy(source, dest, entry.getName(), entry.isDirectory());
        }
    }

    /**
     * Path stays relative and is joined to each work root separately. For example, directory
     * "reportlets" holding "a.cpt" recurses with "reportlets/a.cpt", which is read from
     * sourceRoot/reportlets/a.cpt and written to destRoot/reportlets/a.cpt. Directories are never
     * written themselves, so an empty directory leaves nothing in the destination.
     */
    private void copy(ResourceRepository source, ResourceRepository dest, String path, boolean isDirectory) {
        String sourceWorkRoot = source.getWorkRoot();
        String destWorkRoot = dest.getWorkRoot();
        String sourceFullPath = StableUtils.pathJoin(sourceWorkRoot, path);
        if (isDirectory) {
            FineFileEntry[] entries = source.listEntry(sourceFullPath);
            for (FineFileEntry entry : entries) {
                copy(source, dest, StableUtils.pathJoin(path, entry.getName()), entry.isDirectory());
            }
        } else {
            String destFullPath = StableUtils.pathJoin(destWorkRoot, path);
            // Existing local files win, so local edits survive a restart and are not replaced by
            // the war copy.
            if (!dest.exist(destFullPath)) {
                InputStream inputStream = source.read(sourceFullPath);
                // A null stream means the source could not supply the file, and that file is
                // skipped.
                if (inputStream != null) {
                    try {
                        dest.write(destFullPath, inputStream);
                    } finally {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            FineLoggerFactory.getLogger().error(e.getMessage(), e);
                        }
                    }
                }
            }
        }
    }

    /**
     * Keeps the children of path that the filter accepts, in listing order, and returns a new
     * array that is empty rather than null when nothing is listed.
     */
    private FineFileEntry[] list(ResourceRepository repository, String path, Filter<FineFileEntry> filter) {
        FineFileEntry[] entries = repository.listEntry(path);
        List<FineFileEntry> entryList = new ArrayList<FineFileEntry>();
        if (!ArrayUtils.isEmpty(entries)) {
            for (FineFileEntry childEntry : entries) {
                if (filter.accept(childEntry)) {
                    entryList.add(childEntry);
                }
            }
        }
        return entryList.toArray(new FineFileEntry[0]);
    }

    /**
     * Restores the default file system repository whether or not start installed the hybrid one.
     */
    @Override
    public void stop() {
        // re-set the resource repository to FileSystemRepository
        ResourceIOUtils.setUnderlying(FileSystemRepository.getSingleton());
    }
}
