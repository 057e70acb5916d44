/*
 * Represents a whole merged cluster view: creator, members and the list of subgroups that were
 * merged. It keeps its own final copies of creator and members alongside those passed to the
 * parent. Its getters, equals and hashCode read these copies plus the subgroup list.
 */
package com.fr.cluster.engine.member.view;

import com.fr.cluster.core.ClusterMergeSubView;
import com.fr.cluster.core.ClusterMergeView;
import com.fr.cluster.core.ClusterNode;
import com.fr.stable.AssistUtils;

import java.util.List;

public class FineClusterMergeView extends FineClusterMergeSubView implements ClusterMergeView {

    /**
     * Set once in the constructor. The inherited setCreator changes only the parent's field, so
     * getCreator here keeps returning this value.
     */
    private final ClusterNode creator;

    private final List<ClusterNode> members;

    private final List<ClusterMergeSubView> subViews;

    public FineClusterMergeView(ClusterNode creator, List<ClusterNode> members, List<ClusterMergeSubView> subViews) {
        super(creator, members);
        this.creator = creator;
        this.members = members;
        this.subViews = subViews;
    }

    @Override
    public ClusterNode getCreator() {
        return creator;
    }

    @Override
    public List<ClusterNode> getMembers() {
        return members;
    }

    @Override
    public List<ClusterMergeSubView> getSubgroups() {
        return subViews;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FineClusterMergeView)) {
            return false;
        }
        FineClusterMergeView that = (FineClusterMergeView) o;
        return AssistUtils.equals(creator, that.creator) && AssistUtils.equals(members, that.members) && AssistUtils.equals(subViews, that.subViews);
    }

    @Override
    public int hashCode() {
        // Mixes in the parent's hash, which is computed from the parent's creator and members
        // fields.
        return AssistUtils.hashCode(super.hashCode(), creator, members, subViews);
    }
}
