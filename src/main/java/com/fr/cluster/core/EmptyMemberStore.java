package com.fr.cluster.core;

/**
 * Non-cluster member store: writes are discarded and reads always return null.
 */
public class EmptyMemberStore implements MemberMemoryStore {

    private static final EmptyMemberStore INSTANCE = new EmptyMemberStore();

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    @Override
    public Object get(String s) {
        return null;
    }

    @Override
    public Object get(String s, String s1) {
        return null;
    }

    @Override
    public void put(String s, Object o) {

    }

    @Override
    public void delete(String s) {

    }
    public static EmptyMemberStore getInstance() {
        return INSTANCE;
    }

}
