/*
 * Base for one key-value store that all members share; each operation goes to the single map a
 * subclass provides. There is no ownership tracking here, so getSelfKeys returns the same key set
 * as getAllKeys. Subclasses that track who owns a key override both self methods.
 */
package com.fr.cluster.engine.core;

import com.fr.cluster.core.SharedMemoryStore;
import com.fr.collections.api.FineMap;

import java.util.Set;

public abstract class AbstractSharedMemoryStore implements SharedMemoryStore {

    public abstract FineMap<String, Object> getMap();

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public Object get(String key) {
        return this.getMap().get(key);
    }

    @Override
    public void put(String key, Object value) {
        this.getMap().put(key, value);
    }

    @Override
    public void delete(String key) {
        this.getMap().remove(key);
    }

    @Override
    public boolean containsKey(String key) {
        return this.getMap().containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        return this.getMap().containsValue(value);
    }

    /**
     * Returns true for any key, even one that was never stored.
     */
    @Override
    public boolean isSelf(String key) {
        return true;
    }

    @Override
    public Set<String> getAllKeys() {
        return this.getMap().keySet();
    }

    @Override
    public Set<String> getSelfKeys() {
        return this.getMap().keySet();
    }
}
