/*
 * Supplies one shared factory with the identity "ARCH" that builds ArchBarrierRepository
 * instances. Each instance is wired to the architecture provider the sync module's arch context
 * holds when produce is called.
 */
package com.fr.io.arch.repository;

import com.fr.io.SyncModuleContext;
import com.fr.io.base.provider.impl.SimpleRepositoryFactory;
import com.fr.io.repository.ResourceRepository;

/**
 * 架构仓库代理工厂
 */
public class ArchBarrierRepositoryFactory extends SimpleRepositoryFactory {

    private static final long serialVersionUID = 4599058873426393333L;

    public static final String IDENTITY = "ARCH";

    private static volatile ArchBarrierRepositoryFactory instance;

    public static ArchBarrierRepositoryFactory getInstance() {
        // Double-checked locking: volatile makes a fully constructed instance visible to other
        // threads once the field is non-null, and the lock runs the constructor at most once.
        if (instance == null) {
            synchronized (ArchBarrierRepositoryFactory.class) {
                if (instance == null) {
                    instance = new ArchBarrierRepositoryFactory();
                }
            }
        }
        return instance;
    }

    private ArchBarrierRepositoryFactory() {
        super(IDENTITY);
    }

    @Override
    public ResourceRepository produce(String name, String mountPoint) {
        return new ArchBarrierRepository(name, mountPoint, SyncModuleContext.getArchContext().getArchitecture());
    }
}
