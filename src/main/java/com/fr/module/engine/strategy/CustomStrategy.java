/*
 * Starts and stops only the module itself and never touches its children, whatever their
 * AutoInvokeByParent attribute; start still goes through the base class hooks and error handling.
 */
package com.fr.module.engine.strategy;

import com.fr.event.Listener;
import com.fr.event.Null;
import com.fr.module.Activator;
import com.fr.module.Module;

import java.util.List;

class CustomStrategy extends AbstractInvokeSubStrategy {
    @Override
    public void doStart(Activator self, List<Module> subs) {
        self.start();
    }

    @Override
    public void stop(Activator self, List<Module> subs, Listener<Null> callback) {
        stopSelf(self, callback);
    }
}
