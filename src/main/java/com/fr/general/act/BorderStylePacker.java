package com.fr.general.act;

import com.fr.common.annotations.Open;

import java.awt.Color;

/**
 * <p>
 * 边框打包信息
 * </p>
 *
 */
@Open
public interface BorderStylePacker {

    /**
     * 返回边框的画笔
     *
     * @return 画笔颜色
     */
    Color getColor();

    /**
     * 设置边框的画笔颜色
     *
     * @param color 画笔颜色
     */
    void setColor(Color color);


    /**
     * 返回边框圆角的半径
     *
     * @return 圆角
     */
    int getBorderRadius();

    /**
     * 设置边框圆角
     *
     * @param borderRadius 圆角
     */
    void setBorderRadius(int borderRadius);

    /**
     * 返回边框透明度
     *
     * @return 0 - 1
     */
    float getAlpha();

    /**
     * 设置边框透明度
     *
     * @param alpha 透明度
     */
    void setAlpha(float alpha);

    /**
     * 返回边框类型
     *
     * @return 边框类型
     */
    int getType();

    /**
     * 设置边框类型
     *
     * @param type 边框类型
     */
    void setType(int type);

    /**
     * 返回边框粗细大小
     *
     * @return 边框粗细
     */
    int getBorder();

    /**
     * 设置边框粗细大小
     *
     * @param border 边框粗细
     */
    void setBorder(int border);

    /**
     * 返回边框类型
     *
     * @return 边框类型
     */
    int getBorderStyle();

    /**
     * 设置边框类型
     *
     * @param borderStyle 边框类型
     */
    void setBorderStyle(int borderStyle);
}
