package com.fr.cluster.core;

import java.util.List;

/**
 * 集群合并视图.
 *
 */
public interface ClusterMergeView extends ClusterMergeSubView {

    /**
     * @return 返回子视图
     */
    List<ClusterMergeSubView> getSubgroups();
}
