/*
 * Holds a module's direct children in insertion order, alongside a name index for lookup; add
 * rejects a duplicate name before touching either structure, so both stay in step.
 */
package com.fr.module.engine;

import com.fr.module.Activator;
import com.fr.module.Module;
import com.fr.module.ModuleGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 模块子级容器
 * 包含 线性结构的Modules容器
 * 和 容器map索引
 */
public class FineModuleGroup implements ModuleGroup {
    private final List<FineModule> modules = new ArrayList<>();
    private final Map<String, FineModule> map = new HashMap<>();

    public FineModuleGroup() {
    }

    public void add(FineModule module) {
        assert module != null;
        if (map.containsKey(module.getName())) {
            throw new RuntimeException("Module naming conflict by " + module.getName());
        }
        map.put(module.getName(), module);
        modules.add(module);
    }

    public void validate() {
    }

    @Override
    public List<FineModule> list() {
        // Returns the internal list itself, not a copy; FineModule.listSubs makes its own copy.
        return modules;
    }

    @Override
    public Module get(String name) {
        return map.get(name);
    }

    @Override
    public Module get(Class<? extends Activator> activatorClass) {
        if (activatorClass == null) {
            return null;
        }
        // Scans the hash map, whose order is unrelated to insertion, so with several matching
        // children the one returned is not the first in list order.
        for (Map.Entry<String, FineModule> entry : map.entrySet()) {
            FineModule module = entry.getValue();
            if (activatorClass.isInstance(module.getActivator())) {
                return module;
            }
        }
        return null;
    }

}
