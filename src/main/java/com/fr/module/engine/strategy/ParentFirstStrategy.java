/*
 * Starts the module before its children and stops it after them, so children [A, B, C] start as
 * self, A, B, C and stop as C, B, A, self.
 */
package com.fr.module.engine.strategy;

import com.fr.event.Listener;
import com.fr.event.Null;
import com.fr.module.Activator;
import com.fr.module.Module;

import java.util.Collections;
import java.util.List;

/**
 * 父模块优先的策略。
 */
class ParentFirstStrategy extends AbstractInvokeSubStrategy {
    @Override
    public void doStart(Activator self, List<Module> subs) {
        self.start();

        for (Module sub : subs) {
            startSub(sub);
        }
    }

    @Override
    public void stop(Activator self, List<Module> subs, Listener<Null> callback) {
        // Reverses the caller's list in place, so the list stays reversed after stop returns.
        Collections.reverse(subs);

        for (Module sub : subs) {
            stopSub(sub);
        }

        stopSelf(self, callback);
    }


}
