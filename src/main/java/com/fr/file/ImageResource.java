/*
 * Adds width and height setters to WebResource for image resources.
 */
package com.fr.file;

/**
 * 设置图片大小的接口
 *
 */
public interface ImageResource extends WebResource {

    void setWidth(int width);

    void setHeight(int height);

}
