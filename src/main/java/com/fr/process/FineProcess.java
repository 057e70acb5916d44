/*
 * Handle to a started child process: identity, event pipe, liveness and shutdown.
 */
package com.fr.process;

public interface FineProcess {
    String pid();
    String name();
    ProcessEventPipe getPipe();
    boolean isAlive();
    void destroy();
}
