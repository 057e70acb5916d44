/*
 * Payload-free control events exchanged between parent and child process pipes.
 */
package com.fr.process.engine.core;

import com.fr.event.Event;
import com.fr.event.Null;

public enum FineProcessEngineEvent implements Event<Null> {
    INITED,
    INIT_PROCESS_ENTRY,
    READY,
    HEARTBEAT,
    DESTROY
}
