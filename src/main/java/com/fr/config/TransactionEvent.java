/*
 * Exposes typed event constants for configuration transactions, each backed by an enum constant.
 * RPC_NOTIFY and AFTER_DONE carry the configuration class, CHANGES pairs that class with a map of
 * changed keys to values, and BEFORE_DONE carries no payload.
 */
package com.fr.config;

import com.fr.config.holder.CheckedKey;
import com.fr.event.Event;
import com.fr.event.Null;
import com.fr.stable.collections.combination.Pair;

import java.util.Map;

public class TransactionEvent {

    public static final Event<Class<? extends Configuration>> RPC_NOTIFY = TransactionConfigurationEvent.RPC_NOTIFY;
    public static final Event<Pair<Class<? extends Configuration>, Map<CheckedKey, Object>>> CHANGES = Changes.INSTANCE;
    public static final Event<Null> BEFORE_DONE = BeforeDone.INSTANCE;
    public static final Event<Class<? extends Configuration>> AFTER_DONE = TransactionConfigurationEvent.AFTER_DONE;

    enum TransactionConfigurationEvent implements Event<Class<? extends Configuration>> {
        RPC_NOTIFY, AFTER_DONE
    }

    enum Changes implements Event<Pair<Class<? extends Configuration>, Map<CheckedKey, Object>>> {
        INSTANCE
    }

    enum BeforeDone implements Event<Null> {
        INSTANCE
    }
}
