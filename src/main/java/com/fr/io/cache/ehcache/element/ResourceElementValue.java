/*
 * A cache value that pairs the content bytes with an MD5 digest computed once in the constructor.
 * Equality and hashing use only the digest, so values built from separate arrays with the same
 * bytes are equal. Stream input is read fully into bytes and follows the same path.
 */
package com.fr.io.cache.ehcache.element;

import com.fr.io.utils.MD5Calculator;
import com.fr.io.utils.ResourceIOUtils;
import com.fr.stable.ArrayUtils;
import com.fr.stable.AssistUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;

/**
 * 资源文件ehcache的value
 */
public class ResourceElementValue implements Serializable {
    private static final long serialVersionUID = 5771617168095841689L;
    private final byte[] DATA;
    private final String MD5;

    /**
     * A shared value for absent content, against which isEmpty compares.
     */
    public static final ResourceElementValue EMPTY_VALUE = new ResourceElementValue("".getBytes());

    public static ResourceElementValue create(InputStream inputStream) {
        return new ResourceElementValue(inputStream);
    }

    public static ResourceElementValue create(byte[] bytes) {
        return new ResourceElementValue(bytes);
    }

    private ResourceElementValue(byte[] bytes) {
        // Null input becomes the empty array, so a digest is always computed and DATA is never
        // null.
        this.DATA = bytes == null ? ArrayUtils.EMPTY_BYTE_ARRAY : bytes;
        this.MD5 = MD5Calculator.calculateMD5(DATA);
    }

    private ResourceElementValue(InputStream inputStream) {
        // Reads the whole stream into memory before hashing.
        this(ResourceIOUtils.inputStream2Bytes(inputStream));
    }

    public InputStream getStream() {
        // Gives a fresh stream over the same array on each call, and null rather than an empty
        // stream when there is no data.
        return ArrayUtils.isNotEmpty(DATA) ? new ByteArrayInputStream(DATA) : null;
    }

    public String getMD5() {
        return MD5;
    }

    public byte[] getData() {
        return DATA;
    }

    @Override
    public String toString() {
        return MD5;
    }

    @Override
    public int hashCode() {
        return AssistUtils.hashCode(MD5);
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof ResourceElementValue) {
            return AssistUtils.equals(MD5, ((ResourceElementValue) object).MD5);
        }
        return false;
    }

    /**
     * True for any value whose data is zero-length, since it then has the same digest as
     * EMPTY_VALUE.
     */
    public boolean isEmpty() {
        return equals(EMPTY_VALUE);
    }
}
