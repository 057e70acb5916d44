/*
 * Member detector for running without a cluster: one eager instance behind a private constructor,
 * which reports any node as not alive and no other node present.
 */
package com.fr.cluster.core;

public class EmptyMemberDetector implements MemberDetector {

    private static final EmptyMemberDetector INSTANCE = new EmptyMemberDetector();

    private EmptyMemberDetector() {

    }

    public static EmptyMemberDetector getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean alive(ClusterNode clusterNode) {
        return false;
    }

    @Override
    public boolean isExistOtherNode() {
        return false;
    }
}
