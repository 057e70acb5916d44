/*
 * Decrypts a value once, at construction, from DES ciphertext and a key, and exposes the result
 * through toString.
 */
package com.fr.general;

import com.fr.log.FineLoggerFactory;

import java.io.Serializable;

/**
 * 模板中加密保存的值(Encrypt节点), 读取时以给定密钥解密.
 * 无法解密时保留原文
 */
public class Decrypt implements Serializable {

    private static final long serialVersionUID = -1837624906231576025L;

    private final String value;

    public Decrypt(String encrypted, String key) {
        String plain = encrypted;
        if (encrypted != null) {
            // Any failure, such as undecodable Base64 or bad padding, is logged and leaves plain
            // as the ciphertext; a null input stays null.
            try {
                plain = DesUtils.getDecString(encrypted, key);
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
        this.value = plain;
    }

    /**
     * 解密后的值
     */
    @Override
    public String toString() {
        return value;
    }
}
