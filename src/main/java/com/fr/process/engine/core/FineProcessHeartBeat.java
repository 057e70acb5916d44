/*
 * Every three seconds, starting at once, fires HEARTBEAT into the pipe of each process registered
 * in FineProcessContext. The scheduler is one static single-thread pool shared by all instances.
 */
package com.fr.process.engine.core;

import com.fr.concurrent.NamedThreadFactory;
import com.fr.process.FineProcessType;
import com.fr.process.ProcessEventPipe;
import com.fr.process.engine.ProcessHeartBeat;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class FineProcessHeartBeat implements ProcessHeartBeat {
    private static final ScheduledExecutorService SERVICE =
            Executors.newScheduledThreadPool(1, new NamedThreadFactory("FineProcessHeartBeat"));
    @Override
    public void start() {
        SERVICE.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // A live key view, so processes registered or removed during a round may or may
                // not be visited.
                Set<FineProcessType> set = FineProcessContext.processTypes();
                Iterator<FineProcessType> it = set.iterator();
                while (it.hasNext()) {
                    FineProcessType type = it.next();
                    beat(type);
                }
            }
        }, 0, 3, TimeUnit.SECONDS);
    }

    @Override
    public void beat(FineProcessType type) {
        ProcessEventPipe pipe = FineProcessContext.getProcess(type).getPipe();
        if (pipe != null) {
            pipe.fire(FineProcessEngineEvent.HEARTBEAT);
        }
    }

    @Override
    public void stop() {
        // Shuts the shared pool for every instance; once shut down, it rejects later start calls.
        SERVICE.shutdown();
    }
}
