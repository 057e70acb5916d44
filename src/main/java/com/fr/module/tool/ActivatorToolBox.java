/*
 * Static helpers that wrap a set, list or map in the matching ActivatorSandbox collection, and
 * build a Module from a chain of activators through FineModuleParser.simpleParse.
 */
package com.fr.module.tool;

import com.fr.module.Activator;
import com.fr.module.Module;
import com.fr.module.engine.build.FineModuleParser;
import com.fr.module.tool.collection.ActivatorSandboxList;
import com.fr.module.tool.collection.ActivatorSandboxMap;
import com.fr.module.tool.collection.ActivatorSandboxSet;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ActivatorToolBox {

    private ActivatorToolBox() {

    }

    /**
     * sandbox一个set
     *
     * @param set     原set
     * @param fromRes 包装前直接加入的元素
     * @return sandbox后的set
     */
    public static <T> Set<T> sandbox(Set<T> set, T... fromRes) {
        if (set == null) {
            return null;
        }
        // fromRes goes straight into the raw set before wrapping, so those elements get no
        // BeforeStop listener and stay after the module stops. With no varargs the array is empty;
        // it is null only when passed explicitly.
        if (fromRes != null) {
            set.addAll(Arrays.asList(fromRes));
        }
        return new ActivatorSandboxSet<T>(set);
    }

    /**
     * sandbox一个list
     *
     * @param list    原list
     * @param fromRes 包装前直接加入的元素
     * @return sandbox后的list
     */
    public static <T> List<T> sandbox(List<T> list, T... fromRes) {
        // As in the set version: preloaded elements bypass the sandbox, and a null list gives
        // null.
        if (list == null) {
            return null;
        }
        if (fromRes != null) {
            list.addAll(Arrays.asList(fromRes));
        }
        return new ActivatorSandboxList<T>(list);
    }

    /**
     * sandbox一个map
     *
     * @return sandbox后的map
     */
    public static <K, V> Map<K, V> sandbox(Map<K, V> map) {
        if (map == null) {
            return null;
        }
        return new ActivatorSandboxMap<K, V>(map);
    }

    /**
     * @param links 链组合
     * @return Module
     */
    public static Module simpleLink(Activator... links) {
        return FineModuleParser.simpleParse(links);
    }

}
