/*
 * Starts the children before the module and stops the module first, so children [A, B, C] start as
 * A, B, C, self and stop as self, C, B, A.
 */
package com.fr.module.engine.strategy;

import com.fr.event.Listener;
import com.fr.event.Null;
import com.fr.module.Activator;
import com.fr.module.Module;

import java.util.Collections;
import java.util.List;

/**
 * 子模块优先的策略。
 */
class SubFirstStrategy extends AbstractInvokeSubStrategy {
    @Override
    public void doStart(Activator self, List<Module> subs) {
        for (Module sub : subs) {
            startSub(sub);
        }

        self.start();
    }

    @Override
    public void stop(Activator self, List<Module> subs, Listener<Null> callback) {
        // The callback fires once the module itself has stopped, before any child is stopped; the
        // caller's list is then reversed in place.
        stopSelf(self, callback);

        Collections.reverse(subs);

        for (Module sub : subs) {
            stopSub(sub);
        }
    }


}
