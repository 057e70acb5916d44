package com.fr.stable;

/**
 * 读取XML时, 把文件中记录的类名转换为现在实际的类名(兼容改名或移动过的类)
 */
public interface ClassNameParser {

    /**
     * 转换类名
     *
     * @param className 文件中记录的类名
     * @return 实际的类名
     */
    String parse(String className);
}
