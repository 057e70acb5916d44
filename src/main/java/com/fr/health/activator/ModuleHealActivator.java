/*
 * Builds the module health pipeline when the module starts: a status aggregate wrapped by an
 * updater and a recorder, and a detector aggregate wrapped by a clinic. Both the recorder and the
 * clinic are registered with FineModuleHealthFactory. A listener on UPDATE_HEALTH then sends each
 * published key and details pair to the recorder. prepare adds the cluster health ticket, and stop
 * hands shutdown to the factory.
 */
package com.fr.health.activator;

import com.fr.cluster.core.FineHealthDetails;
import com.fr.cluster.entry.ClusterTicket;
import com.fr.cluster.entry.ClusterTicketKey;
import com.fr.event.Event;
import com.fr.event.Listener;
import com.fr.health.assist.ModuleHealthCommand;
import com.fr.health.detector.impl.DefaultHealthClinic;
import com.fr.health.detector.impl.HealthDetectorAggregate;
import com.fr.health.factory.FineModuleHealthFactory;
import com.fr.health.recorder.FineHealthRecorder;
import com.fr.health.recorder.aggregate.impl.DefaultHealthStatusAggregate;
import com.fr.health.recorder.impl.DefaultHealthRecorder;
import com.fr.health.recorder.updater.ModuleHealthUpdater;
import com.fr.health.rpc.ClusterHealthTicket;
import com.fr.log.FineLoggerFactory;
import com.fr.module.Activator;
import com.fr.module.extension.Prepare;
import com.fr.stable.collections.combination.Pair;

/**
 * @Description 模块健康检测的激活器
 * 默认健康检测记录 && 诊疗器初始化
 */
public class ModuleHealActivator extends Activator implements Prepare {
    @Override
    public void start() {
        try {
            FineHealthRecorder recorder = null;
            DefaultHealthStatusAggregate aggregate = new DefaultHealthStatusAggregate();
            ModuleHealthUpdater healthUpdater = new ModuleHealthUpdater(aggregate);

            HealthDetectorAggregate detectorAggregate = new HealthDetectorAggregate();
            recorder = new DefaultHealthRecorder(healthUpdater);
            FineModuleHealthFactory.registerRecorder(recorder);
            FineModuleHealthFactory.registerClinic(new DefaultHealthClinic(detectorAggregate));

            // The recorder is read back from the factory after registration, so the listener is
            // bound to whatever the factory now holds, not to the local variable.
            registerListeners(FineModuleHealthFactory.getRecorder());
        } catch(Exception e) {
            // Failures are only logged, so anything registered before the exception stays
            // registered and start returns normally.
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    private void registerListeners(final FineHealthRecorder recorder) {
        listenEvent(ModuleHealthCommand.UPDATE_HEALTH, new Listener<Pair<String, FineHealthDetails>>() {
            @Override
            public void on(Event event, Pair<String, FineHealthDetails> param) {
                // The first element of the pair is the key and the second is the details, both
                // passed as they are to infoFreq.
                recorder.infoFreq(param.getFirst(), param.getSecond());
            }
        });
    }

    @Override
    public void stop() {
        FineModuleHealthFactory.stop();
    }

    @Override
    public void prepare() {
        // The ticket array holds one entry, the singleton ClusterHealthTicket, added under
        // ClusterTicketKey.KEY.
        addMutable(ClusterTicketKey.KEY, new ClusterTicket[]{ClusterHealthTicket.getInstance()});
    }
}
