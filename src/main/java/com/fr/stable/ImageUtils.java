/*
 * Writes an AWT image to a stream through ImageIO in a named format. writeImage normalizes the
 * format name and converts the image to a BufferedImage. It first tries a direct write. When
 * ImageIO reports that no writer accepts that image, it retries with an opaque copy built by
 * toRGB. Failures are logged rather than thrown.
 */
package com.fr.stable;

import com.fr.log.FineLoggerFactory;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 图像的读写
 */
public class ImageUtils {

    private static final String DEFAULT_FORMAT = "png";

    private ImageUtils() {
    }

    /**
     * 按格式把图像写入输出流. 不支持透明色的格式(如jpg, bmp)先在白色背景上去掉透明度. 出错时只记日志
     *
     * @param image  图像
     * @param format 格式, 如 png, jpg; 为空时用png
     * @param out    输出流, 不会被关闭
     */
    public static void writeImage(Image image, String format, OutputStream out) {
        if (image == null || out == null) {
            return;
        }
        // For example " JPG " becomes "jpg", and a blank or null format becomes "png".
        String imageFormat = StringUtils.isBlank(format) ? DEFAULT_FORMAT : format.trim().toLowerCase();
        BufferedImage bufferedImage = CoreGraphHelper.toBufferedImage(image);
        try {
            // ImageIO.write returns false rather than throwing when no registered writer can
            // handle this image type and format.
            if (!ImageIO.write(bufferedImage, imageFormat, out)) {
                // 格式不支持透明色时, 转为RGB后再写
                if (!ImageIO.write(toRGB(bufferedImage), imageFormat, out)) {
                    FineLoggerFactory.getLogger().error("No image writer for format " + imageFormat);
                }
            }
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    private static BufferedImage toRGB(BufferedImage image) {
        // TYPE_INT_RGB has no alpha channel, so the copy is accepted by writers that reject
        // transparency.
        BufferedImage rgb = CoreGraphHelper.createBufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g2d = rgb.createGraphics();
        try {
            // The white fill comes first so transparent pixels end up white instead of the default
            // black.
            g2d.setColor(Color.WHITE);
            g2d.fillRect(0, 0, rgb.getWidth(), rgb.getHeight());
            g2d.drawImage(image, 0, 0, null);
        } finally {
            // Released in finally so the graphics context is freed even if drawing throws.
            g2d.dispose();
        }
        return rgb;
    }
}
