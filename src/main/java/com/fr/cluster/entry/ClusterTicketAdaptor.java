/*
 * Base class that gives every ClusterTicket callback an empty body, so a subclass overrides only
 * the lifecycle steps it needs.
 */
package com.fr.cluster.entry;

import com.fr.cluster.core.ClusterNode;

/**
 * 适配器
 */
public abstract class ClusterTicketAdaptor implements ClusterTicket {

    @Override
    public void beforeJoin() {

    }

    @Override
    public void approach(ClusterToolKit toolKit) {

    }

    @Override
    public void catchUpWith(ClusterNode me) {

    }

    @Override
    public void afterJoin() {

    }

    @Override
    public void onLeft() {

    }
}
