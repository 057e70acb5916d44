/*
 * Makes the server workspace current at startup. When a ServletContext singleton is present, start
 * builds a ServerWorkspace from it, switches WorkContext to it, and then turns off performance log
 * recording.
 */
package com.fr.startup.web;

import com.fr.module.Activator;
import com.fr.plugin.injectable.PluginModule;
import com.fr.stable.fun.PerformanceProcessor;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.workspace.WorkContext;

import javax.servlet.ServletContext;

/**
 * 服务器上的工作空间提供者
 */
public class ServerWorkspaceProvider extends Activator {

    @Override
    public void start() {
        ServletContext servletContext = findSingleton(ServletContext.class);
        if (servletContext == null) {
            return;
        }

        ServerWorkspace workspace = ServerWorkspace.build(servletContext);
        WorkContext.switchTo(workspace);

        // 关闭性能日志记录
        ExtraClassManagerProvider extraClassManager = (ExtraClassManagerProvider) PluginModule.getAgent(PluginModule.ExtraCore);
        // Either the extra class manager or its PerformanceProcessor may be absent, and in that
        // case recording is left as it is.
        if(extraClassManager != null) {
            PerformanceProcessor processor = (PerformanceProcessor) extraClassManager.getSingle("PerformanceProcessor");
            if(processor != null) {
                processor.closeLogRecord();
            }
        }
    }

    @Override
    public void stop() {

    }
}
