/*
 * Keeps named chart styles in a configuration-backed map together with the name of the style
 * currently chosen, and hands out one shared instance. The map holds ChartColorMatching values
 * keyed by style name and starts empty, while the current style name starts as an empty string.
 * Callers put styles by name, pick one with setCurrentStyle, and look styles up or list their
 * names through the map holder.
 */
package com.fr.base;

import com.fr.config.ConfigContext;
import com.fr.config.Configuration;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.config.holder.impl.ObjectMapConf;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 图表预置样式管理
 */
public class ChartPreStyleConfig extends Configuration {
    /**
     * Cached by getInstance; volatile so a value written by one thread is seen by others.
     */
    private static volatile ChartPreStyleConfig chartPreStyleConfig = null;
    private ObjectMapConf<Map<String, ChartColorMatching>> preStyleMap;
    private Conf<String> currentStyle;

    public ChartPreStyleConfig() {
        preStyleMap = Holders.objMap(new LinkedHashMap<String, ChartColorMatching>(), String.class, ChartColorMatching.class, true);
        currentStyle = Holders.simple("");
    }

    /**
     * Any call that finds the cache null asks ConfigContext for the instance and stores it; later
     * calls return the cached one.
     */
    public static ChartPreStyleConfig getInstance() {
        if (chartPreStyleConfig == null) {
            chartPreStyleConfig = ConfigContext.getConfigInstance(ChartPreStyleConfig.class);
        }
        return chartPreStyleConfig;
    }

    @Override
    public String getNameSpace() {
        return "ChartPreStyleConfig";
    }

    /**
     * putPreStyle
     *
     * @param styleName 样式名
     * @param style     样式
     */
    public void putPreStyle(String styleName, Object style) {
        this.preStyleMap.put(styleName, style);
    }

    /**
     * 设置当前样式
     *
     * @param styleName 样式名
     */
    public void setCurrentStyle(String styleName) {
        this.currentStyle.set(styleName);
    }

    /**
     * 获取当前样式
     */
    public String getCurrentStyle() {
        return currentStyle.get();
    }

    /**
     * names
     */
    public Iterator names() {
        // Iterates over the keys of the map the holder currently returns.
        return preStyleMap.get().keySet().iterator();
    }

    /**
     * get
     *
     * @param key 样式名
     * @return 样式
     */
    public Object getPreStyle(Object key) {
        return preStyleMap.get(key);
    }

    /**
     * containsName
     *
     * @param obj 样式名
     * @return true or false
     */
    public boolean containsName(Object obj) {
        return preStyleMap.containsKey(obj);
    }


    /**
     * 清除所有的预置样式
     */
    public void clearAllPreStyle() {
        preStyleMap.clear();
    }


    /**
     * Clones both holders so the copy does not share them with the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        ChartPreStyleConfig config = (ChartPreStyleConfig)super.clone();
        config.currentStyle = (Conf<String>)currentStyle.clone();
        config.preStyleMap = (ObjectMapConf<Map<String, ChartColorMatching>>)preStyleMap.clone();
        return config;
    }
}
