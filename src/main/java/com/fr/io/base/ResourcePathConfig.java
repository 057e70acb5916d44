/*
 * Holds the registered resource paths as persistent configuration, each path mapped to a flag that
 * says whether it may be cached. ResourcePaths reads the map and changes it inside
 * Configurations.update workers. putIfAbsent and removeIfExists report whether anything changed,
 * and the caller uses that to decide whether to fire an event.
 */
package com.fr.io.base;

import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.Identifier;
import com.fr.config.holder.factory.Holders;
import com.fr.config.holder.impl.MapConf;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ResourcePathConfig extends DefaultConfiguration {

    private static volatile ResourcePathConfig instance;

    static ResourcePathConfig getInstance() {
        if (ResourcePathConfig.instance == null) {
            synchronized (ResourcePathConfig.class) {
                if (ResourcePathConfig.instance == null) {
                    // Created lazily through the config context, with double-checked locking so
                    // concurrent first calls share one instance.
                    ResourcePathConfig.instance = ConfigContext.getConfigInstance(ResourcePathConfig.class);
                }
            }
        }
        return ResourcePathConfig.instance;
    }

    public boolean putIfAbsent(String key, Boolean value) {
        if (paths.containsKey(key)) {
            return false;
        }
        paths.put(key, value);
        return true;
    }

    public void put(String key, Boolean value) {
        paths.put(key, value);
    }

    public boolean removeIfExists(String key) {
        if (paths.containsKey(key)) {
            paths.remove(key);
            return true;
        }
        return false;
    }

    public void remove(String key) {
        paths.remove(key);
    }

    public boolean getValue(String key) {
        // Unboxes the stored flag; the shown caller passes only a prefix that was just found
        // registered.
        return (Boolean) paths.get(key);
    }

    public Map<String, Boolean> getPaths() {
        return paths.get();
    }

    @Identifier("paths")
    private MapConf<Map<String, Boolean>> paths = Holders.map(new ConcurrentHashMap<String, Boolean>(), String.class, Boolean.class);

    @Override
    public Object clone() throws CloneNotSupportedException {
        ResourcePathConfig clone = (ResourcePathConfig) super.clone();
        // Gives the copy its own clone of the map holder instead of the field reference that
        // super.clone copied.
        clone.paths = (MapConf<Map<String, Boolean>>) paths.clone();
        return clone;
    }
}
