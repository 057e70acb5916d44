/*
 * A cache key identified only by a normalized key string, which equals, hashCode and toString all
 * use. It also records the current cluster node's ID when created. Because that field is
 * serialized, a key that arrives from another node keeps its origin, and fromSelf can tell whether
 * this node built it.
 */
package com.fr.io.cache.ehcache.element;

import com.fr.cluster.ClusterBridge;
import com.fr.io.cache.utils.RepoCacheUtils;
import com.fr.stable.AssistUtils;

import java.io.Serializable;
import java.util.Objects;

public class ResourceElementKey implements Serializable {
    private static final long serialVersionUID = 4444798560445305270L;

    private String key;

    private final String NODE_ID = ClusterBridge.getView().getCurrent().getID();

    public static ResourceElementKey createFromPath(String subPath) {
        return new ResourceElementKey(subPath);
    }

    /**
     * Backslashes become forward slashes, so "a\\b" becomes "a/b". Unlike createFromPath, the
     * string is not passed through pathToKey.
     */
    public static ResourceElementKey createFromKey(String key) {
        ResourceElementKey resourceElementKey = new ResourceElementKey();
        resourceElementKey.key = key.replaceAll("\\\\", "/");
        return resourceElementKey;
    }

    private ResourceElementKey(String subPath) {
        this.key = RepoCacheUtils.pathToKey(subPath);
    }

    private ResourceElementKey() {
    }

    public String getSubPath() {
        return RepoCacheUtils.keyToPath(key);
    }

    public String getKeyPath() {
        return key;
    }

    /**
     * Compares the recorded ID with the current node's ID at the time of the call.
     */
    public boolean fromSelf() {
        return NODE_ID.equals(ClusterBridge.getView().getCurrent().getID());
    }

    /**
     * The node ID is left out, so keys for the same path built on different nodes match the same
     * cache entry.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ResourceElementKey)) {
            return false;
        }

        ResourceElementKey other = (ResourceElementKey) obj;
        return Objects.equals(key, other.key);
    }

    @Override
    public int hashCode() {
        return AssistUtils.hashCode(key);
    }

    @Override
    public String toString() {
        return key;
    }
}
