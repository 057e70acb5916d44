package com.fr.report.fun;

import com.fr.base.Style;
import com.fr.stable.fun.mark.Immutable;

import java.awt.Font;

/**
 * 竖排文字的处理: 把文字拆成竖排显示的各列
 */
public interface VerticalTextProcessor extends Immutable {

    /**
     * Interface fields are implicitly public static final, so implementations share these values
     * and cannot change them.
     */
    String XML_TAG = "VerticalText";

    int CURRENT_LEVEL = 1;

    /**
     * 竖排方式的选项(如从左到右、从右到左)
     */
    String[] getComboxOption();

    /**
     * 把文字拆成竖排显示的各列
     *
     * @param text       文字
     * @param style      样式
     * @param font       字体
     * @param pgWidth    可用宽度
     * @param pgHeight   可用高度
     * @param resolution 分辨率
     * @return 各列的文字
     */
    String[] process(String text, Style style, Font font, double pgWidth, double pgHeight, int resolution);
}
