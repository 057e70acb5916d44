/*
 * Image writer exposed as a lazily created singleton. For PNG it calls PngWriter for the header,
 * then FRImageFactory's RGBA bytes as data, then the end, in that order; other types go to
 * ImageIO.
 */
package com.fr.stable.image.output;

import com.fr.stable.fun.impl.AbstractImageOutputProcessor;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * 图片输出，png格式直接写出
 */
public class ImageOutputer extends AbstractImageOutputProcessor {

    /**
     * 右移3位，即除以8
     */
    private static final int BIT_DEPTH_STEP = 3;

    private static final int RGBA_BYTES_OFFSET = 2;

    /**
     * 宽度左移5位，即每像素32位
     */
    private static final int BYTE_OFFSET = 5;
    /**
     * png bit depth
     */
    private static final int BIT_DEPTH = 8;
    /**
     * png颜色类型：带alpha的真彩色
     */
    private static final int TRUE_COLOR_WITH_ALPHA = 6;

    private static volatile ImageOutputer instance = null;

    /**
     * Double-checked locking, with instance declared volatile so other threads see the fully built
     * object.
     */
    static public ImageOutputer getInstance() {
        if (instance == null) {
            synchronized (ImageOutputer.class) {
                if (instance == null) {
                    instance = new ImageOutputer();
                }
            }
        }
        return instance;
    }

    /**
     * png格式由PngWriter输出，其他格式交给ImageIO
     */
    @Override
    public void writeImage(BufferedImage image, String type, OutputStream ops) throws IOException {
        // Only the exact strings png and PNG take this path, so Png goes to ImageIO.
        if ("png".equals(type) || "PNG".equals(type)) {
            PngWriter pw = new PngWriter(ops);
            // Bit depth 8 with color type 6 declares 8-bit RGBA, matching FRImageFactory's four
            // bytes per pixel.
            pw.writeHeader(image.getWidth(), image.getHeight(), BIT_DEPTH, TRUE_COLOR_WITH_ALPHA);
            byte[] pixelBytes = FRImageFactory.create(image);
            // Row bytes are ((width*32)+7)/8, so width 10 gives (320+7)>>3 = 40.
            pw.writeData(pixelBytes, (((image.getWidth() << BYTE_OFFSET) + BIT_DEPTH - 1) >> BIT_DEPTH_STEP));
            pw.writeEnd();
        } else {
            ImageIO.write(image, type, ops);
        }
    }
}
