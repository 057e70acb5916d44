/*
 * Collects static resource paths per category from ResourceRegister objects and serves them merged
 * by category. Each register is remembered in registration order and indexed under a caller key,
 * while resourceMap caches the merged paths. register merges new paths at once, whereas
 * removeRegisters only forgets registers. refresh rebuilds the cache from the remembered registers
 * by calling filePaths() again, then informs StableCustomerRegister of this container's resource
 * type. Every public method synchronizes on the instance.
 */
package com.fr.stable.bridge.container;

import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.event.StableCustomerRegister;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * 静态资源容器。
 *
 *
 */
public class DefaultResourceContainer implements ResourceContainer {
    /**
     * Per category, a LinkedHashSet keeps first-seen order and drops repeats. For example,
     * register A with [a.js, b.js] then B with [b.js, c.js] gives [a.js, b.js, c.js].
     */
    private Map<String, LinkedHashSet<String>> resourceMap;
    private Set<ResourceRegister> registers;
    /**
     * Maps each caller key to the registers added under it, so removeRegisters can drop them as a
     * group.
     */
    private Map<Object, Set<ResourceRegister>> map;
    private final ResourceType resourceType;

    /**
     * 构造函数。
     *
     * @param resourceType 资源类型。
     */
    public DefaultResourceContainer(ResourceType resourceType) {
        assert resourceType != null;

        resourceMap = new HashMap<String, LinkedHashSet<String>>();
        registers = new LinkedHashSet<ResourceRegister>();
        map = new HashMap<Object, Set<ResourceRegister>>();
        this.resourceType = resourceType;
    }


    public synchronized void register(Object key, ResourceRegister resourceRegister) {
        if (resourceRegister == null) {
            return;
        }
        if (key == null) {
            throw new RuntimeException("Invalid resource register key.");
        }

        String cate = resourceRegister.category();
        String[] filenames = resourceRegister.filePaths();
        // A blank category or null path array is ignored before anything is recorded, so such a
        // register never takes part in refresh.
        if (StringUtils.isBlank(cate) || filenames == null) {
            return;
        }

        registers.add(resourceRegister);
        addToMap(key, resourceRegister);

        register(cate, filenames);
    }

    private void addToMap(Object key, ResourceRegister resourceRegister) {
        Set<ResourceRegister> register = map.get(key);
        if (register == null) {
            register = new HashSet<ResourceRegister>();
            map.put(key, register);
        }

        register.add(resourceRegister);
    }

    private void register(String cate, String[] filenames) {
        LinkedHashSet<String> cateFiles = resourceMap.get(cate);
        if (cateFiles == null) {
            cateFiles = new LinkedHashSet<String>();
            resourceMap.put(cate, cateFiles);
        }

        cateFiles.addAll(Arrays.asList(filenames));
    }

    public synchronized void removeRegisters(Object key) {
        if (key == null) {
            return;
        }

        Set<ResourceRegister> register = map.get(key);
        if (register != null) {
            registers.removeAll(register);
        }

        // The cached paths are left untouched; they go away only when refresh rebuilds the cache
        // from the remaining registers.
        map.remove(key);
    }

    public synchronized String[] getResourceByCategory(String cate) {
        LinkedHashSet<String> cateFiles = resourceMap.get(cate);
        if (cateFiles == null) {
            return ArrayUtils.EMPTY_STRING_ARRAY;
        }

        return cateFiles.toArray(new String[cateFiles.size()]);
    }

    public synchronized void refresh() {
        clear();

        for (ResourceRegister resourceRegister : registers) {
            String[] filenames = resourceRegister.filePaths();
            if (filenames == null) {
                continue;
            }
            register(resourceRegister.category(), filenames);
        }
        StableCustomerRegister.getInstance().informResourceUpdated(resourceType);
    }

    private synchronized void clear() {
        resourceMap.clear();
    }

}
