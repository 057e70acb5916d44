/*
 * Gives each JGroups MembershipListener callback an empty body. A subclass overrides only the
 * view, suspicion or block events it needs and inherits no-ops for the rest.
 */
package com.fr.cluster.engine.core;

import com.fr.third.jgroups.Address;
import com.fr.third.jgroups.MembershipListener;
import com.fr.third.jgroups.View;

/**
 * JGroups 成员监听的适配器，子类只覆盖关心的回调
 */
public abstract class MembershipListenerAdapter implements MembershipListener {

    @Override
    public void viewAccepted(View newView) {
        // 默认不处理
    }

    @Override
    public void suspect(Address suspectedMember) {
        // 默认不处理
    }

    @Override
    public void block() {
        // 默认不处理
    }

    @Override
    public void unblock() {
        // 默认不处理
    }
}
