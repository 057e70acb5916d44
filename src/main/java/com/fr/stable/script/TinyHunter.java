package com.fr.stable.script;

/**
 * 遍历公式语法树时收集最小单元(Tiny)
 */
public interface TinyHunter {

    /**
     * 遇到一个最小单元
     *
     * @param tiny 最小单元
     */
    void hunt(Tiny tiny);
}
