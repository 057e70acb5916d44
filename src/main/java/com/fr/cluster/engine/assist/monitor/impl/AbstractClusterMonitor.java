/*
 * Base monitor that leaves the three monitor hooks empty for subclasses and keeps one problem
 * flag. inform sets the flag and forwards the template id and arguments to the MessageHandlerChain
 * given at construction, while reset clears the flag.
 */
package com.fr.cluster.engine.assist.monitor.impl;

import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.engine.assist.monitor.ClusterMonitor;
import com.fr.cluster.engine.assist.monitor.message.MessageHandlerChain;

import java.util.List;

/**
 * 抽象监测者
 */
public abstract class AbstractClusterMonitor implements ClusterMonitor {
    /**
     * 链处理器
     */
    private final MessageHandlerChain HANDLER_CHAIN;
    /**
     * 存在问题
     */
    protected boolean existProblem = false;

    public AbstractClusterMonitor(MessageHandlerChain handlerChain) {
        this.HANDLER_CHAIN = handlerChain;
    }

    @Override
    public void monitorSelf() {

    }

    @Override
    public void monitor(ClusterNode node) {

    }

    @Override
    public void monitorAll() {

    }

    @Override
    public boolean existProblem() {
        return this.existProblem;
    }

    @Override
    public void reset() {
        this.existProblem = false;
    }

    @Override
    public void inform(String templateId, List<String> args) {
        // The flag is set even when args is null; in that case only the chain dispatch is skipped.
        this.existProblem = true;
        if (args != null) {
            HANDLER_CHAIN.doHandle(templateId, args);
        }
    }
}
