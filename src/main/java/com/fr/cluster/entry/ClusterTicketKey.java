/*
 * Holds the single StableKey instance typed to ClusterTicket, shared by all users.
 */
package com.fr.cluster.entry;

import com.fr.module.BaseStableKey;
import com.fr.module.StableKey;

public abstract class ClusterTicketKey {
    public static final StableKey<ClusterTicket> KEY = new BaseStableKey<ClusterTicket>();
}
