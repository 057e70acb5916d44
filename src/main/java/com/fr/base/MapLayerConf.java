/*
 * Keeps named map background layers as a persisted configuration singleton. getInstance fetches
 * the shared instance from ConfigContext. Reads go straight to the layer map, while put and remove
 * run as Configurations.update workers bound to this class. The map starts as a LinkedHashMap, so
 * names() and layerEntryIterator() follow insertion order.
 */
package com.fr.base;

import com.fr.config.ConfigContext;
import com.fr.config.Configuration;
import com.fr.config.holder.factory.Holders;
import com.fr.config.holder.impl.ObjectMapConf;
import com.fr.transaction.Configurations;
import com.fr.transaction.WorkerAdaptor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 地图背景配置
 */
public class MapLayerConf extends Configuration {

    /**
     * Cached shared instance; filled on the first getInstance call and reused after that.
     */
    private static MapLayerConf self = null;

    /**
     * Holds name-to-layer entries and is seeded with a LinkedHashMap, so iteration keeps the order
     * in which layers were added.
     */
    private ObjectMapConf<Map<String, MapTileLayer>> layerMap = Holders.objMap(new LinkedHashMap<String, MapTileLayer>(), String.class, MapTileLayer.class, true);

    public static MapLayerConf getInstance() {
        if (self == null) {
            self = ConfigContext.getConfigInstance(MapLayerConf.class);
        }
        return self;
    }

    @Override
    public String getNameSpace() {
        return "MapLayerConf";
    }

    /**
     * 所有已配置过的名称
     */
    public List<String> names() {
        // Copies the key set into a new list, so callers can change the result without touching
        // the configuration.
        return new ArrayList<String>(layerMap.get().keySet());
    }

    public Iterator layerEntryIterator() {
        return layerMap.get().entrySet().iterator();
    }

    public void putMapLayer(final String name, final MapTileLayer layer) {
        // Writes are wrapped in a Configurations.update worker for this class instead of changing
        // the holder directly; removeMapLayer follows the same pattern.
        Configurations.update(new WorkerAdaptor(MapLayerConf.class) {
            @Override
            public void run() {
                layerMap.put(name, layer);
            }
        });
    }

    public Object getMapLayer(String name) {
        return layerMap.get(name);
    }

    public void removeMapLayer(final String name) {
        Configurations.update(new WorkerAdaptor(MapLayerConf.class) {
            @Override
            public void run() {
                layerMap.remove(name);
            }
        });
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        MapLayerConf conf = (MapLayerConf) super.clone();
        // The holder is cloned as well, so the copy and the original do not share one layer map
        // holder.
        conf.layerMap = (ObjectMapConf) this.layerMap.clone();
        return conf;
    }
}
