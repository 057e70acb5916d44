/*
 * Line break in a header or footer; it prints as a newline and takes zero width and height ten.
 */
package com.fr.base.headerfooter;

import java.awt.Dimension;
import java.awt.geom.Dimension2D;

/**
 * 页眉页脚中的换行。
 */
public class NewLineHFElement extends AbstractHFElement {

    /**
     * 要打印的内容
     */
    @Override
    public String toString() {
        return "\n";
    }

    /**
     * 返回换行的逻辑尺寸。
     *
     * @param resolution 分辨率
     */
    public Dimension2D getSize(int resolution) {
        return new Dimension(0,10);
    }
}
