package com.fr.base;

import com.fr.general.GeneralUtils;
import com.fr.general.IOUtils;
import com.fr.stable.StableUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * 公式函数与页面输出常用的转换工具
 */
public class Utils {

    private Utils() {
    }

    /**
     * 对象转字符串, null为空字符串, 数字去掉多余的0, 日期按默认格式
     *
     * @param value 对象
     * @return 字符串
     */
    public static String objectToString(Object value) {
        return GeneralUtils.objectToString(value);
    }

    /**
     * 对象转数字
     *
     * @param value      对象
     * @param returnNull 不能转换时返回null, 否则返回0
     * @return 数字
     */
    public static Number objectToNumber(Object value, boolean returnNull) {
        return GeneralUtils.objectToNumber(value, returnNull);
    }

    /**
     * 字符串转数字
     *
     * @param text 字符串
     * @return 数字, 不能转换时为null
     */
    public static Number string2Number(String text) {
        return GeneralUtils.string2Number(text);
    }

    /**
     * 字符串是否全由数字组成(不含符号与小数点)
     *
     * @param text 字符串
     * @return 非空且全是数字返回true
     */
    public static boolean isNumeric(String text) {
        if (text == null || text.length() == 0) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            // Character.isDigit also accepts non-ASCII digits such as full-width ones, so true
            // does not mean plain 0-9 only.
            if (!Character.isDigit(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 四舍五入到最近的0.5
     *
     * @param value 数
     * @return 0.5的整数倍
     */
    public static float round5(float value) {
        // Doubles, rounds, then halves: 1.3 gives 2.6, then 3, then 1.5, and 1.2 gives 2.4, then
        // 2, then 1.0. Exact quarters round up: 1.25 gives 1.5 and -1.25 gives -1.0. Math.round
        // returns an int here, so values past about 1.07e9 come back clamped.
        return Math.round(value * 2) / 2f;
    }

    /**
     * 替换字符串中所有的oldString(按文本, 不是正则)
     *
     * @param text      字符串
     * @param oldString 被替换的文本
     * @param newString 替换成的文本
     * @return 替换后的字符串
     */
    public static String replaceAllString(String text, String oldString, String newString) {
        return StableUtils.replaceAllString(text, oldString, newString);
    }

    /**
     * 按编码读出流中的全部文本
     *
     * @param in      输入流
     * @param charset 编码
     * @return 文本
     * @throws UnsupportedEncodingException 不支持的编码
     */
    public static String inputStream2String(InputStream in, String charset) throws UnsupportedEncodingException {
        return IOUtils.inputStream2String(in, charset);
    }

    /**
     * 把输入流的全部字节复制到输出流
     *
     * @param in  输入流
     * @param out 输出流
     * @throws IOException 读写出错
     */
    public static void copyBinaryTo(InputStream in, OutputStream out) throws IOException {
        IOUtils.copyBinaryTo(in, out);
    }
}
