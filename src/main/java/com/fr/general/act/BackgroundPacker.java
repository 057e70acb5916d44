package com.fr.general.act;

import com.fr.common.annotations.Open;
import com.fr.general.Background;

/**
 * <p>
 * 背景打包信息
 * </p>
 *
 */
@Open
public interface BackgroundPacker {
    /**
     * 获得背景
     *
     * @return 背景
     */
    Background getBackground();

    /**
     * 设置背景
     *
     * @param bg 背景
     */
    void setBackground(Background bg);
}
