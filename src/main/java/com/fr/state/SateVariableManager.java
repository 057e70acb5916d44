package com.fr.state;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 服务器状态变量
 * Named values the server learns at run time (such as "fineContextPath" and "fineServletURL")
 * and templates read back by name. A name never set reads as null.
 */
public class SateVariableManager {

    private static final Map<String, Object> VARIABLES = new ConcurrentHashMap<String, Object>();

    private SateVariableManager() {

    }

    /**
     * @param name 变量名
     * @return 变量值，没有时为 null
     */
    public static String get(String name) {
        if (name == null) {
            return null;
        }
        Object value = VARIABLES.get(name);
        return value == null ? null : value.toString();
    }

    /**
     * 设置变量，值为 null 时移除
     */
    public static void put(String name, Object value) {
        if (name == null) {
            return;
        }
        if (value == null) {
            VARIABLES.remove(name);
        } else {
            VARIABLES.put(name, value);
        }
    }

    public static void remove(String name) {
        if (name != null) {
            VARIABLES.remove(name);
        }
    }
}
