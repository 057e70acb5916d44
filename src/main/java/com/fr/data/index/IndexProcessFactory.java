/*
 * Chooses which index implementation createIndex returns. The processor is looked up in the plugin
 * registry under "IndexProcessor", falling back to the hash processor. It is resolved when the
 * class loads and again whenever a plugin containing an IndexProcessor changes its running state.
 * createIndex wraps the data model in an ObjectHolder, asks the processor for an index and unwraps
 * the result as IndexAbstract.
 */
package com.fr.data.index;

import com.fr.data.index.hash.HashIndexProcessor;
import com.fr.general.GeneralContext;
import com.fr.general.data.DataModel;
import com.fr.general.data.index.IndexAbstract;
import com.fr.plugin.context.PluginContext;
import com.fr.plugin.injectable.PluginModule;
import com.fr.plugin.manage.PluginFilter;
import com.fr.plugin.observer.PluginEvent;
import com.fr.plugin.observer.PluginEventListener;
import com.fr.stable.bridge.ObjectHolder;
import com.fr.stable.fun.IndexProcessor;
import com.fr.stable.plugin.ExtraClassManagerProvider;

public class IndexProcessFactory {
    /**
     * Static initializers run in textual order, so this is set before the static block registers
     * its listener.
     */
    private static IndexProcessor processor = getPluginProcessor();
    
    static{
        GeneralContext.listenPluginRunningChanged(new PluginEventListener() {
            @Override
            public void on(PluginEvent event) {
                IndexProcessFactory.processor = getPluginProcessor();
            }
        }, new PluginFilter() {
            @Override
            public boolean accept(PluginContext context) {
                return context.contain("IndexProcessor");
            }
        });
    }
    
    private static IndexProcessor getPluginProcessor(){
        //插件上下文
        ExtraClassManagerProvider contextProvider = (ExtraClassManagerProvider) PluginModule.getAgent(PluginModule.ExtraCore);
        if(contextProvider != null){
            IndexProcessor pluginProcessor = (IndexProcessor) contextProvider.getSingle("IndexProcessor");
            if (pluginProcessor != null){
                return pluginProcessor;
            }
        }
        return HashIndexProcessor.getInstance();
    }
    
    public static IndexAbstract createIndex(DataModel dataModel, int column){
        // Read into a local once, so a concurrent plugin event cannot swap it between the null
        // check and the call.
        IndexProcessor processor = IndexProcessFactory.processor;
        if(processor != null){
            return processor.createIndex(new ObjectHolder(dataModel), column).get(IndexAbstract.class);
        }else{
            return new BinarySearchIndex(dataModel, column);
        }
    }
}
