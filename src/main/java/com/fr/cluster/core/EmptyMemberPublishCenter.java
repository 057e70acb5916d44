/*
 * Publish center for running without a cluster: one eager instance behind a private constructor;
 * publish, removeMessage, start and stop do nothing, so no message is ever kept.
 */
package com.fr.cluster.core;

public class EmptyMemberPublishCenter implements MemberPublishCenter {

    private static final EmptyMemberPublishCenter INSTANCE = new EmptyMemberPublishCenter();

    private EmptyMemberPublishCenter() {
    }

    public static EmptyMemberPublishCenter getInstance() {
        return INSTANCE;
    }

    @Override
    public void publish(String key, String message, long timeout) {

    }

    @Override
    public void publish(String key, String msg) {

    }

    @Override
    public void removeMessage(String key) {

    }

    /**
     * Since nothing is stored, every lookup returns null for any key and node id, even right after
     * publish with the same key.
     */
    @Override
    public String getPublishMessage(String key, String nodeID) {
        return null;
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }
}
