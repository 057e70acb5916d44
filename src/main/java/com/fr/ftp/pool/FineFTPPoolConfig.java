/*
 * Holds the tunable commons-pool2 settings for FTP client pools as persisted configuration
 * entries, each a Conf holder keyed by its Identifier, and turns them into a
 * GenericObjectPoolConfig. getPoolConfig looks up the stored instance through ConfigContext,
 * caches it in singleton and copies every current value into a pool config. A pool created later
 * therefore picks up edited values, while existing pools keep the settings they were built with.
 */
package com.fr.ftp.pool;

import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.Identifier;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.third.org.apache.commons.pool2.impl.GenericObjectPoolConfig;

public class FineFTPPoolConfig extends DefaultConfiguration {
    /**
     * Filled lazily by getPoolConfig; volatile so other threads see the instance once it has been
     * assigned.
     */
    private static volatile FineFTPPoolConfig singleton;

    /**
     * Upper bound on clients, idle plus borrowed, in one pool; with the defaults a pool keeps at
     * most 20 idle clients and 40 in all.
     */
    @Identifier("maxTotal")
    private Conf<Integer> maxTotal = Holders.simple(40);

    @Identifier("maxIdle")
    private Conf<Integer> maxIdle = Holders.simple(20);

    @Identifier("minIdle")
    private Conf<Integer> minIdle = Holders.simple(0);

    @Identifier("testOnCreate")
    private Conf<Boolean> testOnCreate = Holders.simple(false);

    /**
     * Defaults to true, so every borrow calls FineFTPClientFactory.validateObject, and a client
     * that has lost its connection is destroyed rather than handed out.
     */
    @Identifier("testOnBorrow")
    private Conf<Boolean> testOnBorrow = Holders.simple(true);

    @Identifier("testOnReturn")
    private Conf<Boolean> testOnReturn = Holders.simple(false);

    @Identifier("testWhileIdle")
    private Conf<Boolean> testWhileIdle = Holders.simple(false);

    /**
     * In milliseconds
     */
    @Identifier("maxWaitMillis")
    private Conf<Long> maxWaitMillis = Holders.simple(-1L);

    /**
     * With the maxWaitMillis default of -1, a borrow from a full pool waits with no time limit;
     * when this is set to false, the borrow fails at once with NoSuchElementException.
     */
    @Identifier("blockWhenExhausted")
    private Conf<Boolean> blockWhenExhausted = Holders.simple(true);

    /**
     * 获取连接池配置
     *
     * @return GenericObjectPoolConfig
     */
    public static GenericObjectPoolConfig getPoolConfig() {
        // The configuration instance is fetched only while singleton is still null, but its values
        // are read afresh on every call.
        if (singleton == null) {
            singleton = ConfigContext.getConfigInstance(FineFTPPoolConfig.class);
        }
        // Each call builds a new config object, so pools never share one settings instance.
        GenericObjectPoolConfig poolConfig = new GenericObjectPoolConfig();
        poolConfig.setMaxTotal(singleton.getMaxTotal());
        poolConfig.setMaxIdle(singleton.getMaxIdle());
        poolConfig.setMinIdle(singleton.getMinIdle());
        poolConfig.setTestOnCreate(singleton.getTestOnCreate());
        poolConfig.setTestOnReturn(singleton.getTestOnReturn());
        poolConfig.setTestWhileIdle(singleton.getTestWhileIdle());
        poolConfig.setTestOnBorrow(singleton.getTestOnBorrow());
        poolConfig.setMaxWaitMillis(singleton.getMaxWaitMillis());
        poolConfig.setBlockWhenExhausted(singleton.getBlockWhenExhausted());
        return poolConfig;
    }

    /**
     * 获取池中允许的最多连接数
     *
     * @return int
     */
    public int getMaxTotal() {
        return maxTotal.get();
    }

    public void setMaxTotal(int maxTotal) {
        this.maxTotal.set(maxTotal);
    }

    /**
     * 获取池中允许的最多闲置连接数
     *
     * @return int
     */
    public int getMaxIdle() {
        return maxIdle.get();
    }

    public void setMaxIdle(int maxIdle) {
        this.maxIdle.set(maxIdle);
    }

    /**
     * 获取池中允许的最少闲置连接数
     *
     * @return int
     */
    public int getMinIdle() {
        return minIdle.get();
    }

    public void setMinIdle(int minIdle) {
        this.minIdle.set(minIdle);
    }

    /**
     * 是否在创建FineFTP链接时执行额外的测试操作
     *
     * @return boolean
     */
    public boolean getTestOnCreate() {
        return testOnCreate.get();
    }

    public void setTestOnCreate(boolean testOnCreate) {
        this.testOnCreate.set(testOnCreate);
    }

    /**
     * 是否在借用FineFTP连接时执行额外的测试操作
     *
     * @return boolean
     */
    public boolean getTestOnBorrow() {
        return testOnBorrow.get();
    }

    public void setTestOnBorrow(boolean testOnBorrow) {
        this.testOnBorrow.set(testOnBorrow);
    }

    /**
     * 是否在归还FineFTP连接时执行额外的测试操作
     *
     * @return boolean
     */
    public boolean getTestOnReturn() {
        return testOnReturn.get();
    }

    public void setTestOnReturn(boolean testOnReturn) {
        this.testOnReturn.set(testOnReturn);
    }

    /**
     * 是否在闲置时去检测FineFTP连接是否存活
     *
     * @return boolean
     */
    public boolean getTestWhileIdle() {
        return testWhileIdle.get();
    }

    public void setTestWhileIdle(boolean testWhileIdle) {
        this.testWhileIdle.set(testWhileIdle);
    }

    /**
     * 当连接池中没有连接可供使用时，阻塞多长时间（默认单位为毫秒）
     *
     * @return long
     */
    public long getMaxWaitMillis() {
        return maxWaitMillis.get();
    }

    public void setMaxWaitMillis(long maxWaitMillis) {
        this.maxWaitMillis.set(maxWaitMillis);
    }

    /**
     * 当连接池中没有连接可供使用时，是否需要阻塞来等待
     *
     * @return boolean
     */
    public boolean getBlockWhenExhausted() {
        return blockWhenExhausted.get();
    }

    public void setBlockWhenExhausted(boolean blockWhenExhausted) {
        this.blockWhenExhausted.set(blockWhenExhausted);
    }
}
