package com.fr.web.struct.category;

/**
 * 路径中变量的处理方式
 */
public enum ParserType {
    /**
     * 路径原样输出
     */
    PLAIN,
    /**
     * 路径中含${}变量, 输出时计算
     */
    DYNAMIC
}
