package com.fr.cluster.core;

import java.io.Serializable;
import java.util.List;

/**
 * 合并前的视图.
 *
 */
public interface ClusterMergeSubView extends Serializable {

    /**
     * @return 返回当前视图的创建者
     */
    ClusterNode getCreator();

    /**
     * @return 返回当前视图的成员
     */
    List<ClusterNode> getMembers();
}
