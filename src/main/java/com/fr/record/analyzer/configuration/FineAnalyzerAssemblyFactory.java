/*
 * Chains the registered factories: each one receives the builder the previous one returned, and
 * the last builder is the result. The list is copy-on-write, so prepare may run while assembly
 * iterates, and an iteration sees only the factories present when it began.
 */
package com.fr.record.analyzer.configuration;

import com.fr.log.FineLoggerFactory;
import com.fr.third.net.bytebuddy.agent.builder.AgentBuilder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 默认的组装工厂: 按加入的顺序依次调用加入的组装工厂, 某个失败时跳过它
 */
public class FineAnalyzerAssemblyFactory implements AnalyzerAssemblyFactory {

    private final List<AnalyzerAssemblyFactory> factories = new CopyOnWriteArrayList<AnalyzerAssemblyFactory>();

    @Override
    public AgentBuilder assembly(AgentBuilder builder) {
        AgentBuilder result = builder;
        for (AnalyzerAssemblyFactory factory : factories) {
            try {
                result = factory.assembly(result);
            } catch (Throwable e) {
                // A failing factory leaves the previous builder in place, so the later factories
                // still run on it.
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
        return result;
    }

    @Override
    public void prepare(AnalyzerAssemblyFactory factory) {
        // Null, this instance (adding it would make assembly call itself without end) and
        // factories already equal to one in the list are ignored.
        if (factory != null && factory != this && !factories.contains(factory)) {
            factories.add(factory);
        }
    }
}
