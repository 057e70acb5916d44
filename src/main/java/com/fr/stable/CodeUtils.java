/*
 * Gathers static string encoders used when values are stored or sent. Passwords use a reversible
 * scheme: each character is XORed with a 16-entry mask chosen by its index and written as four hex
 * digits after a "___" prefix, and passwordDecode runs the same steps backward.
 * customPasswordEncode adds a guard against encoding twice. The CJK and digest methods only
 * delegate to CommonCodeUtils, while encodeString and javascriptEncode replace characters by table
 * and by fixed rules.
 */
package com.fr.stable;

/**
 * 编码工具: 密码的可逆编码, CJK编码, 摘要, JavaScript转义等
 */
public class CodeUtils {

    /**
     * 编码后的密码的前缀
     */
    private static final String PASSWORD_PREFIX = "___";
    /**
     * 密码编码时与字符逐个异或的掩码
     */
    private static final int[] PASSWORD_MASK = {
            0x13, 0x5E, 0x2A, 0x71, 0x38, 0x4D, 0x06, 0x6B,
            0x1F, 0x52, 0x29, 0x74, 0x0C, 0x47, 0x3B, 0x60
    };
    /**
     * A char is at most 0xFFFF and every mask entry is below 0x80, so each XORed code fits in four
     * hex digits.
     */
    private static final int HEX_LENGTH = 4;
    private static final int HEX_RADIX = 16;

    private CodeUtils() {
    }

    /**
     * 密码编码(可逆), 用于在配置文件中保存密码. 结果以"___"开头, 后面每个字符写为4位十六进制
     *
     * @param password 密码
     * @return 编码后的密码, null为null
     */
    public static String passwordEncode(String password) {
        if (password == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(PASSWORD_PREFIX.length() + password.length() * HEX_LENGTH);
        sb.append(PASSWORD_PREFIX);
        for (int i = 0; i < password.length(); i++) {
            // The mask index wraps every 16 characters, so the 17th character reuses the first
            // entry; decoding must use the same position for each char.
            int code = password.charAt(i) ^ PASSWORD_MASK[i % PASSWORD_MASK.length];
            String hex = Integer.toHexString(code);
            // toHexString writes no leading zeros, so short codes are padded to keep fixed
            // four-digit groups, e.g. code 0x41 becomes "0041".
            for (int j = hex.length(); j < HEX_LENGTH; j++) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * 还原 {@link #passwordEncode(String)} 编码的密码; 不是以"___"开头或格式不对的文本视为明文, 原样返回
     *
     * @param password 编码后的密码
     * @return 密码
     */
    public static String passwordDecode(String password) {
        // Text without the prefix is treated as plaintext and returned as is, so stored values may
        // be either encoded or plain.
        if (password == null || !password.startsWith(PASSWORD_PREFIX)) {
            return password;
        }
        String body = password.substring(PASSWORD_PREFIX.length());
        // A body that is not a whole number of four-digit groups cannot come from passwordEncode,
        // so the input is kept as plaintext.
        if (body.length() % HEX_LENGTH != 0) {
            return password;
        }
        StringBuilder sb = new StringBuilder(body.length() / HEX_LENGTH);
        for (int i = 0; i < body.length() / HEX_LENGTH; i++) {
            try {
                // Group i is XORed with the same mask entry used for character i during encoding,
                // which restores the original char.
                int code = Integer.parseInt(body.substring(i * HEX_LENGTH, (i + 1) * HEX_LENGTH), HEX_RADIX);
                sb.append((char) (code ^ PASSWORD_MASK[i % PASSWORD_MASK.length]));
            } catch (NumberFormatException e) {
                // A group that is not hex makes the whole value count as plaintext rather than
                // returning a partly decoded string.
                return password;
            }
        }
        return sb.toString();
    }

    /**
     * 密码编码, 已经编码过的密码(以"___"开头)不再重复编码
     *
     * @param password 密码
     * @return 编码后的密码
     */
    public static String customPasswordEncode(String password) {
        // Values already carrying the prefix pass through, so encoding a stored value again leaves
        // it unchanged.
        if (password == null || password.startsWith(PASSWORD_PREFIX)) {
            return password;
        }
        return passwordEncode(password);
    }

    /**
     * CJK编码, 见 {@link CommonCodeUtils#cjkEncode(String)}
     *
     * @param text 文本
     * @return 编码后的文本
     */
    public static String cjkEncode(String text) {
        return CommonCodeUtils.cjkEncode(text);
    }

    /**
     * 还原CJK编码的文本, 如 "a[4e2d,6587]" 得 "a中文"; 不是编码的部分原样保留
     *
     * @param text 文本
     * @return 还原后的文本
     */
    public static String decodeText(String text) {
        return CommonCodeUtils.cjkDecode(text);
    }

    /**
     * 摘要, 见 {@link CommonCodeUtils#md5Encode(String, Object, String)}
     *
     * @param rawPass   原文
     * @param salt      盐
     * @param algorithm 算法
     * @return 小写十六进制的摘要
     */
    public static String md5Encode(String rawPass, Object salt, String algorithm) {
        return CommonCodeUtils.md5Encode(rawPass, salt, algorithm);
    }

    /**
     * 按对照表替换字符串: replacements[1][i] 换成 replacements[0][i].
     * 例如 {{"&amp;t;", "&amp;n;"}, {"\t", "\n"}} 把制表符和换行写为 "&amp;t;" 和 "&amp;n;"
     *
     * @param text         文本
     * @param replacements 对照表, 第一行为替换后的文本, 第二行为被替换的文本
     * @return 替换后的文本
     */
    public static String encodeString(String text, String[][] replacements) {
        // Tables with fewer than two rows give no from/to pairs, so the text comes back unchanged.
        if (text == null || replacements == null || replacements.length < 2) {
            return text;
        }
        String[] to = replacements[0];
        String[] from = replacements[1];
        StringBuilder sb = new StringBuilder(text.length());
        int i = 0;
        // At each position the entries are tried in table order and the first match wins; its
        // replacement is written and scanning resumes after the matched text, so output is never
        // rescanned.
        outer:
        while (i < text.length()) {
            for (int k = 0; k < Math.min(to.length, from.length); k++) {
                // Empty search strings are skipped because one would match at every position
                // without advancing i, and the loop would never end.
                if (StringUtils.isNotEmpty(from[k]) && text.startsWith(from[k], i)) {
                    sb.append(to[k]);
                    i += from[k].length();
                    continue outer;
                }
            }
            sb.append(text.charAt(i));
            i++;
        }
        return sb.toString();
    }

    /**
     * 转义为可以放进JavaScript字符串中的文本: 反斜杠, 引号, 换行等写为转义形式, "/"写为"\/"以免结束script标签
     *
     * @param text 文本
     * @return 转义后的文本, null为空字符串
     */
    public static String javascriptEncode(String text) {
        if (text == null) {
            return StringUtils.EMPTY;
        }
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\'':
                    sb.append("\\'");
                    break;
                case '"':
                    sb.append("\\\"");
                    break;
                // Escaping '/' turns a "</script>" in the value into "<\/script>", so it cannot
                // close the surrounding script tag.
                case '/':
                    sb.append("\\/");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                case '\b':
                    sb.append("\\b");
                    break;
                case '\f':
                    sb.append("\\f");
                    break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }
}
