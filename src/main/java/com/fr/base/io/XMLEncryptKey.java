/*
 * An immutable pair of a key string and a flag saying whether that key matched the licence.
 */
package com.fr.base.io;

import com.fr.stable.StringUtils;

/**
 * 模板加密的密钥
 */
public class XMLEncryptKey {

    /**
     * 明文密钥, 没有密钥时为空串
     */
    private final String key;

    /**
     * 密钥是否与许可中的密钥一致
     */
    private final boolean matchedInlic;

    /**
     * 没有密钥
     */
    public XMLEncryptKey() {
        this(StringUtils.EMPTY, false);
    }

    public XMLEncryptKey(String key, boolean matchedInlic) {
        // A null key is stored as StringUtils.EMPTY, so toString never returns null.
        this.key = key == null ? StringUtils.EMPTY : key;
        this.matchedInlic = matchedInlic;
    }

    /**
     * The flag is fixed at construction. The no-argument constructor sets it to false.
     */
    public boolean isMatchedInlic() {
        return matchedInlic;
    }

    /**
     * 明文密钥
     */
    @Override
    public String toString() {
        return key;
    }
}
