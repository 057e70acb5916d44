/*
 * Holds one process-wide HTTP processor: getProcessor returns the one given to setProcessor, or
 * the shared default when none is set or after reset. Connectors read it when built, so set it
 * before creating them.
 */
package com.fr.workspace.engine.channel.http;

import org.jetbrains.annotations.NotNull;

/**
 * 自定义WorkspaceHttpProcessor.
 * 未设置时使用默认的FineWorkspaceHttpProcessor.
 */
public final class WorkspaceHttpContext {

    private final static WorkspaceHttpProcessor DEFAULT = new FineWorkspaceHttpProcessor();
    private static AbstractWorkspaceHttpProcessor userDefined = null;

    private WorkspaceHttpContext() {
    }

    @NotNull
    public static WorkspaceHttpProcessor getProcessor() {
        return null == userDefined ? DEFAULT : userDefined;
    }

    public static void setProcessor(AbstractWorkspaceHttpProcessor httpProcessor) {
        WorkspaceHttpContext.userDefined  = httpProcessor;
    }

    public static void reset() {
        WorkspaceHttpContext.userDefined  = null;
    }

}
