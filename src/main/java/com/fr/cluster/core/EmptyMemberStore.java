/*
 * Member store for running without a cluster, shared through getInstance: start, stop, put and
 * delete do nothing, and both get overloads return null.
 */
package com.fr.cluster.core;

public class EmptyMemberStore implements MemberMemoryStore {

    private static final EmptyMemberStore INSTANCE = new EmptyMemberStore();

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    @Override
    public Object get(String key) {
        return null;
    }

    @Override
    public Object get(String nodeId, String key) {
        return null;
    }

    /**
     * The value is discarded, so put("a", 1) followed by get("a") or get(nodeId, "a") still gives
     * null.
     */
    @Override
    public void put(String key, Object value) {

    }

    @Override
    public void delete(String key) {

    }
    public static EmptyMemberStore getInstance() {
        return INSTANCE;
    }

}
