package com.fr.base.headerfooter;

import java.awt.geom.Dimension2D;
import java.io.Serializable;

/**
 * 页眉页脚中的元素: 文本、日期、公式、图片、换行等
 */
public interface HFElement extends Serializable, Cloneable {

    /**
     * 元素在给定分辨率下的逻辑尺寸
     *
     * @param resolution 分辨率
     * @return 尺寸
     */
    Dimension2D getSize(int resolution);

    /**
     * Redeclared public so any element can be cloned through this interface type.
     */
    Object clone() throws CloneNotSupportedException;
}
