package com.fr.plugin.manage;

import com.fr.plugin.context.PluginContext;
import com.fr.stable.Filter;

/**
 * plugin filter
 *
 */
public interface PluginFilter extends Filter<PluginContext> {

}
