package com.fr.general.act;

import com.fr.data.act.Describer;
import com.fr.general.FRFont;
import com.fr.stable.xml.XMLable;

/**
 * <p>
 * 标题打包信息
 * </p>
 *
 */
public interface TitlePacker extends BackgroundPacker, PositionPacker, Describer, XMLable {

    /**
     * 获得标题文字
     *
     * @return 文字
     */
    Object getTextObject();

    /**
     * 设置文字
     *
     * @param textObject 标题文字
     */
    void setTextObject(Object textObject);

    /**
     * 字体
     *
     * @return 字体
     */
    FRFont getFrFont();

    /**
     * 设置字体
     *
     * @param frFont 字体
     */
    void setFrFont(FRFont frFont);
}
