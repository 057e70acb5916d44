/*
 * Event keys for the cluster engine, shared as constants. Each Event's type argument is the
 * payload listeners receive: Null means none, a JGroups View comes with REFRESH and FIRST_JOIN,
 * and a pair comes with each node update.
 */
package com.fr.cluster.engine.base;

import com.fr.event.BaseEvent;
import com.fr.event.Event;
import com.fr.event.Null;
import com.fr.stable.collections.combination.Pair;
import com.fr.third.jgroups.View;

public class ClusterCommand {
    //events:

    public static final Event<Null> APPROACH = new BaseEvent<Null>();
    public static final Event<Null> LEAVE = new BaseEvent<Null>();
    public static final Event<View> REFRESH = new BaseEvent<View>();
    public static final Event<Pair<String, String>> UPDATE_NODE_NAME = new BaseEvent<Pair<String, String>>();
    public static final Event<Pair<String, String>> UPDATE_NODE_IP = new BaseEvent<Pair<String, String>>();

    public static final Event<Pair<String, Integer>> UPDATE_NODE_PORT = new BaseEvent<Pair<String, Integer>>();
    /**
     * FineClusterConfig listens for this event and revalidates its stored configuration when it
     * fires.
     */
    public static final Event<Null> SYNC_CONFIG = new BaseEvent<Null>();
    public static final Event<View> FIRST_JOIN = new BaseEvent<View>();

}
