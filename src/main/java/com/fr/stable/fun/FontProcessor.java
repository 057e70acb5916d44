package com.fr.stable.fun;

import com.fr.stable.fun.mark.Immutable;

import java.awt.Font;

/**
 * 绘制时替换字体
 */
public interface FontProcessor extends Immutable {

    /**
     * 替换字体
     *
     * @param font 原字体
     * @return 使用的字体
     */
    Font readExtraFont(Font font);
}
