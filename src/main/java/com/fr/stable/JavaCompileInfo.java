/*
 * Serializable pair of the compiler's diagnostic text and the fully qualified class name, both
 * fixed at construction.
 */
package com.fr.stable;

import java.io.Serializable;

/**
 * 自定义Java代码的编译结果: 编译器的诊断信息和类的全名
 */
public class JavaCompileInfo implements Serializable {

    private static final long serialVersionUID = -6012794836154235371L;

    private String compileInfo;
    private String className;

    public JavaCompileInfo(String compileInfo, String className) {
        this.compileInfo = compileInfo;
        this.className = className;
    }

    /**
     * 类的全名, 如 "com.fr.test.Demo"
     *
     * @return 类名
     */
    public String getClassName() {
        return className;
    }

}
