/*
 * Connects the module lifecycle to the servlet listeners. Start listeners run once, only after the
 * module reports AfterStart. Stop listeners run at once when the module stops.
 */
package com.fr.stable.web;

import com.fr.module.Activator;
import com.fr.stable.lifecycle.LifecycleEvent;
import com.fr.stable.lifecycle.LifecycleListener;

/**
 * 激活器
 */
public class ServerActivator extends Activator {
    @Override
    public void start() {
        getModule().once(LifecycleEvent.AfterStart, new LifecycleListener() {
            @Override
            public void on() {
                ServletContext.fireServletStartListener();
            }
        });
    }

    @Override
    public void stop() {
        ServletContext.fireServletStopListener();
    }
}
