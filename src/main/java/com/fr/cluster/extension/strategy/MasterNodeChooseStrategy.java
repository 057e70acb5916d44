/*
 * Pluggable policy that names the master node and can release that choice.
 */
package com.fr.cluster.extension.strategy;

import com.fr.cluster.core.ClusterNode;

/**
 *  私有策略，选主策略，根据不同情况选主
 */
public interface MasterNodeChooseStrategy {

    ClusterNode getMasterNode() throws Exception;

    void clear()throws Exception;
}
