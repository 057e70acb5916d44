package com.fr.cluster.core;

/**
 * Non-cluster publish center: messages are dropped and every lookup returns null.
 */
public class EmptyMemberPublishCenter implements MemberPublishCenter {

    private static final EmptyMemberPublishCenter INSTANCE = new EmptyMemberPublishCenter();

    private EmptyMemberPublishCenter() {
    }

    public static EmptyMemberPublishCenter getInstance() {
        return INSTANCE;
    }

    @Override
    public void publish(String s, String s1, long l) {

    }

    @Override
    public void publish(String s, String s1) {

    }

    @Override
    public void removeMessage(String s) {

    }

    @Override
    public String getPublishMessage(String s, String s1) {
        return null;
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }
}
