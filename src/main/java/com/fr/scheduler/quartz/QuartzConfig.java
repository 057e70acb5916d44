/*
 * Keeps two scheduler tuning values as configuration entries, each in a Conf holder keyed by its
 * Identifier name: a thread count that defaults to 100 and a connection ceiling that defaults to
 * 50. Callers reach the shared object through getInstance, and the getters and setters read and
 * write straight through those holders.
 */
package com.fr.scheduler.quartz;

import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.Identifier;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;

public class QuartzConfig extends DefaultConfiguration {
    private static volatile QuartzConfig quartzConfig = null;

    /**
     * Asks ConfigContext for the instance on the first call and keeps it in the volatile field, so
     * later calls return the cached object without another lookup.
     */
    public static QuartzConfig getInstance() {
        if (quartzConfig == null) {
            quartzConfig = ConfigContext.getConfigInstance(QuartzConfig.class);
        }
        return quartzConfig;
    }
    @Identifier("threadCount")
    private Conf<Integer> threadCount = Holders.simple(100);
    @Identifier("maxConnections")
    private Conf<Integer> maxConnections = Holders.simple(50);
    public int getThreadCount() {
        return threadCount.get();
    }

    public void setThreadCount(int threadCount) {
        this.threadCount.set(threadCount);
    }

    public int getMaxConnections() {
        return maxConnections.get();
    }

    public void setMaxConnections(int maxConnections) {
        this.maxConnections.set(maxConnections);
    }

}
