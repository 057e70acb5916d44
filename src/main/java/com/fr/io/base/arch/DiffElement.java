/*
 * Carries one change record for a path: a type code, optional file bytes and the MD5 of those
 * bytes, built by DiffUtils and matching the payload type of ModificationEvent events. Equality
 * and hashing cover type, path, bytes and digest, and the string key is derived from them through
 * toString.
 */
package com.fr.io.base.arch;

import com.fr.io.utils.MD5Calculator;
import com.fr.stable.ArrayUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

/**
 * 叶子更新用
 */
public class DiffElement implements Serializable {

    private static final long serialVersionUID = -3179642205328741586L;
    /**
     * 创建
     */
    public static final int CREATE = 0;
    /**
     * 移除
     */
    public static final int REMOVE = 1;
    /**
     * 更新
     */
    public static final int UPDATE = 2;
    /**
     * 正常
     */
    public static final int NORMAL = 3;
    /**
     * 创建路径
     */
    public static final int MKDIR = 4;

    /**
     * 修改类型
     */
    private final int type;
    /**
     * 相对路径
     */
    private final String path;
    /**
     * 二进制数据
     */
    private final byte[] data;
    /**
     * MD5
     */
    private final String md5;

    /**
     * 构造
     *
     * @param type 修改类型
     * @param path 相对路径
     * @param data 二进制数据
     */
    public DiffElement(int type, String path, byte[] data) {
        this.type = type;
        this.path = path;
        // Null or empty data becomes the shared empty array, so getData never returns null and an
        // MD5 is computed even for REMOVE and MKDIR records without content.
        this.data = ArrayUtils.isEmpty(data) ? ArrayUtils.EMPTY_BYTE_ARRAY : data;
        this.md5 = MD5Calculator.calculateMD5(this.data);
    }

    /**
     * 构造
     *
     * @param type 修改类型
     * @param path 相对路径
     */
    public DiffElement(int type, String path) {
        // Builds a record with no content.
        this(type, path, null);
    }

    /**
     * @return type
     */
    public int getType() {
        return type;
    }

    /**
     * @return path
     */
    public String getPath() {
        return path;
    }

    /**
     * @return data
     */
    public byte[] getData() {
        // Returns the array given to the constructor, not a copy.
        return data;
    }

    /**
     * @return md5
     */
    public String getMd5() {
        return md5;
    }

    /**
     * @return typeName
     */
    public String getTypeName() {
        // Codes without a case, including NORMAL (3) and any unknown value, are named "NORMAL".
        switch (type) {
            case CREATE:
                return "CREATE";
            case REMOVE:
                return "REMOVE";
            case UPDATE:
                return "UPDATE";
            case MKDIR:
                return "MKDIR";
            default:
                return "NORMAL";
        }
    }

    /**
     * @return key
     */
    public String getKey() {
        // The key is the toString output, "UPDATE[a/b]@" followed by the hex hashCode for an
        // update of "a/b", so two equal elements share a key.
        return toString();
    }

    /**
     * toString
     *
     * @return typeName[path]@hashCode
     */
    @Override
    public String toString() {
        return getTypeName() + "[" + getPath() + "]@" + Integer.toHexString(hashCode());
    }

    /**
     * 自定义equals
     *
     * @param obj other
     * @return boolean
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DiffElement)) {
            return false;
        }
        DiffElement element = (DiffElement) obj;
        // Data is compared byte by byte, so distinct arrays with the same content are equal.
        return this.getType() == element.getType()
                && this.getPath().equals(element.getPath())
                && Arrays.equals(this.getData(), element.getData())
                && this.getMd5().equals(element.getMd5());
    }

    /**
     * 配套equals的hashCode
     *
     * @return hashCode
     */
    @Override
    public int hashCode() {
        // Combines the type, path and digest hash with the content hash of the data array, in line
        // with equals.
        return 31 * Objects.hash(this.getType(), this.getPath(), this.getMd5()) +
                Arrays.hashCode(this.getData());
    }
}
