/*
 * Finds and substitutes the ${...} placeholders in text. analyze4Parameters uses formulasIn to
 * split out each placeholder, parses each one with a fresh Calculator and collects the referenced
 * names in first-seen order. Both substitution methods go through render, which builds a
 * name-to-value map and hands the work to TemplateUtils.render. They differ only in which
 * Calculator evaluates placeholders that are not plain parameter names. Every method is static and
 * no state is kept.
 */
package com.fr.base;

import com.fr.data.util.function.CurrentContextDataSetFunction;
import com.fr.log.FineLoggerFactory;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 带 ${...} 的文本(SQL, 文件路径, URL等)中的参数分析与替换
 */
public class ParameterHelper {

    private static final String START = "${";
    private static final char END = '}';

    private ParameterHelper() {
    }

    /**
     * 找出文本中 ${...} 用到的参数, 不重复, 按出现顺序
     *
     * @param text           文本
     * @param hasColumnRow   是否也列出引用的单元格
     * @return 参数, 值为空字符串
     */
    public static Parameter[] analyze4Parameters(String text, boolean hasColumnRow) {
        // A LinkedHashSet drops repeated names but keeps the order in which each name first
        // appears.
        Set<String> names = new LinkedHashSet<String>();
        for (String formula : formulasIn(text)) {
            try {
                String[] found = hasColumnRow
                        ? Calculator.createCalculator().parse(formula).parserParameter()
                        : Calculator.createCalculator().parse(formula).parserParameterNoColumnRow();
                for (String name : found) {
                    // A leading "$" is stripped, so "$p" and "p" count as one parameter.
                    names.add(name.startsWith("$") ? name.substring(1) : name);
                }
            } catch (Exception e) {
                // 不是公式的 ${...} 按名字处理
                names.add(formula.trim());
            }
        }
        List<Parameter> parameters = new ArrayList<Parameter>();
        for (String name : names) {
            // Blank names, such as the one from an empty "${}", produce no Parameter.
            if (StringUtils.isNotBlank(name)) {
                parameters.add(new Parameter(name));
            }
        }
        return parameters.toArray(new Parameter[parameters.size()]);
    }

    /**
     * 用参数替换文本中的 ${...}, 名字直接取参数值, 其它按公式计算
     *
     * @param text       文本
     * @param parameters 参数
     * @return 替换后的文本, 出错时为原文
     */
    public static String analyze4Templatee(String text, ParameterProvider[] parameters) {
        return render(text, parameters, Calculator.createCalculator());
    }

    /**
     * 同analyze4Templatee, 但在当前线程正在计算的模板的计算器中计算,
     * 公式中的数据集函数按当前上下文的数据集解析
     *
     * @param text       文本
     * @param parameters 参数
     * @return 替换后的文本, 出错时为原文
     */
    public static String analyzeCurrentContextTableData4Templatee(String text, ParameterProvider[] parameters) {
        // With no executor or no current calculator there is no template context, so a fresh
        // Calculator is used instead.
        DataModelCreator executor = SynchronizedLiveDataModelUtils.getSheetExecutor();
        Calculator calculator = executor == null ? null : executor.getCurrentCalculator();
        if (calculator == null) {
            return analyze4Templatee(text, parameters);
        }
        // 数据集函数按当前上下文解析, 期间记录正在计算的数据集以发现循环引用
        boolean marked = calculator.getAttribute(CurrentContextDataSetFunction.CUR_DSNAME) == null;
        if (marked) {
            calculator.setAttribute(CurrentContextDataSetFunction.CUR_DSNAME, new ArrayList());
        }
        try {
            return render(text, parameters, calculator);
        } finally {
            if (marked) {
                calculator.setAttribute(CurrentContextDataSetFunction.CUR_DSNAME, null);
            }
        }
    }

    private static String render(String text, ParameterProvider[] parameters, Calculator calculator) {
        // Null text, empty text or text without "${" comes back unchanged, and no map is built.
        if (StringUtils.isEmpty(text) || text.indexOf(START) < 0) {
            return text;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        if (parameters != null) {
            for (ParameterProvider parameter : parameters) {
                // Providers with a null name are skipped, and for a repeated name the later value
                // wins. A null value is still stored, so that name counts as present and is
                // replaced from the map rather than evaluated.
                if (parameter != null && parameter.getName() != null) {
                    map.put(parameter.getName(), parameter.getValue());
                }
            }
        }
        try {
            return TemplateUtils.render(text, map, calculator);
        } catch (Exception e) {
            // Any failure is logged and the original text is returned, so callers never see an
            // exception from here.
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return text;
        }
    }

    /**
     * 文本中每个 ${...} 里的内容, 计入中间成对的花括号
     */
    private static List<String> formulasIn(String text) {
        List<String> list = new ArrayList<String>();
        if (text == null) {
            return list;
        }
        int from = 0;
        while (true) {
            int start = text.indexOf(START, from);
            if (start < 0) {
                break;
            }
            int depth = 0;
            int end = -1;
            // Nested braces are counted, so "${a{b}c}" yields "a{b}c": the inner '{' raises depth
            // to 1, its '}' drops it back to 0, and the next '}' ends the placeholder.
            for (int i = start + START.length(); i < text.length(); i++) {
                char c = text.charAt(i);
                if (c == '{') {
                    depth++;
                } else if (c == END) {
                    if (depth == 0) {
                        end = i;
                        break;
                    }
                    depth--;
                }
            }
            if (end < 0) {
                // An unterminated "${" ends the scan, so no placeholders after it are collected.
                break;
            }
            list.add(text.substring(start + START.length(), end));
            from = end + 1;
        }
        return list;
    }
}
