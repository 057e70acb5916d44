/*
 * Keeps a persisted map from update type names to auto-update flags, reached through a lazily
 * fetched and cached shared instance. Callers write flags with put and read them with get or
 * isAutoUpdate.
 */
package com.fr.update.cron.config;

import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.holder.factory.Holders;
import com.fr.config.holder.impl.MapConf;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class CronUpdateConfig extends DefaultConfiguration {

    private static volatile CronUpdateConfig cronUpdateConfig = null;

    public static CronUpdateConfig getInstance() {
        if (cronUpdateConfig == null) {
            cronUpdateConfig = ConfigContext.getConfigInstance(CronUpdateConfig.class);
        }
        return cronUpdateConfig;
    }

    private MapConf<Map<String, Boolean>> typeMap = Holders.map(new HashMap<String, Boolean>(), String.class, Boolean.class);

    public void put(String type, boolean autoUpdate) {
        typeMap.put(type, autoUpdate);
    }

    @Nullable
    public Boolean get(String type) {
        return (Boolean) typeMap.get(type);
    }

    public boolean isAutoUpdate(String type) {
        Boolean val = get(type);
        // A null result means no flag was stored for the type, so unknown types count as
        // auto-updating; only an explicitly stored false returns false.
        return null == val || val;
    }
}
