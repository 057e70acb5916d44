/*
 * Encrypts and decrypts strings with DES under a key derived from a text key. crypt does all the
 * cipher work, and the string methods turn text into UTF-8 bytes going in and into Base64 or hex
 * coming out.
 */
package com.fr.general;

import com.fr.stable.StringUtils;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

/**
 * DES加解密(DES/ECB/PKCS5Padding). 密钥串经MD5摘要取前8字节作为DES密钥.
 * 字符串形式的密文为Base64, encodeWithHex的密文为大写十六进制.
 */
public class DesUtils {

    private static final String ALGORITHM = "DES";
    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";
    private static final String DEFAULT_KEY = "com.fr.general.DesUtils";
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * 是否以十六进制密文(encodeWithHex)编码机器信息
     */
    private static volatile boolean randomEnc = false;

    private DesUtils() {
    }

    public static boolean isRandomEnc() {
        return randomEnc;
    }

    /**
     * 以默认密钥加密
     *
     * @param text 明文
     * @return Base64密文
     */
    public static String getEncString(String text) {
        return getEncString(text, DEFAULT_KEY);
    }

    /**
     * 加密
     *
     * @param text 明文
     * @param key  密钥
     * @return Base64密文, 明文为null时为null
     */
    public static String getEncString(String text, String key) {
        if (text == null) {
            return null;
        }
        // PKCS5 padding rounds up to whole 8-byte blocks: 5 bytes of text give 8 cipher bytes and
        // 12 Base64 characters, while 8 bytes give 16 cipher bytes.
        return Base64.getEncoder().encodeToString(crypt(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8), key));
    }

    /**
     * 解密
     *
     * @param text Base64密文
     * @param key  密钥
     * @return 明文, 密文为null时为null
     */
    public static String getDecString(String text, String key) {
        if (text == null) {
            return null;
        }
        // The MIME decoder skips line breaks and other non-Base64 characters, so ciphertext that
        // has been wrapped still decodes.
        byte[] data = Base64.getMimeDecoder().decode(text.trim());
        return new String(crypt(Cipher.DECRYPT_MODE, data, key), StandardCharsets.UTF_8);
    }

    /**
     * 以默认密钥加密, 密文为十六进制
     */
    public static String encodeWithHex(String text) {
        if (text == null) {
            return null;
        }
        byte[] bytes = crypt(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8), DEFAULT_KEY);
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask after the shift undoes sign extension: byte 0xFF shifts to -1, and & 0xF
            // then leaves 15, written as F.
            out[i * 2] = HEX[(bytes[i] >> 4) & 0xF];
            out[i * 2 + 1] = HEX[bytes[i] & 0xF];
        }
        return new String(out);
    }

    private static byte[] crypt(int mode, byte[] data, String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(
                    (StringUtils.isEmpty(key) ? DEFAULT_KEY : key).getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, SecretKeyFactory.getInstance(ALGORITHM).generateSecret(new DESKeySpec(digest)));
            return cipher.doFinal(data);
        } catch (Exception e) {
            // Every checked failure, such as bad padding from a wrong key, reaches the caller as
            // an IllegalArgumentException.
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }
}
