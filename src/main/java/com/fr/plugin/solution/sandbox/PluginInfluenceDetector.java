/*
 * Queries telling whether plugin code influences the current call, and which plugin it is; the
 * marker and context may be null when there is none.
 */
package com.fr.plugin.solution.sandbox;

import com.fr.plugin.context.PluginContext;
import com.fr.plugin.context.PluginMarker;
import com.fr.third.javax.annotation.Nullable;

public interface PluginInfluenceDetector {

    boolean hasPluginInfluence();

    @Nullable
    PluginMarker getDirectMarker();

    @Nullable
    PluginContext getDirectContext();
}
