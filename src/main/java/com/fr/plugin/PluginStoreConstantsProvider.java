/*
 * Contract that PluginStoreConstants exposes over cluster RPC, so that each node can be told to
 * reload its store settings.
 */
package com.fr.plugin;

public interface PluginStoreConstantsProvider {

    void saveProps();
}
