package com.fr.general.act;

import com.fr.common.annotations.Open;
import com.fr.data.act.Describer;
import com.fr.stable.xml.XMLable;

import java.awt.Graphics;
import java.awt.geom.Rectangle2D;

/**
 * <p>
 * 边框打包信息
 * </p>
 *
 */
@Open
public interface BorderPacker extends BackgroundPacker, BorderStylePacker, Describer, XMLable {

    /**
     * 获得标题打包信息
     *
     * @return 标题的壳
     */
    TitlePacker getTitle();

    /**
     * 设置标题打包信息
     *
     * @param title 标题
     */
    void setTitle(TitlePacker title);

    /**
     * 描绘边框
     *
     * @param g 画笔
     * @param r 矩形
     */
    void paint(Graphics g, Rectangle2D.Double r);
}
