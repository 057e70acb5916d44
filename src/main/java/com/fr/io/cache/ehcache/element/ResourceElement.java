/*
 * An Ehcache element whose key is a ResourceElementKey and whose value is a ResourceElementValue.
 * The static factories build an element from a repository sub-path plus bytes, a stream or no
 * content. The accessors cast the key and value back and delegate to them.
 */
package com.fr.io.cache.ehcache.element;

import com.fr.third.net.sf.ehcache.Element;

import java.io.InputStream;

public class ResourceElement extends Element {
    private static final long serialVersionUID = 4453212865556380607L;

    private ResourceElement(ResourceElementKey key, ResourceElementValue value) {
        super(key, value);
    }

    public static ResourceElement create(ResourceElementKey key, ResourceElementValue value) {
        return new ResourceElement(key, value);
    }

    /**
     * The sub-path is turned into key form by RepoCacheUtils.pathToKey, and the bytes are hashed
     * when the value is built.
     */
    public static ResourceElement create(String subPath, byte[] bytes) {
        return create(ResourceElementKey.createFromPath(subPath), ResourceElementValue.create(bytes));
    }

    public static ResourceElement create(String subPath, InputStream inputStream) {
        return create(ResourceElementKey.createFromPath(subPath), ResourceElementValue.create(inputStream));
    }

    /**
     * Uses the shared EMPTY_VALUE, so isNotEmpty returns false for such an element.
     */
    public static ResourceElement create(String subPath) {
        return create(ResourceElementKey.createFromPath(subPath), ResourceElementValue.EMPTY_VALUE);
    }

    public ResourceElementKey key() {
        return (ResourceElementKey) getObjectKey();
    }

    public ResourceElementValue value() {
        return (ResourceElementValue) getObjectValue();
    }

    public boolean fromSelf() {
        return key().fromSelf();
    }

    public String getMD5() {
        return value().getMD5();
    }

    public byte[] getData() {
        return value().getData();
    }

    public InputStream getStream() {
        return value().getStream();
    }

    public String getSubPath() {
        return key().getSubPath();
    }

    public String getKeyPath() {
        return key().getKeyPath();
    }

    /**
     * Returns false when the key or value is missing, or when the value's digest equals
     * EMPTY_VALUE's. Because a null byte array becomes an empty array, null content also counts as
     * empty.
     */
    public boolean isNotEmpty() {
        return key() != null && value() != null && !value().isEmpty();
    }
}
