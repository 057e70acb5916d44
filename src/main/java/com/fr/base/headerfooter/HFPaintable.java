package com.fr.base.headerfooter;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.io.Serializable;

/**
 * 页眉页脚元素的绘制: 元素及其绘制位置
 */
public interface HFPaintable extends Serializable {

    /**
     * 要绘制的元素
     */
    HFElement getHFElement();

    /**
     * 绘制的位置(左上角)
     */
    Point2D getPaintLocation();

    /**
     * The point is the element's top-left corner, the same one getPaintLocation returns.
     */
    void setPaintLocation(Point2D location);

    /**
     * 以给定的分辨率绘制
     *
     * @param g2d        画笔
     * @param resolution 分辨率
     */
    void paint(Graphics2D g2d, int resolution);
}
