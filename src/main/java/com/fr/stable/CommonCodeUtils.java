/*
 * Provides the low-level encoders that CodeUtils delegates to. cjkEncode rewrites every non-ASCII
 * char and '[' as bracketed hex groups, and cjkDecode walks the text, handing each bracketed span
 * to decodeGroup and copying anything that does not parse back literally. md5Encode salts the
 * input, digests its UTF-8 bytes with a JDK MessageDigest and formats the result through toHex.
 * getNewCharSetString re-decodes text that was read with the wrong charset.
 */
package com.fr.stable;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 基础的编码工具: CJK编码, 摘要, 字符集转换
 */
public class CommonCodeUtils {

    private static final String DEFAULT_ALGORITHM = "MD5";
    private static final char[] HEX = "0123456789abcdef".toCharArray();
    private static final int ASCII_MAX = 0x7F;

    private CommonCodeUtils() {
    }

    /**
     * CJK编码: 把非ASCII字符以及'['写为"[十六进制码]", 使文本只含ASCII字符, 可以放进URL参数.
     * 连续的多个字符写在同一对括号中, 用逗号分开, 例如 "a中文" 得 "a[4e2d,6587]". 由 {@link CodeUtils#decodeText(String)} 还原
     *
     * @param text 文本
     * @return 编码后的文本, null为null
     */
    public static String cjkEncode(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        boolean inGroup = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // '[' is encoded as well, so a literal bracket in the result always starts a real
            // group; "a[b" becomes "a[5b]b".
            if (c > ASCII_MAX || c == '[') {
                // The first char of a run opens a bracket and later ones are added after commas;
                // toHexString writes one to four digits without padding.
                sb.append(inGroup ? "," : "[").append(Integer.toHexString(c));
                inGroup = true;
            } else {
                if (inGroup) {
                    sb.append(']');
                    inGroup = false;
                }
                sb.append(c);
            }
        }
        // A run that reaches the end of the text still needs its closing bracket.
        if (inGroup) {
            sb.append(']');
        }
        return sb.toString();
    }

    /**
     * 还原 {@link #cjkEncode(String)} 编码的文本; 不符合编码格式的部分原样保留
     *
     * @param text 编码后的文本
     * @return 原文本, null为null
     */
    static String cjkDecode(String text) {
        // Text with no '[' holds no groups, so it is returned without copying.
        if (text == null || text.indexOf('[') < 0) {
            return text;
        }
        StringBuilder sb = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            // indexOf starts after the '[', so a found ']' always gives end > 0 and a missing one
            // gives -1.
            int end = c == '[' ? text.indexOf(']', i + 1) : -1;
            String decoded = end > 0 ? decodeGroup(text.substring(i + 1, end)) : null;
            if (decoded != null) {
                sb.append(decoded);
                i = end + 1;
            } else {
                sb.append(c);
                i++;
            }
        }
        return sb.toString();
    }

    private static String decodeGroup(String group) {
        if (group.length() == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // The -1 limit keeps trailing empty pieces, so a group like "4e2d," is rejected instead of
        // silently dropping its empty last code.
        for (String code : group.split(",", -1)) {
            if (code.length() == 0 || code.length() > 4) {
                return null;
            }
            try {
                sb.append((char) Integer.parseInt(code, 16));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return sb.toString();
    }

    /**
     * 摘要: 对 "原文{盐}" (盐为空时只对原文) 用指定算法求摘要, 结果为小写十六进制
     *
     * @param rawPass   原文
     * @param salt      盐, 可以为null
     * @param algorithm 算法, 如 MD5, SHA-256; 为空时用MD5
     * @return 摘要, 原文为null时为null
     */
    public static String md5Encode(String rawPass, Object salt, String algorithm) {
        if (rawPass == null) {
            return null;
        }
        // The salt is added as "{salt}" only when its string form is non-empty; rawPass "pw" with
        // salt 7 is digested as "pw{7}".
        String merged = salt == null || StringUtils.isEmpty(salt.toString()) ? rawPass : rawPass + "{" + salt + "}";
        try {
            MessageDigest digest = MessageDigest.getInstance(StringUtils.isBlank(algorithm) ? DEFAULT_ALGORITHM : algorithm);
            return toHex(digest.digest(merged.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // An unknown algorithm name becomes an unchecked IllegalArgumentException, so callers
            // handle no checked exception.
            throw new IllegalArgumentException("No such algorithm: " + algorithm, e);
        }
    }

    private static String toHex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xF after the shift drops the sign extension of negative bytes, so byte
            // 0xAB (-85) gives "ab".
            chars[i * 2] = HEX[(bytes[i] >> 4) & 0xF];
            chars[i * 2 + 1] = HEX[bytes[i] & 0xF];
        }
        return new String(chars);
    }

    /**
     * 字符集转换: 把按fromCharSet解码错了的字符串还原为原来的字节, 再按toCharSet解码
     *
     * @param fromCharSet 原字符集
     * @param toCharSet   目标字符集
     * @param text        字符串
     * @return 转换后的字符串; 字符集不支持时返回原字符串
     */
    public static String getNewCharSetString(String fromCharSet, String toCharSet, String text) {
        if (text == null || StringUtils.isEmpty(fromCharSet) || StringUtils.isEmpty(toCharSet)) {
            return text;
        }
        try {
            // Encoding with fromCharSet recovers the bytes that were wrongly decoded, which are
            // then decoded again with toCharSet.
            return new String(text.getBytes(fromCharSet), toCharSet);
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }
}
