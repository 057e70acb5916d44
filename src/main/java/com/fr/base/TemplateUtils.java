/*
 * Replaces each ${...} in a text with a value. The bracketed text is first looked up in a
 * parameter map and otherwise evaluated as a formula by a Calculator. The map-and-calculator
 * render is the core: the shorter render overloads and renderTpl pass defaults to it, and
 * dealWithTemplate reads a resource or stream before calling it. renderParameter4Tpl reuses the
 * same scan with evaluation turned off. The array-based render does plain anchor replacement and
 * evaluates nothing.
 */
package com.fr.base;

import com.fr.general.GeneralUtils;
import com.fr.general.IOUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Map;

/**
 * 渲染文本模板: 把文本中的 ${...} 替换成它的值.
 * 值先从给定的参数中按名字取, 取不到时把 ... 当作公式计算. 没有值时为空串.
 */
public class TemplateUtils {

    private static final String START = "${";
    private static final char END = '}';

    private TemplateUtils() {
    }

    /**
     * 以新的计算器渲染
     */
    public static String render(String text) throws Exception {
        return render(text, Calculator.createCalculator());
    }

    /**
     * 以计算器渲染
     */
    public static String render(String text, Calculator calculator) throws Exception {
        return render(text, Collections.emptyMap(), calculator);
    }

    /**
     * 以参数和计算器渲染, 参数也可在公式中使用
     */
    public static String render(String text, Map parameters, Calculator calculator) throws Exception {
        if (StringUtils.isEmpty(text) || text.indexOf(START) < 0) {
            return text;
        }
        // A null calculator is replaced by a fresh one, and a null map by an empty one.
        Calculator cal = calculator == null ? Calculator.createCalculator() : calculator;
        Map map = parameters == null ? Collections.emptyMap() : parameters;
        // The map is pushed as a name space only when it is non-empty, so formulas can read
        // parameters by name. The finally block removes it again, so a caller's shared calculator
        // does not keep it.
        ParameterMapNameSpace nameSpace = map.isEmpty() ? null : ParameterMapNameSpace.create(map);
        if (nameSpace != null) {
            cal.pushNameSpace(nameSpace);
        }
        try {
            return replace(text, map, cal, true);
        } finally {
            if (nameSpace != null) {
                cal.removeNameSpace(nameSpace);
            }
        }
    }

    /**
     * 只按名字替换, 不计算公式, 没有的名字原样保留
     *
     * @param text   模板
     * @param names  名字
     * @param values 与名字一一对应的值
     * @return 渲染后的文本
     */
    public static String render(String text, String[] names, Object[] values) {
        if (StringUtils.isEmpty(text) || names == null || values == null) {
            return text;
        }
        StringBuilder sb = new StringBuilder(text);
        // Pairs are taken up to the length of the shorter array. A null name gives the anchor
        // "${null}" through string concatenation.
        for (int i = 0; i < names.length && i < values.length; i++) {
            String anchor = START + names[i] + END;
            String value = GeneralUtils.objectToString(values[i]);
            int index = sb.indexOf(anchor);
            while (index >= 0) {
                sb.replace(index, index + anchor.length(), value);
                // The search resumes after the inserted value, so a value containing its own
                // anchor is not replaced again. For name "a" and value "${a}", "x${a}" becomes
                // "x${a}" and the loop ends.
                index = sb.indexOf(anchor, index + value.length());
            }
        }
        return sb.toString();
    }

    /**
     * 以计算器渲染, 计算出错时返回原文
     */
    public static String renderTpl(Calculator calculator, String text) {
        try {
            return render(text, calculator);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return text;
        }
    }

    /**
     * 只用参数渲染, 不计算公式, 参数中没有的 ${...} 原样保留
     */
    public static String renderParameter4Tpl(String text, Map parameters) throws Exception {
        // A null map returns the text untouched. The null calculator passed on is never used
        // because evaluation is off.
        if (StringUtils.isEmpty(text) || parameters == null) {
            return text;
        }
        return replace(text, parameters, null, false);
    }

    /**
     * 渲染类路径(或工作目录resources)中的模板, 写到输出
     *
     * @param path   模板路径
     * @param writer 输出
     * @param map    参数
     * @throws IOException 模板不存在或渲染失败
     */
    public static void dealWithTemplate(String path, PrintWriter writer, Map map) throws IOException {
        InputStream in = IOUtils.readResource(path);
        // A missing resource is reported as an IOException, and the content is decoded as UTF-8.
        if (in == null) {
            throw new IOException("Template " + path + " not found.");
        }
        dealWithTemplate(in, "UTF-8", writer, map);
    }

    /**
     * 以给定编码读取模板并渲染, 写到输出. 输入流会被关闭
     */
    public static void dealWithTemplate(InputStream in, String encode, PrintWriter writer, Map map) throws IOException {
        String text;
        try {
            text = IOUtils.inputStream2String(in, StringUtils.isEmpty(encode) ? "UTF-8" : encode);
        } finally {
            // The stream is closed even when decoding fails.
            in.close();
        }
        try {
            writer.write(render(text, map, Calculator.createCalculator()));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    private static String replace(String text, Map map, Calculator calculator, boolean evaluate) throws Exception {
        StringBuilder sb = new StringBuilder(text.length());
        int from = 0;
        while (true) {
            int start = text.indexOf(START, from);
            if (start < 0) {
                break;
            }
            int end = findEnd(text, start + START.length());
            // A "${" without a matching brace stops replacement. Everything from the previous
            // placeholder's end onward is then copied verbatim after the loop.
            if (end < 0) {
                break;
            }
            sb.append(text, from, start);
            String expression = text.substring(start + START.length(), end);
            // The lookup uses the untrimmed text, so "${ a }" does not match the key "a"; it is
            // instead evaluated as the formula "a".
            if (map.containsKey(expression)) {
                sb.append(GeneralUtils.objectToString(map.get(expression)));
            } else if (evaluate) {
                sb.append(GeneralUtils.objectToString(evaluate(expression, calculator)));
            } else {
                // With evaluation off, an unknown placeholder is copied back whole, including its
                // "${" and "}".
                sb.append(text, start, end + 1);
            }
            from = end + 1;
        }
        sb.append(text, from, text.length());
        return sb.toString();
    }

    /**
     * 与 ${ 配对的 } 的位置, 计入中间成对的花括号
     */
    private static int findEnd(String text, int from) {
        int depth = 0;
        for (int i = from; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '{') {
                depth++;
            } else if (c == END) {
                if (depth == 0) {
                    return i;
                }
                depth--;
            }
        }
        return -1;
    }

    private static Object evaluate(String expression, Calculator calculator) throws Exception {
        // A blank expression gives "". One leading "=" is dropped, so "${=1+2}" and "${1+2}"
        // evaluate the same formula. A null result also gives "".
        String formula = expression.trim();
        if (formula.length() == 0) {
            return StringUtils.EMPTY;
        }
        if (formula.startsWith("=")) {
            formula = formula.substring(1);
        }
        Object value = calculator.eval(formula);
        return value == null ? StringUtils.EMPTY : value;
    }
}
