/*
 * Stores three cluster settings: the node timeout, the beat interval and the check interval. They
 * are kept as configuration holders behind one shared instance, which AliveNodeConstants also
 * reads.
 */
package com.fr.cluster.engine.member.beat.assist;

import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.Identifier;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;

/**
 * server和node上报自己的状态的间隔
 */
public class NodeBeatToRedisConfig extends DefaultConfiguration {

    private static NodeBeatToRedisConfig instance = null;

    /**
     * Fetched from ConfigContext on the first call and cached for later calls.
     */
    public static NodeBeatToRedisConfig getInstance() {
        if (instance == null) {
            instance = ConfigContext.getConfigInstance(NodeBeatToRedisConfig.class);
        }
        return instance;
    }

    @Identifier("timeout")
    private Conf<Integer> timeout = Holders.simple(5 * 8 * 1000);

    @Identifier("beatInterval")
    private Conf<Integer> beatInterval = Holders.simple(8 * 1000);

    @Identifier("checkInterval")
    private Conf<Integer> checkInterval = Holders.simple(6 * 1000);


    public int getTimeout() {
        return timeout.get();
    }

    public void setTimeout(int timeout) {
        this.timeout.set(timeout);
    }

    public int getBeatInterval() {
        return beatInterval.get();
    }

    public void setBeatInterval(int beatInterval) {
        this.beatInterval.set(beatInterval);
    }

    public int getCheckInterval() {
        return checkInterval.get();
    }

    public void setCheckInterval(int checkInterval) {
        this.checkInterval.set(checkInterval);
    }
}
