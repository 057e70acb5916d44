/*
 * Holds the AutoChangeLineAndDrawProcess that plugins supply. It is looked up once when the class
 * loads, and again whenever a running plugin whose context contains that name changes state.
 * getProcess returns whatever the last lookup found, which is null when the extra-class agent is
 * absent or offers none.
 */
package com.fr.base;

import com.fr.general.GeneralContext;
import com.fr.plugin.context.PluginContext;
import com.fr.plugin.injectable.PluginModule;
import com.fr.plugin.manage.PluginFilter;
import com.fr.plugin.observer.PluginEvent;
import com.fr.plugin.observer.PluginEventListener;
import com.fr.stable.fun.AutoChangeLineAndDrawProcess;
import com.fr.stable.plugin.ExtraClassManagerProvider;

public class AutoChangeLineAndDrawManager {
	
	private static AutoChangeLineAndDrawProcess process = null;

    static {
        GeneralContext.listenPluginRunningChanged(new PluginEventListener() {
            @Override
            public void on(PluginEvent event) {
                process = initProcess();
            }
        }, new PluginFilter() {
            @Override
            public boolean accept(PluginContext ctx) {
                return ctx.contain("AutoChangeLineAndDrawProcess");
            }
        });

        // The listener fires only on later plugin changes, so the first lookup has to happen here
        // at class load.
        process = initProcess();
    }

    private static AutoChangeLineAndDrawProcess initProcess() {
        ExtraClassManagerProvider provider = (ExtraClassManagerProvider) PluginModule.getAgent(PluginModule.ExtraCore);
        AutoChangeLineAndDrawProcess instance = null;
        if (provider != null) {
        	instance = (AutoChangeLineAndDrawProcess) provider.getSingle("AutoChangeLineAndDrawProcess");
        }
        return instance;
    }

    public static AutoChangeLineAndDrawProcess getProcess(){
    	return process;
    }
}
