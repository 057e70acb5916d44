/*
 * Finds the package and main type name of a Java source string using regular expressions. All
 * parsing happens once in the constructor: comments are blanked, the first package statement is
 * taken, then the first public type. If there is no public type, it falls back to the first class,
 * interface or enum of any visibility. Both results stay empty strings for null input or when
 * nothing matches.
 */
package com.fr.stable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 一段Java源代码, 从中解析出包名和类名
 */
public class JavaSourceCode {

    private static final Pattern COMMENT = Pattern.compile("(?s)/\\*.*?\\*/|//[^\\n]*");
    private static final Pattern PACKAGE = Pattern.compile("\\bpackage\\s+([\\w.\\s]+?)\\s*;");
    private static final Pattern PUBLIC_TYPE = Pattern.compile(
            "\\bpublic\\s+(?:(?:abstract|final|strictfp)\\s+)*(?:class|interface|enum|@interface)\\s+([\\w$]+)");
    private static final Pattern ANY_TYPE = Pattern.compile("\\b(?:class|interface|enum)\\s+([\\w$]+)");

    private String packageName = StringUtils.EMPTY;
    private String className = StringUtils.EMPTY;

    public JavaSourceCode(String sourceCode) {
        if (sourceCode == null) {
            return;
        }
        // 注释里的文字不参与解析
        String code = COMMENT.matcher(sourceCode).replaceAll(" ");
        Matcher pkg = PACKAGE.matcher(code);
        if (pkg.find()) {
            // Inner whitespace is dropped, so "package com . fr ;" gives "com.fr".
            packageName = pkg.group(1).replaceAll("\\s", StringUtils.EMPTY);
        }
        // For example "class Helper {} public final class Demo {}" gives Demo; without the public
        // type it would give Helper.
        Matcher type = PUBLIC_TYPE.matcher(code);
        if (type.find()) {
            className = type.group(1);
        } else {
            Matcher any = ANY_TYPE.matcher(code);
            if (any.find()) {
                className = any.group(1);
            }
        }
    }

    /**
     * 包名, 如 "com.fr.test"; 没有package语句时为空字符串
     *
     * @return 包名
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * 包对应的目录, 如 "com/fr/test"
     *
     * @return 目录
     */
    public String getPackageDir() {
        return packageName.replace('.', '/');
    }

    /**
     * 公开类的类名, 没有公开类时取第一个类
     *
     * @return 类名
     */
    public String getClassName() {
        return className;
    }
}
