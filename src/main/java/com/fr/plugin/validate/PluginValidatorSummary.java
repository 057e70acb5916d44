/*
 * Keeps one static priority queue of PluginValidator objects ordered by getPriority and runs them
 * on a plugin context, returning the first failing result or a shared success result. wrap and
 * supply add validators and remove drops one; validate polls a copy, so the shared queue keeps its
 * entries.
 */
package com.fr.plugin.validate;

import com.fr.plugin.context.PluginContext;
import com.fr.plugin.error.PluginErrorCode;
import com.fr.stable.AssistUtils;

import java.util.Collection;
import java.util.Comparator;
import java.util.PriorityQueue;
import java.util.Queue;

public abstract class PluginValidatorSummary {

    private static final PluginValidateResult SUCCESS_RESULT = new PluginValidateResult(true, PluginErrorCode.None);
    /**
     * 有序队列
     */
    private static Queue<PluginValidator> validatorQueue = new PriorityQueue<>(8, new Comparator<PluginValidator>() {
        @Override
        public int compare(PluginValidator o1, PluginValidator o2) {
            return AssistUtils.compare(o1.getPriority(), o2.getPriority());
        }
    });

    private PluginValidatorSummary() {

    }

    public static void wrap(Collection<PluginValidator> validators) {
        if (validators == null) {
            return;
        }
        // Unlike supply, null elements are not filtered here; PriorityQueue throws
        // NullPointerException for a null element.
        validatorQueue.addAll(validators);
    }

    public static void wrap(PluginValidator... validators) {
        if (validators == null) {
            return;
        }
        for (PluginValidator validator : validators) {
            supply(validator);
        }
    }

    public static void supply(PluginValidator pluginValidator) {
        if (pluginValidator != null) {
            validatorQueue.add(pluginValidator);
        }
    }

    public static void remove(PluginValidator pluginValidator) {
        if (pluginValidator != null) {
            validatorQueue.remove(pluginValidator);
        }
    }

    public static PluginValidateResult validate(PluginContext pluginContext) {
        // The copy keeps the comparator because its source is a PriorityQueue at runtime, and
        // polling it empties only the copy.
        PriorityQueue<PluginValidator> ordered = new PriorityQueue<>(validatorQueue);
        PluginValidator validator;
        while ((validator = ordered.poll()) != null) {
            PluginValidateResult result = validator.validate(pluginContext);
            // A validator must return a non-null result, since isSuccess is called on it directly.
            if (!result.isSuccess()) {
                return result;
            }
        }
        return SUCCESS_RESULT;
    }

}
