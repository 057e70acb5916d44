/*
 * Empty base for WorkspaceHttpProcessor implementations; it adds no behavior.
 */
package com.fr.workspace.engine.channel.http;

public abstract class AbstractWorkspaceHttpProcessor implements WorkspaceHttpProcessor {
}
