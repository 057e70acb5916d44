/*
 * Describes one map service source as a set of configuration holders: a service type (tile layer
 * by default, or WMS), a URL, attribution text, and for WMS a map from layer name to a boolean.
 * The getters and setters read and write the holders' values. clone duplicates every holder so
 * that a copy can be edited on its own. The Jackson annotation keeps the listed inherited
 * properties out of JSON output.
 */
package com.fr.base;

import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.config.holder.impl.MapConf;
import com.fr.config.utils.UniqueKey;
import com.fr.third.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.Map;

/**
 * 地图服务源
 *
 */
@JsonIgnoreProperties({"classInfo", "data", "id", "nameSpace"})
public class MapTileLayer extends UniqueKey {

    // Values stored in the type holder; TILE_LAYER is what a new layer starts with.
    public static String TILE_LAYER = "tileLayer";//瓦片地图服务
    public static String WMS_LAYER = "wmsLayer";//WMS地图服务

    private Conf<String> type = Holders.simple(TILE_LAYER);
    private Conf<String> url = Holders.simple("");
    private Conf<String> attribution = Holders.simple("");
    // WMS layer names mapped to a boolean, empty until setWmsLayers is called.
    private MapConf<Map<String, Boolean>> wmsLayers = Holders.map(new HashMap<String, Boolean>(), String.class, Boolean.class);

    public MapTileLayer() {
    }

    // Sets only the URL and attribution, so the type stays at its default, TILE_LAYER.
    public MapTileLayer(String url, String attribution) {
        this.setUrl(url);
        this.setAttribution(attribution);
    }

    public String getAttribution() {
        return attribution.get();
    }

    public String getType() {
        return type.get();
    }

    public String getUrl() {
        return url.get();
    }

    public Map<String, Boolean> getWMSLayers() {
        return wmsLayers.get();
    }

    public void setAttribution(String attribution) {
        this.attribution.set(attribution);
    }

    public void setType(String type) {
        this.type.set(type);
    }

    public void setUrl(String url) {
        this.url.set(url);
    }

    public void setWmsLayers(Map<String, Boolean> layers) {
        this.wmsLayers.set(layers);
    }

    @Override
    public MapTileLayer clone() throws CloneNotSupportedException {
        MapTileLayer layer = (MapTileLayer) super.clone();
        // Each holder is cloned separately, so setting a value on the copy leaves this layer's
        // holders unchanged.
        layer.type = (Conf) this.type.clone();
        layer.url = (Conf) this.url.clone();
        layer.attribution = (Conf) this.attribution.clone();
        layer.wmsLayers = (MapConf) this.wmsLayers.clone();
        return layer;
    }
}
