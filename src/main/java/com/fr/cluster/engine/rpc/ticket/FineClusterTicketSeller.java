/*
 * Process-wide registry that collects ClusterTicket callbacks in the order they arrive; reserve
 * and get both lock the one shared instance.
 */
package com.fr.cluster.engine.rpc.ticket;

import com.fr.cluster.entry.ClusterTicket;

import java.util.ArrayList;
import java.util.List;

public class FineClusterTicketSeller {

    private static final FineClusterTicketSeller INSTANCE = new FineClusterTicketSeller();

    private final List<ClusterTicket> tickets = new ArrayList<ClusterTicket>();

    public static FineClusterTicketSeller getInstance() {
        return INSTANCE;
    }

    private FineClusterTicketSeller() {
    }

    public synchronized void reserve(ClusterTicket ticket) {
        // Null tickets are dropped without error, so the list never holds null.
        if (ticket != null) {
            tickets.add(ticket);
        }
    }

    public synchronized List<ClusterTicket> get() {
        return this.tickets;
    }
}
