/*
 * Registers the FTP repository type. It names the profile and config classes, checks a config by
 * logging in once, and builds an FTPResourceRepository from a config. getInstance hands out one
 * shared factory, created on first use.
 */
package com.fr.ftp.repository;

import com.fr.ftp.client.FineFTP;
import com.fr.ftp.config.FTPConfig;
import com.fr.ftp.pool.FineFTPClientFactory;
import com.fr.io.base.provider.RepositoryFactoryProvider;
import com.fr.io.base.provider.impl.ConfigRepositoryFactory;
import com.fr.io.context.info.RepositoryProfile;
import com.fr.io.repository.ResourceRepository;
import com.fr.log.FineLoggerFactory;
import com.fr.third.org.apache.commons.pool2.impl.DefaultPooledObject;

public class FTPRepositoryFactory extends ConfigRepositoryFactory<FTPConfig> {

    private static volatile RepositoryFactoryProvider instance = null;

    /**
     * getInstance
     * @return RepositoryFactoryProvider
     */
    public static RepositoryFactoryProvider getInstance() {
        // Double-checked locking: the volatile field lets the unlocked first check see a fully
        // built instance, and the second check inside the lock stops two threads from both
        // constructing one.
        if (instance == null) {
            synchronized (FTPRepositoryFactory.class) {
                {
                    if (instance == null) {
                        instance = new FTPRepositoryFactory();
                    }
                }
            }
        }
        return instance;
    }

    private FTPRepositoryFactory() {
        super("FTP");
    }

    @Override
    public Class<? extends RepositoryProfile<FTPConfig>> getProfileClass() {
        return FTPRepositoryProfile.class;
    }

    @Override
    public Class<FTPConfig> getConfigClass() {
        return FTPConfig.class;
    }

    @Override
    public boolean verifyConfig(FTPConfig config) {
        // Building the factory rewrites the pass phrase of the passed config in place, as its
        // constructor shows, so the caller's config changes even when verification fails.
        FineFTPClientFactory factory = new FineFTPClientFactory(config);
        FineFTP fineFTP = null;
        try {
            fineFTP = factory.makeObject().getObject();
            return true;
        } catch (Exception e) {
            FineLoggerFactory.getLogger().warn(e.getMessage(), e);
            return false;
        } finally {
            try {
                // When makeObject threw, fineFTP is still null and destroyObject returns at its
                // null check; otherwise the test client is logged out and disconnected.
                factory.destroyObject(new DefaultPooledObject<FineFTP>(fineFTP));
            } catch (Exception e) {
                FineLoggerFactory.getLogger().warn(e.getMessage(), e);
            }
        }
    }

    @Override
    public ResourceRepository produce(String name, String path, FTPConfig config) {
        return new FTPResourceRepository(name, path, config);
    }
}
