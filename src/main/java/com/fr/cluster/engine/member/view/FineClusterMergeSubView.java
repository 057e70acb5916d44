/*
 * Holds one subgroup of a merged cluster view: the node that created it and its member list.
 * Equality and hash code are derived from both fields, so two sub views match when their creators
 * and member lists are equal.
 */
package com.fr.cluster.engine.member.view;

import com.fr.cluster.core.ClusterMergeSubView;
import com.fr.cluster.core.ClusterNode;
import com.fr.stable.AssistUtils;

import java.util.List;

public class FineClusterMergeSubView implements ClusterMergeSubView {

    private static final long serialVersionUID = 6798361603651450485L;

    private ClusterNode creator;

    private final List<ClusterNode> members;

    public FineClusterMergeSubView(ClusterNode creator, List<ClusterNode> members) {
        this.creator = creator;
        this.members = members;
    }

    @Override
    public ClusterNode getCreator() {
        return creator;
    }

    @Override
    public List<ClusterNode> getMembers() {
        return members;
    }

    /**
     * The creator is the only mutable field and takes part in equals and hashCode. Changing it on
     * a view stored in a hash-based collection leaves that view filed under its old hash.
     */
    public void setCreator(ClusterNode creator) {
        this.creator = creator;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FineClusterMergeSubView)) {
            return false;
        }
        FineClusterMergeSubView that = (FineClusterMergeSubView) o;
        return AssistUtils.equals(creator, that.creator) && AssistUtils.equals(members, that.members);
    }

    @Override
    public int hashCode() {
        return AssistUtils.hashCode(creator, members);
    }
}
