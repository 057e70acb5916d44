/*
 * Component layer for the architecture part of the resource module. construct builds a
 * ResourceArchitecture over the current repository, exposes it through an ArchContext, and
 * installs a companion repository named after that repository. activate masks the companion
 * repository, passive discards and uninstalls it, and destruct destroys the architecture and drops
 * the context. Repository errors in activate and passive are logged, not thrown, so they never
 * reach the caller.
 */
package com.fr.io.arch;

import com.fr.io.arch.repository.ArchBarrierRepositoryFactory;
import com.fr.io.base.arch.ResourceArchitectureProvider;
import com.fr.io.base.exception.RepositoryException;
import com.fr.io.base.layer.ComponentLayer;
import com.fr.io.context.ResourceModuleContext;
import com.fr.io.context.info.ProfileFactory;
import com.fr.io.context.info.RepositoryProfile;
import com.fr.io.repository.ResourceRepository;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;

public class ArchLayer implements ComponentLayer<ArchContext> {

    private static final String ARCH_PREFIX = "ARCH_";

    static {
        // Runs once when the class loads, so the factory is already in the loader before any
        // construct installs the ARCH profile.
        ResourceModuleContext.getFactoryLoader().add(ArchBarrierRepositoryFactory.getInstance());
    }

    private ArchContext archContext;

    /**
     * Name of the installed companion repository; null or empty means nothing is installed, and
     * then activate and passive do nothing.
     */
    private String archRepoName;

    @Override
    public ArchContext entrance() {
        return archContext;
    }

    @Override
    public void activate() {
        try {
            if (StringUtils.isNotEmpty(archRepoName)) {
                ResourceModuleContext.getManager().mask(archRepoName);
            }
        } catch (RepositoryException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    @Override
    public void passive() {
        try {
            if (StringUtils.isNotEmpty(archRepoName)) {
                ResourceModuleContext.getManager().discard(archRepoName);
                ResourceModuleContext.getInstaller().uninstall(archRepoName);
                // Clearing the name turns a second passive call, or a later activate, into a no-op
                // until construct installs the repository again.
                archRepoName = null;
            }
        } catch (RepositoryException e) {
            FineLoggerFactory.getLogger().error(e.getMessage());
        }
    }

    @Override
    public void construct() throws Exception {
        ResourceRepository currentRepo = ResourceModuleContext.getCurrentRepo();
        // The architecture watches the repository only when it is not shared; a shared repository
        // gets the manual scan monitor instead.
        ResourceArchitecture architecture = new ResourceArchitecture(currentRepo, !ResourceModuleContext.getConfig().isRepoShared());
        archContext = new ArchContext(architecture);
        // The prefix keeps the companion name apart from the current repository's own name; for
        // example, a repository named reports gives ARCH_reports, installed on the same work root.
        archRepoName = ARCH_PREFIX + currentRepo.getRepoName();
        RepositoryProfile profile = ProfileFactory.create("ARCH", archRepoName, currentRepo.getWorkRoot());
        ResourceModuleContext.getInstaller().install(profile);
    }

    @Override
    public void destruct() throws Exception {
        destroyArchitecture();
        // After this, entrance, and so SyncModuleContext.getArchContext, return null.
        this.archContext = null;
    }

    private void destroyArchitecture() {
        ResourceArchitectureProvider architecture = this.archContext.getArchitecture();
        if (architecture != null) {
            architecture.destroy();
        }
    }
}
