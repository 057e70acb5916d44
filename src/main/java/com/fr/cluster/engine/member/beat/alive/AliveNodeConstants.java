/*
 * Holds the key prefix of the alive-node store and an entry lifetime two seconds past the beat
 * interval.
 */
package com.fr.cluster.engine.member.beat.alive;

import com.fr.cluster.engine.member.beat.assist.NodeBeatToRedisConfig;

public class AliveNodeConstants {

    /**
     * Read once when the class loads, so later beat-interval changes leave it unchanged; with the
     * default interval it is 8000 + 2000 = 10000.
     */
    public static final long ALIVE_NODE_EXPIRE_TIME = NodeBeatToRedisConfig.getInstance().getBeatInterval() + 2000;
    public static final String ALIVE_NODE_PREFIX = "alive_node";
}
