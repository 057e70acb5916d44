/*
 * Stored blacklist of detector names, empty by default. HealthDetectorAggregate matches each
 * detector type's enum name() against it and does not start matches. getInstance fetches the
 * instance from ConfigContext once and caches it.
 */
package com.fr.health.detector.config;

import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.Identifier;
import com.fr.config.holder.factory.Holders;
import com.fr.config.holder.impl.ColConf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * @Description 模块健康检测类配置
 */
public class ModuleHealthDetectorConfig extends DefaultConfiguration {
    private static volatile ModuleHealthDetectorConfig instance = null;

    public static ModuleHealthDetectorConfig getInstance() {
        if (instance == null) {
            instance = ConfigContext.getConfigInstance(ModuleHealthDetectorConfig.class);
        }
        return instance;
    }

    /**
     * 需要禁用的检测项列表
     */
    @Identifier("blacklist")
    private ColConf<Collection<String>> blacklist = Holders.collection(newList(new String[0]), String.class);

    /**
     * Copies the varargs into a resizable ArrayList; new String[0] yields an empty list.
     */
    private <T> List<T> newList(T... elements) {
        List<T> list = new ArrayList<T>();
        Collections.addAll(list, elements);
        return list;
    }

    /**
     * 获取模块健康检测的黑名单
     *
     * @return 黑名单
     */
    public String[] getBlacklist() {
        // The array is sized to the current contents, so an empty blacklist gives a zero-length
        // array.
        return blacklist.get().toArray(new String[0]);
    }

    /**
     * 设置黑名单
     *
     * @param blacklist 黑名单
     */
    public void setBlacklist(String... blacklist) {
        // Replaces the whole list; calling with no arguments clears it.
        this.blacklist.set(Arrays.asList(blacklist));
    }

}
