/*
 * Runs the optional prepare hook of each module's activator, walking from module.getFirst()
 * through getNext() until it reaches null. Activators that do not implement Prepare are skipped. A
 * failing prepare is logged and the walk goes on to the next module.
 */
package com.fr.module.engine.extension;

import com.fr.log.FineLoggerFactory;
import com.fr.module.Activator;
import com.fr.module.engine.FineModule;
import com.fr.module.extension.Prepare;

/**
 * FineEngine控制的Activator拓展
 */
public class ActivatorExtension {
    public static void executePrepare(FineModule module) {
        FineModule cur = module.getFirst();
        while (cur != null) {
            Activator subActivator = cur.getActivator();
            if (subActivator instanceof Prepare) {
                try {
                    ((Prepare) subActivator).prepare();
                } catch (Throwable e) {
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                }
            }
            cur = cur.getNext();
        }
    }
}
