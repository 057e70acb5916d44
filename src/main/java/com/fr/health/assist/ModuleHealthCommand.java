/*
 * Declares the UPDATE_HEALTH event; ModuleHealActivator listens on it and forwards its key and
 * details pair to the recorder.
 */
package com.fr.health.assist;

import com.fr.cluster.core.FineHealthDetails;
import com.fr.event.BaseEvent;
import com.fr.event.Event;
import com.fr.stable.collections.combination.Pair;

public class ModuleHealthCommand {
    public static final Event<Pair<String, FineHealthDetails>> UPDATE_HEALTH = new BaseEvent<Pair<String, FineHealthDetails>>();
}
