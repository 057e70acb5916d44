/*
 * Draws an image element at the paint location, stretched to the element's stored width and
 * height.
 */
package com.fr.base.headerfooter;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;

/**
 * 要绘制的图片的坐标和大小信息
 */
public class ImageHFPaintable extends AbstractHFPaintable {

    private ImageHFElement imageHFElement;


    public ImageHFPaintable(ImageHFElement ihfe) {
        this.imageHFElement = ihfe;
    }

    public ImageHFPaintable(Point2D location, ImageHFElement ihfe) {
        super(location);
        this.imageHFElement = ihfe;
    }

    /**
     * 待绘制的图片信息
     * @return 待绘制图片
     */
    public HFElement getHFElement() {
        return this.imageHFElement;
    }

    /**
     * 在特定设备上画出图片
     * @param g2d 绘图的画笔
     * @param resolution 指定的分辨率
     */
    public void paint(Graphics2D g2d, int resolution) {
        // A paint location must be set before painting; its coordinates are truncated to int.
        g2d.drawImage(imageHFElement.getImage(),
                (int)this.getPaintLocation().getX(),
                (int)this.getPaintLocation().getY(), this.imageHFElement.getWidth(), this.imageHFElement.getHeight(), null);
    }
}
