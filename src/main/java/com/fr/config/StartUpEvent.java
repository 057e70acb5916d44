/*
 * Event type whose payload pairs a servlet context with an error type; EVENT is a shared
 * ready-made instance.
 */
package com.fr.config;

import com.fr.event.Event;
import com.fr.stable.collections.combination.Pair;
import com.fr.stable.lifecycle.ErrorType;

import javax.servlet.ServletContext;

public class StartUpEvent implements Event<Pair<ServletContext, ErrorType>> {

    public static final StartUpEvent EVENT = new StartUpEvent();

    public StartUpEvent() {

    }
}
