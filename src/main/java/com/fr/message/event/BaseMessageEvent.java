/*
 * Declares one event type whose payload is a message pool.
 */
package com.fr.message.event;

import com.fr.event.Event;
import com.fr.message.BaseMessagePool;

public enum BaseMessageEvent implements Event<BaseMessagePool> {
    ExistNewSystemMessage;
}
