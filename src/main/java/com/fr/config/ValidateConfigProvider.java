/*
 * Declares the operations for registering change listeners, event listeners and callbacks,
 * validating configurations, and firing callbacks with a configuration class and its map of
 * checked keys to values.
 */
package com.fr.config;

import com.fr.cluster.rpc.proxy.filter.BroadCast;
import com.fr.config.holder.CheckedKey;
import com.fr.config.holder.ConfigCallBack;
import com.fr.config.holder.ConfigChangeListener;
import com.fr.config.holder.ResidentCacheEvent;
import com.fr.event.Listener;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface ValidateConfigProvider {
    void registerListener(ConfigChangeListener configChangeListener);

    void registerListener(Listener configEventListener);

    void unRegisterListener(Listener configEventListener);

    void registerCallBack(ConfigCallBack configCallBack);

    @BroadCast
    void validateConfig(Set<Class<? extends Configuration>> set, List<ResidentCacheEvent> residentCacheEventList);

    void validateConfig(Class<? extends Configuration> configKey);

    void fireCallBack(Class<? extends Configuration> configKey, Map<CheckedKey, Object> map);
}
