/*
 * Lifecycle for periodic liveness signals sent per registered process type.
 */
package com.fr.process.engine;

import com.fr.process.FineProcessType;

public interface ProcessHeartBeat {
    void start();
    void beat(FineProcessType type);
    void stop();
}
