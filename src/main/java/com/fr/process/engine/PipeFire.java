/*
 * Sending half of a pipe: async and sync firing plus stop.
 */
package com.fr.process.engine;

public interface PipeFire extends EventFire, EventSyncFire {
    void stop();
}
