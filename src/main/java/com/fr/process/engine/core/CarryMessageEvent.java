/*
 * Event carrying one immutable text message; FineProcessEntry fires it on its parent pipe in reply
 * to INIT_PROCESS_ENTRY.
 */
package com.fr.process.engine.core;

import com.fr.event.Event;
import com.fr.process.engine.MessageInfo;

public class CarryMessageEvent implements Event, MessageInfo {
    private final String info;
    public CarryMessageEvent(String info) {
        this.info = info;
    }
    @Override
    public String info() {
        return info;
    }
}
