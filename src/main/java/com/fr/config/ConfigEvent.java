package com.fr.config;

import com.fr.event.Event;
import com.fr.event.Null;

/**
 * Events of the configuration module.
 */
public class ConfigEvent {

    /**
     * fired once the configuration daos and the transaction helper are set up, so configurations
     * can be read from then on
     */
    public static final Event<Null> READY = Ready.INSTANCE;

    /**
     * fired for each configuration class changed by a committed transaction
     */
    public static final Event<Class<? extends Configuration>> AFTER_EDIT = Edit.AFTER_EDIT;

    /**
     * Each event is a one-constant enum, so it has exactly one instance and is matched by
     * identity, even after serialization.
     */
    enum Ready implements Event<Null> {
        INSTANCE
    }

    enum Edit implements Event<Class<? extends Configuration>> {
        AFTER_EDIT
    }
}
