/*
 * Gives callers the global logger by delegating to FRLogger.getLogger, which keeps the deprecated
 * class out of their code.
 */
package com.fr.log;

import com.fr.general.FRLogger;

/**
 * 获取日志器的工厂
 */
public class FineLoggerFactory {

    private FineLoggerFactory() {
    }

    /**
     * @return 全局的日志器
     */
    @SuppressWarnings("deprecation")
    public static AbstractFineLoggerProvider getLogger() {
        return FRLogger.getLogger();
    }
}
