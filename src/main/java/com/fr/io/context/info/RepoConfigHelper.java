/*
 * Uses reflection over the public methods of a RepositoryConfig class to find setters marked
 * SetConfig and getters marked GetConfig. getConfigFields lists each setter's key together with
 * its first parameter type. configToMap calls each getter on an instance and collects the results
 * as key to value.
 */
package com.fr.io.context.info;

import com.fr.io.config.RepositoryConfig;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.ArrayUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 自定配置相关工具类
 *
 */
public class RepoConfigHelper {

    /**
     * Pairs a SetConfig key with the type its setter takes. It defines no equals or hashCode, so
     * the HashSet in getConfigFields compares entries by identity and never merges two entries
     * that share a key.
     */
    static class ConfigField {
        String name;

        ConfigField(String name, Class<?> type) {
            this.name = name;
            this.type = type;
        }

        Class<?> type;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Class<?> getType() {
            return type;
        }

        public void setType(Class<?> type) {
            this.type = type;
        }
    }

    /**
     * 获取配置方法
     * @param configClass 配置类对象
     * @param <T> RepositoryConfig 类型
     * @return 配置方法数组
     */
    public static <T extends RepositoryConfig> ConfigField[] getConfigFields(Class<T> configClass) {
        Set<ConfigField> fieldList = new HashSet<ConfigField>();
        Method[] methods = configClass.getMethods();
        for (Method method : methods) {
            SetConfig setConfig = method.getAnnotation(SetConfig.class);
            if (setConfig == null) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            // Setters with no parameters are skipped, and a setter with several parameters records
            // only the first type.
            if (!ArrayUtils.isEmpty(types)) {
                fieldList.add(new ConfigField(setConfig.value(), types[0]));
            }
        }
       // The array follows HashSet iteration order, not the order in which the methods are
       // declared.
       return fieldList.toArray(new ConfigField[0]);
    }

    /**
     * 将config解析为map
     * @param config 待解析config
     * @param <T> RepositoryConfig 类型
     * @return 存储config的map
     */
    public static <T extends RepositoryConfig> Map<String, Object> configToMap(T config) {
        Map<String, Object> configMap = new HashMap<String, Object>();
        Method[] methods = config.getClass().getMethods();
        // The try surrounds the whole loop, so the first getter that throws ends collection; the
        // returned map holds only the keys read before that point.
        try {
            for (Method method : methods) {
                GetConfig getConfig = method.getAnnotation(GetConfig.class);
                if (getConfig == null) {
                    continue;
                }
                // Each getter is called with no arguments. If two getters share a key, the one
                // iterated later overwrites the earlier value.
                configMap.put(getConfig.value(), method.invoke(config));
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage());
        }
        return configMap;
    }
}
