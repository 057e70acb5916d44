/*
 * Built-in task types plus a key-to-type registry. match resolves a key read from
 * update.properties, and add lets other UpdateTaskType implementations register under their own
 * keys.
 */
package com.fr.update.base;

import java.util.HashMap;
import java.util.Map;

/**
 * 可拓展的更新任务类型
 */
public enum UpdateTaskTypes implements UpdateTaskType {
    /**
     * Default
     */
    Default("default"),
    /**
     * 插件更新
     */
    Plugins("plugins");

    private static final Map<String, UpdateTaskType> MAP = new HashMap<>();

    static {
        // This block runs after MAP is set, so each constant is registered under its key.
        UpdateTaskTypes[] types = UpdateTaskTypes.values();
        for (UpdateTaskTypes type : types) {
            UpdateTaskTypes.add(type);
        }
    }

    UpdateTaskTypes(String key) {
        this.key = key;
    }

    private final String key;

    @Override
    public String getKey() {
        return this.key;
    }

    public static void add(UpdateTaskType type) {
        MAP.put(type.getKey(), type);
    }

    public static UpdateTaskType match(String key) {
        // Null and unknown keys give Default; for example, match("plugins") returns Plugins and
        // match("x") returns Default.
        if (key == null) {
            return Default;
        }
        UpdateTaskType type = MAP.get(key);
        return type == null ? Default : type;
    }
}
