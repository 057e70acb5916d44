/*
 * Receiving half of a pipe: listeners, info, and start/stop lifecycle.
 */
package com.fr.process.engine;

public interface PipeMonitor extends EventListen, MessageInfo {
    void start();
    void stop();
    boolean isStarted();
}
