/*
 * Two-way event channel to another process: fire, synchronous fire, listen, an info message, and
 * close.
 */
package com.fr.process;

import com.fr.process.engine.EventSyncFire;
import com.fr.process.engine.MessageInfo;
import com.fr.process.engine.ProcessEventDispatcher;

public interface ProcessEventPipe extends ProcessEventDispatcher, MessageInfo, EventSyncFire {
    void close();
}
