/*
 * Store with start and stop, plus key lookups, one overload also taking a node id.
 */
package com.fr.cluster.core;

public interface MemberMemoryStore {

    void start();

    void stop();

    Object get(String key);

    Object get(String nodeId, String key);

    void put(String key, Object value);

    void delete(String key);
}
