/*
 * Strategy returned for an unknown strategy tag. Both start and stop throw a RuntimeException that
 * names the module and its configured InvokeSubsStrategy value, so a misconfigured module fails
 * loudly instead of starting or stopping quietly.
 */
package com.fr.module.engine.strategy;

import com.fr.event.Listener;
import com.fr.event.Null;
import com.fr.module.Activator;
import com.fr.module.Module;
import com.fr.module.ModuleAttribute;

import java.util.List;

/**
 * 抛出异常的策略。
 */
class ErrorStrategy extends AbstractInvokeSubStrategy {
    /**
     * Overrides start itself, so beforeAllStart and afterAllStart are never called and the base
     * class does not catch this exception.
     */
    @Override
    public void start(Activator self, List<Module> subs) {
        throw new RuntimeException("Invalid invoke children strategy in module :"
                + self.getModule().getName()
                + ".The strategy is set to " + self.getModule().getAttribute(ModuleAttribute.InvokeSubsStrategy));
    }

    @Override
    public void stop(Activator self, List<Module> subs, Listener<Null> callback) {
        throw new RuntimeException("Invalid invoke children strategy in module :"
                + self.getModule().getName()
                + ".The strategy is set to " + self.getModule().getAttribute(ModuleAttribute.InvokeSubsStrategy));
    }
}
