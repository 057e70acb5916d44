package com.fr.base;

import java.awt.Image;

/**
 * 提供图片及其标识, 标识相同的图片内容相同, 可据此缓存
 */
public interface ImageProvider {

    /**
     * 图片
     */
    Image getImage();

    /**
     * 图片的标识, 没有时为空串
     */
    String getImageId();
}
