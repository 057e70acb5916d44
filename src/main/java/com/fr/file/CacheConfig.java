/*
 * Holds cache settings as configuration entries under the "CacheConfig" namespace: the cache
 * folder, a memory size limit, two CacheConfiguration objects and a template reload flag. Each
 * value lives in its own Conf holder, built in the constructor with a default, and the getters and
 * setters go straight through those holders. The cache folder is filled in lazily: while the
 * stored path has an empty name, the first read replaces it with a folder under the environment
 * home and creates it on disk.
 */
package com.fr.file;

import com.fr.cache.CacheConfiguration;
import com.fr.config.ConfigContext;
import com.fr.config.Configuration;
import com.fr.config.Identifier;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.stable.ProductConstants;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.workspace.WorkContext;

import java.io.File;

public class CacheConfig extends Configuration {
    private static volatile CacheConfig cacheConfig;
    @Identifier(value = "cacheDirectory", sensitive = true)
    private Conf<File> cacheDirectory;
    private Conf<Integer> maxMemSize;
    private Conf<CacheConfiguration> dbConfig;
    private Conf<CacheConfiguration> cptConfig;
    private Conf<Boolean> alwaysReloadTpl;

    public static CacheConfig getInstance() {
        if (CacheConfig.cacheConfig == null) {
            CacheConfig.cacheConfig = ConfigContext.getConfigInstance(CacheConfig.class);
        }
        return CacheConfig.cacheConfig;
    }

    public CacheConfig() {
        // A File built from an empty path has an empty name, which getCacheDirectory takes as "not
        // set yet".
        this.cacheDirectory = Holders.simple("cacheDirectory", new File(""), this.getNameSpace());
        // 4194304 is 4 * 1024 * 1024.
        this.maxMemSize = Holders.simple("maxMemSize", 4194304, this.getNameSpace());
        this.dbConfig = Holders.obj("dbConfig", new CacheConfiguration(), CacheConfiguration.class, this.getNameSpace());
        this.cptConfig = Holders.obj("cptConfig", new CacheConfiguration(), CacheConfiguration.class, this.getNameSpace());
        this.alwaysReloadTpl = Holders.simple("alwaysReloadTpl", true, this.getNameSpace());
    }

    @Override
    public String getNameSpace() {
        return "CacheConfig";
    }

    /**
     * Without a current WorkContext the folder is envHome/cache; with one, a further level named
     * by the app folder name is added, giving envHome/cache/<app folder>.
     */
    private File getApplicationDefaultCacheFolder() {
        if (WorkContext.getCurrent() == null) {
            return new File(StableUtils.pathJoin(new String[]{ProductConstants.getEnvHome(), "cache"}));
        }
        return new File(StableUtils.pathJoin(new String[]{ProductConstants.getEnvHome(), "cache", ProductConstants.getAppFolderName()}));
    }

    public File getCacheDirectory() {
        // Only an empty last path component triggers the default; any folder set through
        // setCacheDirectory is returned unchanged and is not created here.
        if (StringUtils.isEmpty(this.cacheDirectory.get().getName())) {
            this.cacheDirectory.set(this.getApplicationDefaultCacheFolder());
            try {
                StableUtils.mkdirs(this.cacheDirectory.get());
            } catch (Exception e) {
                throw new RuntimeException("Can't create or access the directory: " + this.cacheDirectory + ", please check your Permissions.", e);
            }
            // The JVM deletes the folder at normal exit, which for a directory succeeds only if it
            // is empty by then.
            this.cacheDirectory.get().deleteOnExit();
        }
        return this.cacheDirectory.get();
    }

    public void setCacheDirectory(final File cacheDirectory) {
        this.cacheDirectory.set(cacheDirectory);
    }

    public int getMaxMemSize() {
        return this.maxMemSize.get();
    }

    public void setMaxMemSize(final int maxMemSize) {
        this.maxMemSize.set(maxMemSize);
    }

    public CacheConfiguration getDbConfig() {
        return this.dbConfig.get();
    }

    public void setDbConfig(final CacheConfiguration dbConfig) {
        this.dbConfig.set(dbConfig);
    }

    public CacheConfiguration getCptConfig() {
        return this.cptConfig.get();
    }

    public void setAlwaysReloadTpl(final boolean alwaysReloadTpl) {
        this.alwaysReloadTpl.set(alwaysReloadTpl);
    }

    public boolean isAlwaysReloadTpl() {
        return this.alwaysReloadTpl.get();
    }

    public void setCptConfig(final CacheConfiguration cptConfig) {
        this.cptConfig.set(cptConfig);
    }
}
