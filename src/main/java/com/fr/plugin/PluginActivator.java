/*
 * Module activator for the plugin subsystem. prepare registers the cluster ticket, initialises log
 * record types with a sandbox map and hands a location strategy to the analyzer factory. start
 * then wires injection filters and the validator into PluginManager before starting its engine,
 * and stop shuts the engine down.
 */
package com.fr.plugin;

import com.fr.cluster.entry.ClusterTicket;
import com.fr.cluster.entry.ClusterTicketKey;
import com.fr.general.BaseRecordType;
import com.fr.module.Activator;
import com.fr.module.extension.Prepare;
import com.fr.module.listener.AbstractStableKeyExecutor;
import com.fr.plugin.injectable.PluginInjectionFilter;
import com.fr.plugin.manage.PluginManager;
import com.fr.plugin.solution.sandbox.collection.PluginSandboxCollections;
import com.fr.plugin.validate.PluginValidator;
import com.fr.plugin.validate.PluginValidatorSummary;
import com.fr.record.analyzer.configuration.AnalyzerAssemblyFactory;
import com.fr.record.analyzer.configuration.locate.LocationAssemblyFactory;

public class PluginActivator extends Activator implements Prepare {

    @Override
    public void start() {
        // Each PluginInjectionFilter registered under this key is passed to PluginManager;
        // singleEnd does nothing when a registration ends.
        registerMutable(PluginInjectionFilter.KEY, new AbstractStableKeyExecutor<PluginInjectionFilter>() {
            @Override
            protected void singleStart(PluginInjectionFilter filter) {
                PluginManager.addInjectionFilter(filter);
            }

            @Override
            protected void singleEnd(PluginInjectionFilter error) {
            }
        });
        // Runs before startEngine, so the validator is already wrapped when the engine starts.
        assembleValidator();
        PluginManager.startEngine();
    }

    private void assembleValidator() {
        // unpack from mutable object
        PluginValidatorSummary.wrap(findMutable(PluginValidator.KEY));
    }

    @Override
    public void stop() {
        PluginManager.stopEngine();
    }


    @Override
    public void prepare() {
        //注册集群票据
        addMutable(ClusterTicketKey.KEY, new ClusterTicket[]{PluginManager.getClusterTicket()});
        //添加日志类插件
        hotDeployLogType();
        //保存日志录制的位置插件
        assemblyLocationStrategy();
    }

    private void hotDeployLogType() {
        BaseRecordType.init(PluginSandboxCollections.newSandboxMap());
    }

    private void assemblyLocationStrategy() {
        // Uses the factory singleton found in the module context and prepares it with a fresh
        // LocationAssemblyFactory.
        AnalyzerAssemblyFactory factory = findSingleton(AnalyzerAssemblyFactory.class);
        factory.prepare(createLocationStrategy());

    }

    private AnalyzerAssemblyFactory createLocationStrategy() {
        return new LocationAssemblyFactory();
    }
}
