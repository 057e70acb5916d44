/*
 * Keeps one global map from Component to its running ComponentLayer and drives each layer's
 * lifecycle. startComponents builds layers in ascending power, so ARCH exists before CACHE and
 * FSYNC take it from the map, and calls construct then activate. stopComponents removes layers in
 * descending power and calls passive then destruct. activateComponents and passiveComponents use
 * the same two orders on layers already registered, and the mode methods turn a bit mask into
 * components through Component.parse.
 */
package com.fr.io.base.layer;

import com.fr.io.arch.ArchLayer;
import com.fr.io.cache.CacheLayer;
import com.fr.io.sync.SyncLayer;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.ArrayUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 组件起动器
 * 该类具有全局唯一性
 */
public class ComponentsLauncher {

    // 按power升序排列组件
    private static final Comparator<Component> COMPONENT_COMPARATOR = new Comparator<Component>() {
        @Override
        public int compare(Component o1, Component o2) {
            return o1.power() - o2.power();
        }
    };
    /**
     * Descending power, so dependent layers are stopped or suspended before ARCH.
     */
    private static final Comparator<Component> COMPONENT_COMPARATOR_REVERSE = new Comparator<Component>() {
        @Override
        public int compare(Component o1, Component o2) {
            return COMPONENT_COMPARATOR.compare(o2, o1);
        }
    };
    private static final Map<Component, ComponentLayer<?>> WORKING_LAYERS = new ConcurrentHashMap<Component, ComponentLayer<?>>();

    /**
     * 激活哪些组件
     */
    public static void activateComponents(Component... components) {
        // Fails fast when nothing has been started. Components without a layer are skipped, and a
        // failing layer is logged so the rest still run.
        if (WORKING_LAYERS.isEmpty()) {
            throw new RuntimeException("[Resource] Layers is empty.");
        }
        if (!ArrayUtils.isEmpty(components)) {

            // Sorts the caller's array in place.
            Arrays.sort(components, COMPONENT_COMPARATOR);

            for (Component component : components) {
                try {
                    if (WORKING_LAYERS.containsKey(component)) {
                        WORKING_LAYERS.get(component).activate();
                    }
                } catch (Exception e) {
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                }
            }

        }
    }


    /**
     * 挂起哪些组件
     */
    public static void passiveComponents(Component... components) {
        if (WORKING_LAYERS.isEmpty()) {
            throw new RuntimeException("[Resource] Layers is empty.");
        }
        if (!ArrayUtils.isEmpty(components)) {

            Arrays.sort(components, COMPONENT_COMPARATOR_REVERSE);

            for (Component component : components) {
                try {
                    if (WORKING_LAYERS.containsKey(component)) {
                        WORKING_LAYERS.get(component).passive();
                    }
                } catch (Exception e) {
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                }
            }

        }
    }


    public static Collection<Component> collectComponents() {
        // Returns a live view of the map's keys, so it changes as layers start and stop.
        return WORKING_LAYERS.keySet();
    }


    /**
     * 获取某层
     */
    public static <T> ComponentLayer<T> getLayer(Component component) {
        // Unchecked cast: the caller's T must match the layer's actual type. A null or
        // unregistered component throws NullPointerException.
        if (component != null && WORKING_LAYERS.containsKey(component)) {
            return (ComponentLayer<T>) WORKING_LAYERS.get(component);
        }
        throw new NullPointerException("[Resource] " + component + " is not found.");
    }

    public static void stopByMod(int mod) {
        stopComponents(Component.parse(mod));
    }

    /**
     * 按模式起动对应组件
     */
    public static void startByMod(int mod) {
        // For example, mode 3 starts ARCH and then CACHE.
        startComponents(Component.parse(mod));
    }

    public static void startComponents(Component... components) {
        if (!ArrayUtils.isEmpty(components)) {

            Arrays.sort(components, COMPONENT_COMPARATOR);

            for (Component component : components) {
                try {
                    ComponentLayer<?> layer = null;
                    if (component == Component.ARCH) {
                        layer = new ArchLayer();
                    } else if (component == Component.CACHE) {
                        // Reads the ARCH layer from the map, which is null unless ARCH was started
                        // earlier or in this same call.
                        layer = new CacheLayer((ArchLayer) WORKING_LAYERS.get(Component.ARCH));
                    } else if (component == Component.FSYNC) {
                        layer = new SyncLayer((ArchLayer) WORKING_LAYERS.get(Component.ARCH));
                    }
                    if (layer != null) {
                        // Registered before construct, so a layer whose construct or activate
                        // fails stays in the map for stopComponents to find.
                        WORKING_LAYERS.put(component, layer);
                        layer.construct();
                        layer.activate();
                        FineLoggerFactory.getLogger().info("[Resource] Component Layer {} is build.", component.name());
                    }
                } catch (IllegalArgumentException e) {
                    // An IllegalArgumentException ends the whole call; any other failure is logged
                    // and the next component is still started.
                    throw e;
                } catch (Exception e) {
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                }
            }
        }
    }

    public static void stopComponents(Component... components) {
        if (!ArrayUtils.isEmpty(components)) {

            Arrays.sort(components, COMPONENT_COMPARATOR_REVERSE);

            for (Component component : components) {
                try {
                    if (WORKING_LAYERS.containsKey(component)) {
                        // Removed first, then suspended and destroyed, so getLayer no longer
                        // returns it while it shuts down.
                        ComponentLayer<?> layer = WORKING_LAYERS.remove(component);

                        layer.passive();
                        layer.destruct();

                        FineLoggerFactory.getLogger().info("[Resource] Component Layer {} is destroyed.", component.name());
                    }
                } catch (Exception e) {
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                }
            }
        }
    }

    public static void terminate() {
        // Stops a snapshot of the registered components; clear then drops anything still left
        // without calling passive or destruct.
        stopComponents(collectComponents().toArray(new Component[0]));
        WORKING_LAYERS.clear();
    }
}
