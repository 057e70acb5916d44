package com.fr.cluster.core;

import com.fr.stable.Filter;
import com.fr.third.jgroups.View;

import java.util.List;

/**
 * 集群当前活动视图.
 *
 */
public interface ClusterView {

    /**
     * @return 返回当前节点的ID
     */
    String getCurrentId();

    /**
     * @return 返回当前的节点
     */
    ClusterNode getCurrent();

    /**
     * 根据<code>id</code>获取成员节点.
     *
     * @param id
     *         节点id
     *
     * @return 返回集群节点
     */
    ClusterNode getNodeById(String id);

    /**
     * 获取集群当前视图的所有节点.
     *
     * @return 返回集群节点列表
     */
    List<ClusterNode> listNodes();

    /**
     * 过滤出符合条件的节点列表.
     *
     * @param filter
     *         过滤器
     *
     * @return 返回集群节点列表
     */
    List<ClusterNode> listNodes(Filter<ClusterNode> filter);

    /**
     * @return 返回集群所有节点的ID列表
     */
    List<String> listNodesIds();

    /**
     * @return 返回集群下的成员节点
     */
    List<ClusterNode> listMemberNodes();

    /**
     * @return 返回集群所有成员节点的id列表
     */
    List<String> listMemberNodesIds();

    /**
     * 根据新视图刷新节点列表.
     *
     * @param view
     *         新视图
     */
    void refresh(View view);
}
