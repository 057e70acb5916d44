/*
 * Contract for joining a node to the cluster, removing it, and resyncing it.
 */
package com.fr.cluster.engine.member.controller;

public interface ClusterNodeController {

    void approach();

    void leave();

    void catchUpWith();

}
