/*
 * Lazily created singleton factory, guarded by double-checked locking on a volatile field, that
 * builds SyncRepository instances under the SYNC identity.
 */
package com.fr.io.sync.repository;

import com.fr.io.SyncModuleContext;
import com.fr.io.base.provider.impl.SimpleRepositoryFactory;
import com.fr.io.context.ResourceModuleContext;
import com.fr.io.repository.ResourceRepository;

/**
 * 同步仓库工厂
 */
public class SyncRepositoryFactory extends SimpleRepositoryFactory {

    private static final long serialVersionUID = 4599058873426397777L;

    public static final String IDENTITY = "SYNC";

    private static volatile SyncRepositoryFactory instance;

    public static SyncRepositoryFactory getInstance() {
        if (instance == null) {
            synchronized (SyncRepositoryFactory.class) {
                if (instance == null) {
                    instance = new SyncRepositoryFactory();
                }
            }
        }
        return instance;
    }

    public SyncRepositoryFactory() {
        super(IDENTITY);
    }

    /**
     * root is ignored: each call wraps the current repository from ResourceModuleContext, which
     * supplies the work root, together with the architecture from SyncModuleContext. Every call
     * makes a new repository and a new listener registration.
     */
    @Override
    public ResourceRepository produce(String id, String root) {
        return new SyncRepository(id,
                ResourceModuleContext.getCurrentRepo(),
                SyncModuleContext.getArchContext().getArchitecture()
        );
    }

}
