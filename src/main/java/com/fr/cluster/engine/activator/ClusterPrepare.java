/*
 * In prepare, registers MachineMarker with the JGroups class configurator and adds two cluster
 * tickets under ClusterTicketKey.KEY. start then reserves, with the ticket seller, every ticket
 * found under that key, including those two.
 */
package com.fr.cluster.engine.activator;

import com.fr.cluster.engine.assist.monitor.impl.time.ClusterTimeMeasureTicket;
import com.fr.cluster.engine.base.event.ClusterEventTrigger;
import com.fr.cluster.engine.core.jchannel.MachineMarker;
import com.fr.cluster.engine.rpc.ticket.FineClusterTicketSeller;
import com.fr.cluster.entry.ClusterTicket;
import com.fr.cluster.entry.ClusterTicketKey;
import com.fr.module.Activator;
import com.fr.module.extension.Prepare;
import com.fr.third.jgroups.conf.ClassConfigurator;

import java.util.List;

/**
 * 子模块开启类
 */
public class ClusterPrepare extends Activator implements Prepare {

    private static final short MACHINE_MARKER_JGROUPS_MAGIC_MAP_KEY = 2018;

    @Override
    public void start() {
        // reserve cluster tickets
        List<ClusterTicket> tickets = findMutable(ClusterTicketKey.KEY);
        for (ClusterTicket ticket : tickets) {
            FineClusterTicketSeller.getInstance().reserve(ticket);
        }
    }

    @Override
    public void stop() {
    }

    @Override
    public void prepare() {
        // magic key register
        if (ClassConfigurator.get(MACHINE_MARKER_JGROUPS_MAGIC_MAP_KEY) == null) {
            ClassConfigurator.add(MACHINE_MARKER_JGROUPS_MAGIC_MAP_KEY, MachineMarker.class);
        }
        addMutable(ClusterTicketKey.KEY, ClusterTimeMeasureTicket.getInstance());
        addMutable(ClusterTicketKey.KEY, ClusterEventTrigger.getTicket());
    }
}
