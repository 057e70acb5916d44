/*
 * Supplies the shared ErrorHandler, resolved once and cached in a static field. The first call
 * asks the ExtraCore plugin agent for a single "ErrorHandler" and, when none is available, uses a
 * new DefaultErrorHandler. Later calls return the cached instance without asking the plugin module
 * again.
 */
package com.fr.web.core;

import com.fr.plugin.injectable.PluginModule;
import com.fr.stable.fun.ErrorHandler;
import com.fr.stable.plugin.ExtraClassManagerProvider;

public class ErrorHandlerHelper {

    private static ErrorHandler errorHandler = null;

    private ErrorHandlerHelper() {
    }

    public static ErrorHandler getErrorHandler() {
        if (errorHandler != null) {
            return errorHandler;
        }

        ExtraClassManagerProvider extraClassManager = (ExtraClassManagerProvider) PluginModule.getAgent(PluginModule.ExtraCore);

        if (extraClassManager != null) {
            errorHandler = (ErrorHandler) extraClassManager.getSingle("ErrorHandler");
        }

        if (errorHandler == null) {
            errorHandler = new DefaultErrorHandler();
        }

        return errorHandler;
    }
}
