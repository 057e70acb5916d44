/*
 * Encrypts and decrypts configuration strings with AES in CBC mode under one key derived from a
 * built-in seed. Each ciphertext is Base64 of a fresh random 16-byte IV followed by the cipher
 * output, so the same text encrypts differently each time. Decryption reads the IV back from the
 * front. It returns the input unchanged whenever the input does not have that shape or fails to
 * decrypt, which lets plain stored values pass through.
 */
package com.fr.security;

import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

/**
 * 配置中的密码等敏感信息的加解密(AES/CBC, 密文为Base64, 前16字节为随机向量)
 */
public class SecurityToolbox {

    private static final String KEY_ALGORITHM = "AES";
    private static final String CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    private static final int KEY_LENGTH = 16;
    private static final String DEFAULT_SEED = "com.fr.security.SecurityToolbox";

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Derived once at class load. Every public method uses this same key.
     */
    private static final byte[] DEFAULT_KEY = deriveKey(DEFAULT_SEED);

    private SecurityToolbox() {
    }

    /**
     * 加密, 空串或null原样返回
     */
    public static String encrypt(String text) {
        return encrypt(text, DEFAULT_KEY);
    }

    /**
     * 解密, 空串或null原样返回, 不是本类密文时返回原文
     */
    public static String decrypt(String text) {
        return decrypt(text, DEFAULT_KEY);
    }

    /**
     * 以默认密钥加密, 用于传给远程服务器的密码
     */
    public static String defaultEncrypt(String text) {
        return encrypt(text, DEFAULT_KEY);
    }

    private static String encrypt(String text, byte[] key) {
        if (StringUtils.isEmpty(text)) {
            return text;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A new IV for each call. It is stored at the front of the output because decryption
            // needs it.
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, KEY_ALGORITHM), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private static String decrypt(String text, byte[] key) {
        if (StringUtils.isEmpty(text)) {
            return text;
        }
        try {
            byte[] data = Base64.getDecoder().decode(text);
            // PKCS5 output is a whole number of 16-byte blocks, so a valid value is the IV plus at
            // least one block. For example, 32 bytes passes, while 16 or 40 bytes returns the text
            // as is.
            if (data.length <= IV_LENGTH || (data.length - IV_LENGTH) % IV_LENGTH != 0) {
                return text;
            }
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, KEY_ALGORITHM),
                    new IvParameterSpec(Arrays.copyOfRange(data, 0, IV_LENGTH)));
            return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // 早先以明文保存的值
            FineLoggerFactory.getLogger().debug("value is not encrypted: {}", e.getMessage());
            // Bad Base64, wrong padding or any other failure lands here, so the caller gets its
            // input back rather than an error.
            return text;
        }
    }

    private static byte[] deriveKey(String seed) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8));
            // The first 16 bytes of the SHA-256 digest form an AES-128 key.
            return Arrays.copyOf(digest, KEY_LENGTH);
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
