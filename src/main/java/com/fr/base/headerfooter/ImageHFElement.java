/*
 * Header/footer image whose width and height default to the image's own pixel size when an image
 * is set and can then be overridden. The image is transient and serialized through an
 * ImageSerializable wrapper.
 */
package com.fr.base.headerfooter;

import com.fr.base.background.ImageSerializable;
import com.fr.stable.CoreGraphHelper;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.geom.Dimension2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 页眉页脚中的图片。可以设置图片大小
 */
public class ImageHFElement extends AbstractHFElement {

    private transient Image image = null;
    private int width = 0;
    private int height = 0;

    public ImageHFElement() {
        this(null);
    }

    /**
     * Passing null leaves both sizes at zero.
     */
    public ImageHFElement(Image image) {
        setImage(image);
    }

    /**
     * 给出图片，且需要按照给出的宽和高渲染
     * @param image 图片
     * @param width 宽度
     * @param height 高度
     */
    public ImageHFElement(Image image, int width, int height) {
        // Width and height are set after setImage, so the given size replaces the size setImage
        // takes from the image.
        setImage(image);
        setWidth(width);
        setHeight(height);
    }

    /**
     * 返回待绘制的图片
     * @return 图片
     */
    public Image getImage() {
        return image;
    }

    /**
     * 设置待绘制的图片，并设置对应的宽和高
     * @param image 图片对象
     */
    public void setImage(Image image) {
        this.image = image;
        if(this.image != null) {
            // Waits for loading first, since AWT reports -1 for the width or height of an image
            // that is not yet loaded.
            CoreGraphHelper.waitForImage(this.image);
            // This overwrites any size set earlier; a null image keeps the previous size.
            setWidth(this.image.getWidth(null));
            setHeight(this.image.getHeight(null));
        }
    }

    /**
     * 图片绘制时的宽
     * @return 图片绘制时的宽
     */
    public int getWidth() {
        return width;
    }

    /**
     * 设置图片绘制时的宽
     * @param width 图片绘制时的宽
     */
    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * 图片绘制时的高
     * @return 图片绘制时的高
     */
    public int getHeight() {
        return height;
    }

    /**
     * 设置图片绘制时的高
     * @param height 图片绘制时的高
     */
    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * 得到绘制图片之后的大小 返回对应的宽和高
     * @param resolution 分辨率
     * @return 绘制的逻辑大小
     */
    public Dimension2D getSize(int resolution) {
        // The resolution is not used; the stored width and height are returned as they are.
        return new Dimension(getWidth(), getHeight());
    }

    private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
        in.defaultReadObject();
        // Width and height come back through default serialization; setImage is not called, so
        // they are not recomputed from the image.
        Object obj = in.readObject();
        if(obj != null) {
            image = ((ImageSerializable)obj).getImage();
        }
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // 始终写入一个对象（可能为null），与readObject的读取保持一致
        out.writeObject(this.image != null ? new ImageSerializable(this.image) : null);
    }
}
