/*
 * Base cache manager settings in which the disk path and size limits live in Conf holders with
 * defaults computed when the object is created. The disk store getter appends the current
 * machine's ID to the configured path, giving each machine its own directory. Default cache
 * settings and every factory getter return null; subclasses override them to supply values.
 */
package com.fr.ehcache.config;

import com.fr.cluster.engine.core.jchannel.MachineMarker;
import com.fr.config.DefaultConfiguration;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.stable.ProductConstants;
import com.fr.stable.StableUtils;
import com.fr.third.net.sf.ehcache.config.FactoryConfiguration;

public abstract class GenericCacheManagerConfig extends DefaultConfiguration implements FineCacheManagerConfig {
    /**
     * 1024 * 1024 = 1048576 bytes.
     */
    private static final long MB = 1024 * 1024L;
    /**
     * The default path is the environment home joined with "ehcache_disk_store" and this manager's
     * name.
     */
    private Conf<String> diskStorePath = Holders.simple(StableUtils.pathJoin(ProductConstants.getEnvHome(), "ehcache_disk_store", this.getName()));
    /**
     * One tenth of the JVM's current total heap, truncated to whole megabytes; for example a 512
     * MB total gives 51.2, cast to 51, so "51M". The value is fixed when the object is created and
     * does not follow later heap growth.
     */
    private Conf<String> maxBytesLocalHeap = Holders.simple((int) (Runtime.getRuntime().totalMemory() * 0.1 / MB) + "M");
    private Conf<String> maxBytesLocalDisk = Holders.simple("10G");
    private ClassLoader classloader;

    /**
     * 为disk store文件路径添加机器码
     *
     * @return 文件路径
     */
    @Override
    public String getDiskStore() {
        // For example, a stored path of base and a machine ID of id give base/id.
        return StableUtils.pathJoin(diskStorePath.get(), MachineMarker.currentID());
    }

    public void setDiskStorePath(String diskStorePath) {
        this.diskStorePath.set(diskStorePath);
    }

    @Override
    public String getMaxBytesLocalHeap() {
        return maxBytesLocalHeap.get();
    }

    public void setMaxBytesLocalHeap(String maxBytesLocalHeap) {
        this.maxBytesLocalHeap.set(maxBytesLocalHeap);
    }

    @Override
    public String getMaxBytesLocalDisk() {
        return maxBytesLocalDisk.get();
    }

    public void setMaxBytesLocalDisk(String maxBytesLocalDisk) {
        this.maxBytesLocalDisk.set(maxBytesLocalDisk);
    }

    public void setClassloader(ClassLoader classloader) {
        this.classloader = classloader;
    }

    @Override
    public ClassLoader getClassloader() {
        return this.classloader;
    }

    /**
     * Null here; subclasses override this to supply default cache settings.
     */
    public FineCacheConfig getDefaultCacheConfig() {
        return null;
    }

    /**
     * peer provider配置
     *
     * @return FactoryConfiguration
     */
    public FactoryConfiguration getCacheManagerPeerProviderFactory() {
        // Null means no peer provider factory is configured.
        return null;
    }

    /**
     * peer listener配置
     *
     * @return FactoryConfiguration
     */
    public FactoryConfiguration getCacheManagerPeerListenerFactory() {
        // Null means no peer listener factory is configured.
        return null;
    }

    /**
     * 获取cache manager的事件监听器
     *
     * @return FactoryConfiguration
     */
    public FactoryConfiguration getCacheManagerEventListenerFactory() {
        // Null means no manager event listener factory is configured.
        return null;
    }
}
