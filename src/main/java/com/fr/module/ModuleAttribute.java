/*
 * Defines the attribute keys a module can declare, each with its lowercase text key and a default
 * value. Text keys are resolved to constants case-insensitively by parse, and convert uses parse
 * to re-key a whole string-keyed attribute map.
 */
package com.fr.module;

import java.util.HashMap;
import java.util.Map;

public enum ModuleAttribute {
    Activator("activator"),
    Role("role"),
    Version("version"),
    Level("level"),
    Ref("ref"),
    InvokeSubsStrategy("invoke-subs-strategy", "parent-first"),
    AutoInvokeByParent("auto-invoke-by-parent", "true"),
    BindingWorkspace("binding-workspace", "none");
    public static final String SEPARATOR = ",";
    private final String name;
    private final String defaultValue;

    ModuleAttribute(String name, String defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    ModuleAttribute(String name) {
        // Attributes built with only a key get an empty string as their default.
        this(name, "");
    }

    /**
     * Scans every constant and compares its key ignoring case, so "ROLE" gives Role; a null or
     * unknown name gives null.
     */
    public static ModuleAttribute parse(String name) {
        if (name == null) {
            return null;
        }
        for (ModuleAttribute attribute : values()) {
            if (name.equalsIgnoreCase(attribute.getName())) {
                return attribute;
            }
        }
        return null;
    }

    public String getName() {
        return name;
    }

    public String getDefault() {
        return defaultValue;
    }

    public static Map<ModuleAttribute, String> convert(Map<String, String> attributeStringMap) {
        Map<ModuleAttribute, String> attributeMap = new HashMap<>();
        if (attributeStringMap != null) {
            for (Map.Entry<String, String> entry : attributeStringMap.entrySet()) {
                // Unknown keys parse to null and are stored under the null key, so with several
                // unknown keys only the last one iterated keeps its value; a null input map gives
                // an empty map.
                attributeMap.put(parse(entry.getKey()), entry.getValue());
            }
        }
        return attributeMap;
    }

    /**
     * 表示该属性只能配置在根模块中
     *
     */
    private @interface RootOnly {
    }


}
