/*
 * Configuration entry that holds one folder name and a string-to-string map of crash log paths,
 * both kept in config holders. It is reached through a lazily fetched shared instance. Getters and
 * setters read and write the holders directly.
 */
package com.fr.web.core;

import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.config.holder.impl.MapConf;

import java.util.HashMap;
import java.util.Map;

public class StoreFileConfig extends DefaultConfiguration {
    private static StoreFileConfig config = null;

    private MapConf<Map<String, String>> crashLogPath = Holders.map(new HashMap<String, String>(), String.class, String.class);
    private Conf<String> folder = Holders.simple("");

    public static StoreFileConfig getInstance() {
        // The first call fetches the instance from ConfigContext and caches it; later calls return
        // the cached one.
        if (config == null) {
            config = ConfigContext.getConfigInstance(StoreFileConfig.class);
        }
        return config;
    }

    public String getFolder() {
        return this.folder.get();
    }

    public void setFolder(String name) {
        this.folder.set(name);
    }

    public Map<String, String> getAllCrashLogPath() {
        return this.crashLogPath.get();
    }

    /**
     * A later call with the same key replaces that key's path in the map.
     */
    public void setPath(String key, String path) {
        this.crashLogPath.put(key, path);
    }

    public String getPath(String key) {
        return (String) this.crashLogPath.get(key);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        StoreFileConfig self = (StoreFileConfig) super.clone();
        // The map holder is cloned explicitly after the superclass clone; the folder holder is
        // left as the superclass clone set it.
        self.crashLogPath = (MapConf) crashLogPath.clone();
        return self;
    }
}
