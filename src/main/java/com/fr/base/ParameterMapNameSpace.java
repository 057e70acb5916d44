/*
 * Exposes a parameter map as a calculator name space. A variable is resolved by its exact name
 * first, then by the same name with a leading "$" added or removed.
 */
package com.fr.base;

import com.fr.stable.ParameterProvider;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 以参数表提供变量的名字空间; 名字带不带$都能取到
 */
public class ParameterMapNameSpace extends AbstractNameSpace {

    private final Map parameterMap;

    private ParameterMapNameSpace(Map parameterMap) {
        // A null map becomes an empty map, so getVariable never has to check for null.
        this.parameterMap = parameterMap == null ? Collections.emptyMap() : parameterMap;
    }

    /**
     * 创建名字空间, 参数表不复制, 之后的修改可见
     *
     * @param parameterMap 参数名到值
     * @return 名字空间
     */
    public static ParameterMapNameSpace create(Map parameterMap) {
        return new ParameterMapNameSpace(parameterMap);
    }

    /**
     * 以参数的名字和值创建名字空间
     *
     * @param parameters 参数
     * @return 名字空间
     */
    public static ParameterMapNameSpace create(ParameterProvider[] parameters) {
        Map<String, Object> map = new HashMap<String, Object>();
        if (parameters != null) {
            for (ParameterProvider parameter : parameters) {
                // Entries with a null name or a null value are skipped, and a repeated name keeps
                // its last value.
                if (parameter != null && parameter.getName() != null && parameter.getValue() != null) {
                    map.put(parameter.getName(), parameter.getValue());
                }
            }
        }
        return new ParameterMapNameSpace(map);
    }

    @Override
    public Object getVariable(Object var, CalculatorProvider calculator) {
        if (!(var instanceof String)) {
            return null;
        }
        String name = (String) var;
        Object value = parameterMap.get(name);
        // A missing key, or a key mapped to null, falls back to the toggled name: "$a" then looks
        // up "a", and "a" looks up "$a".
        if (value == null) {
            value = name.startsWith("$") ? parameterMap.get(name.substring(1)) : parameterMap.get("$" + name);
        }
        return value;
    }
}
