/*
 * Stores extension objects injected by plugins, grouped by injection name. A Mutable goes into a
 * set per name, and an Immutable goes into a map per name keyed by plugin ID. mount and demount
 * first check the injection, then offer it to the subclass's mountSpecific or demountSpecific. The
 * built-in Mutable/Immutable handling runs only when that hook returns false. A Mutable that is
 * also an Aftermath gets process() after it is added and undo() before it is removed. getArray
 * reads the Mutable sets, and the getSingle overloads pick one Immutable by plugin ID, by highest
 * layerIndex, or fall back to a default.
 */
package com.fr.plugin;

import com.fr.log.FineLoggerFactory;
import com.fr.plugin.injectable.PluginInjectionValidator;
import com.fr.plugin.injectable.PluginModuleAgent;
import com.fr.plugin.injectable.PluginSingleInjection;
import com.fr.plugin.solution.closeable.CloseableContainedMap;
import com.fr.plugin.solution.closeable.CloseableContainedSet;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.mark.Aftermath;
import com.fr.stable.fun.mark.Immutable;
import com.fr.stable.fun.mark.Mutable;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AbstractExtraClassManager implements PluginModuleAgent {
    /**
     * Maps a name to a set that is created on the first addMutable. A name's entry is never
     * removed, so its set can stay registered while empty.
     */
    private Map<String, Set<Mutable>> mutableMap = new ConcurrentHashMap<String, Set<Mutable>>();
    /**
     * Maps a name to a pluginID→object map. Each plugin holds at most one Immutable per name.
     */
    private Map<String, Map<String, Immutable>> immutableMap = new ConcurrentHashMap<String, Map<String, Immutable>>();

    private void setImmutable(PluginSingleInjection injection) {
        String name = injection.getName();
        String pluginID = injection.getPluginID();
        Immutable object = (Immutable) injection.getObject();

        Map<String, Immutable> immutable = immutableMap.get(name);
        if (immutable == null) {
            immutable = new CloseableContainedMap<>(HashMap.class);
            immutableMap.put(name, immutable);
        }
        // A second injection with the same name and plugin ID replaces the earlier object.
        immutable.put(pluginID, object);

    }

    private void addMutable(PluginSingleInjection injection) {
        String name = injection.getName();
        Mutable object = (Mutable) injection.getObject();

        Set<Mutable> mutables = mutableMap.get(name);
        if (mutables == null) {
            mutables = new CloseableContainedSet<Mutable, HashSet>(HashSet.class);
            mutableMap.put(name, mutables);
        }

        // Set semantics drop an object equal to one already present. process() below still runs
        // either way.
        mutables.add(object);

        doAftermath(object);
    }

    private void removeImmutable(PluginSingleInjection injection) {
        String name = injection.getName();
        String pluginID = injection.getPluginID();

        Map<String, Immutable> immutables = immutableMap.get(name);
        if (immutables == null) {
            return;
        }

        immutables.remove(pluginID);
    }

    private void removeMutable(PluginSingleInjection injection) {
        String name = injection.getName();
        Mutable object = (Mutable) injection.getObject();

        Set<Mutable> mutables = mutableMap.get(name);
        if (mutables == null) {
            return;
        }

        // undo() runs while the object is still in the set. It runs whenever the name has a set,
        // even if this object was never added.
        undoAftermath(object);

        mutables.remove(object);
    }

    private void undoAftermath(Mutable object) {
        if (object instanceof Aftermath) {
            ((Aftermath) object).undo();
        }
    }

    private void mountStandard(PluginSingleInjection injection) {
        // Mutable is tested first, so an object that is both is treated only as Mutable. An object
        // that is neither is ignored without a log.
        if(injection.getObject() instanceof Mutable){
            addMutable(injection);
        } else if(injection.getObject() instanceof Immutable){
            setImmutable(injection);
        }
    }

    private void demountStandard(PluginSingleInjection injection) {
        if(injection.getObject() instanceof Mutable){
            removeMutable(injection);
        } else if(injection.getObject() instanceof Immutable) {
            removeImmutable(injection);
        }
    }

    /**
     * Each hook returns true when the subclass has handled the injection itself. That skips the
     * built-in handling, which runs only on false.
     */
    protected abstract boolean mountSpecific(PluginSingleInjection injection);
    protected abstract boolean demountSpecific(PluginSingleInjection injection);

    @Override
    public void mount(PluginSingleInjection injection) {
        // A failed check is logged and the injection is dropped, so neither the subclass hook nor
        // the built-in handling runs.
        if (!PluginInjectionValidator.validate(injection)){
            FineLoggerFactory.getLogger().error("illegal injection");
            return;
        }
        if(!mountSpecific(injection)) {
            mountStandard(injection);
        }
    }

    @Override
    public void demount(PluginSingleInjection injection) {
        if (!PluginInjectionValidator.validate(injection)){
            FineLoggerFactory.getLogger().error("illegal injection");
            return;
        }
        if(!demountSpecific(injection)) {
            demountStandard(injection);
        }
    }

    private void doAftermath(Mutable object) {
        if (object instanceof Aftermath) {
            ((Aftermath) object).process();
        }
    }

    /**
     * The first entry starts as the choice and is replaced only by a strictly greater layerIndex.
     * With layers 1, 3, 3 in that iteration order, the first 3 wins. An empty map returns null.
     */
    private Immutable findMaxLayerIndex(Map<String, Immutable> immutables) {
        Immutable returnValue = null;

        for (Map.Entry<String, Immutable> entry : immutables.entrySet()) {
            if (returnValue == null) {
                returnValue = entry.getValue();
            } else {
                if (returnValue.layerIndex() < entry.getValue().layerIndex()) {
                    returnValue = entry.getValue();
                }
            }
        }

        return returnValue;
    }

    /**
     * 获取某一类型所有的Mutable.
     *
     * @param name 类型
     * @param <T>
     * @return 所有该类型的Mutable
     */
    public <T extends Mutable> Set<T> getArray(String name) {
        Set<Mutable> mutables = mutableMap.get(name);
        if (mutables == null) {
            // When nothing is registered, the caller gets a new modifiable empty set that is not
            // stored.
            return new HashSet<T>();
        }
        // This is a read-only view of the stored set, so later mounts and demounts show through
        // it.
        return Collections.unmodifiableSet((Set<T>) mutables);
    }

    /**
     * When nothing is registered the default is added to a new set that is not stored, so it is
     * never kept. The same holds when a stored set is present but empty; that set is left as it
     * is.
     */
    public <T extends Mutable> Set<T> getArray(String name, Mutable defaultObject) {
        Set<Mutable> mutables = mutableMap.get(name);
        if (mutables == null || mutables.size() == 0) {
            mutables = new CloseableContainedSet<Mutable, HashSet>(HashSet.class);
        }

        if (mutables.size() == 0) {
            mutables.add(defaultObject);
        }
        // When the default was used, the view contains only that one object.
        return Collections.unmodifiableSet((Set<T>) mutables);
    }

    public Map<String, Immutable> collectImmutableMap(String name){
        // Returns the stored map itself, not a copy, or null when nothing was ever mounted under
        // name.
        return immutableMap.get(name);
    }

    /**
     * 获取某一类型下的唯一的一个Immutable对象或者是层级最高的一个Immutable对象.
     *
     * @param name 类型
     * @param <T>
     * @return 唯一的对象
     */
    public <T extends Immutable> T getSingle(String name) {
        // An empty plugin ID makes the two-argument overload choose by highest layerIndex.
        return getSingle(name, StringUtils.EMPTY);
    }

    public <T extends Immutable> T getSingle(String name, String pluginID) {
        Map<String, Immutable> immutables = immutableMap.get(name);
        if ((immutables == null || immutables.isEmpty())) {
            // When no Immutable is registered under the name, this returns null and no default is
            // used.
            return null;
        }
        if (StringUtils.isNotEmpty(pluginID)) {
            // A plugin ID that has no entry gives null.
            return (T) immutables.get(pluginID);
        }
        return (T) findMaxLayerIndex(immutables);
    }

    public <T extends Immutable> T getSingle(String name, Class<? extends T> defaultClass) {
        return getSingle(name, StringUtils.EMPTY, defaultClass);
    }

    public <T extends Immutable> T getSingle(String name, String pluginID, Class<? extends T> defaultClass) {
        Map<String, Immutable> immutables = immutableMap.get(name);
        T returnValue = null;
        if (immutables == null || immutables.isEmpty()) {
            try {
                // A new default is built on every call and never stored. If instantiation fails,
                // the error is logged and null is returned.
                return defaultClass.newInstance();
            } catch (InstantiationException e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            } catch (IllegalAccessException e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        } else {
            if (StringUtils.isNotEmpty(pluginID)) {
                // With entries present, an unknown plugin ID returns null and defaultClass is not
                // used.
                returnValue = (T) immutables.get(pluginID);
                return returnValue;
            } else {
                returnValue = (T) findMaxLayerIndex(immutables);
            }
        }

        return returnValue;
    }

    public <T extends Immutable> T getSingle(String name, T defaultValue) {
        Map<String, Immutable> immutables = immutableMap.get(name);

        if (immutables == null || immutables.isEmpty()) {
            return defaultValue;
        }

        // Unlike the other overloads, this one returns the first value the map's iteration yields,
        // without comparing layerIndex.
        for (Map.Entry<String, Immutable> entry : immutables.entrySet()) {
            return (T) entry.getValue();
        }

        return defaultValue;
    }

    /**
     * 获取 pluginId 对应插件中安装的 Immutable 的 Class 子类实例，不存在返回 defaultValue
     * @param name 类型
     * @param pluginID 名字
     * @param defaultValue 默认值
     * @return 获取的实例
     * @param <T> 返回的类型
     */
    public <T extends Immutable> T getSingle(String name, String pluginID, T defaultValue) {
        Map<String, Immutable> immutables = immutableMap.get(name);

        if (immutables == null || immutables.isEmpty()) {
            return defaultValue;
        } else {
            if (StringUtils.isNotEmpty(pluginID)) {
                // Unlike the other overloads, an unknown plugin ID returns defaultValue, not null.
                Immutable value = immutables.get(pluginID);
                return value == null ? defaultValue : (T) value;
            } else {
                // With no plugin ID, this chooses the highest layerIndex, the same way the
                // plugin-free getSingle does.
                return (T) findMaxLayerIndex(immutables);
            }
        }
    }
}
