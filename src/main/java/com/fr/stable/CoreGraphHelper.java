/*
 * Turns possibly still-loading AWT images into usable pixels and sizes. waitForImage starts
 * loading through the default Toolkit and blocks, for up to ten seconds, until an observer
 * callback or a status poll reports completion, error or abort. toBufferedImage and
 * changeImageLayout4Draw call it first because an image reports width and height as -1 until they
 * are known. createBufferedImage clamps sizes to at least 1, so unknown or zero sizes still give
 * an image.
 */
package com.fr.stable;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

/**
 * 基础的图像处理: 创建图像, 等待图像加载完成, 转换为BufferedImage等
 */
public class CoreGraphHelper {

    /**
     * 图片布局: 居中
     */
    private static final int IMAGE_CENTER = 1;
    /**
     * 图片布局: 从左上角开始的原始大小
     */
    private static final int IMAGE_DEFAULT = 3;
    /**
     * 等待图片加载的最长时间(毫秒)
     */
    private static final long WAIT_TIMEOUT = 10000L;
    /**
     * Any one of these ends the wait: a complete still image, a complete animation frame, a load
     * error or an abort.
     */
    private static final int DONE_FLAGS = ImageObserver.ALLBITS | ImageObserver.FRAMEBITS | ImageObserver.ERROR | ImageObserver.ABORT;

    private CoreGraphHelper() {
    }

    /**
     * 创建透明背景的图像, 宽高至少为1
     *
     * @param width  宽
     * @param height 高
     * @return 图像
     */
    public static BufferedImage createBufferedImage(int width, int height) {
        return createBufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }

    /**
     * 创建图像, 宽高至少为1(BufferedImage不允许宽高为0)
     *
     * @param width     宽
     * @param height    高
     * @param imageType 类型, 如 {@link BufferedImage#TYPE_INT_ARGB}
     * @return 图像
     */
    public static BufferedImage createBufferedImage(int width, int height, int imageType) {
        // The BufferedImage constructor throws for a width or height of zero or less, so both are
        // raised to 1; -1 from an unloaded image gives a 1-pixel side.
        return new BufferedImage(Math.max(width, 1), Math.max(height, 1), imageType);
    }

    /**
     * 等待图像加载完成(或出错), 之后 getWidth(null) 等才能得到实际的值; 最多等待10秒
     *
     * @param image 图像
     */
    public static void waitForImage(Image image) {
        // A BufferedImage already holds its pixels, so there is nothing to wait for.
        if (image == null || image instanceof BufferedImage) {
            return;
        }
        final Object lock = new Object();
        // A one-element array lets the anonymous observer set a flag that the waiting thread
        // reads; both sides touch it only while holding lock.
        final boolean[] done = new boolean[1];
        ImageObserver observer = new ImageObserver() {
            @Override
            public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
                if ((infoflags & DONE_FLAGS) != 0) {
                    synchronized (lock) {
                        done[0] = true;
                        lock.notifyAll();
                    }
                    // Returning false tells the toolkit to stop sending updates to this observer.
                    return false;
                }
                return true;
            }
        };
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        // prepareImage returns true when the image is already fully prepared, which skips the
        // wait.
        if (toolkit.prepareImage(image, -1, -1, observer)) {
            return;
        }
        long deadline = System.currentTimeMillis() + WAIT_TIMEOUT;
        synchronized (lock) {
            while (!done[0]) {
                // Polling checkImage as well as the flag ends the wait even if no further observer
                // callback arrives.
                if ((toolkit.checkImage(image, -1, -1, null) & DONE_FLAGS) != 0) {
                    return;
                }
                long rest = deadline - System.currentTimeMillis();
                if (rest <= 0) {
                    return;
                }
                try {
                    // Waiting at most 100 ms at a time makes the status poll and the deadline get
                    // rechecked regularly.
                    lock.wait(Math.min(rest, 100L));
                } catch (InterruptedException e) {
                    // The interrupt flag is restored so callers still see it; the image may be
                    // incomplete on return.
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /**
     * 转换为BufferedImage, 本身是BufferedImage时直接返回
     *
     * @param image 图像
     * @return BufferedImage, 图像为null时为null
     */
    public static BufferedImage toBufferedImage(Image image) {
        if (image == null) {
            return null;
        }
        if (image instanceof BufferedImage) {
            return (BufferedImage) image;
        }
        waitForImage(image);
        // After a failed or timed-out load the sizes may still be -1, which yields a 1x1
        // transparent image.
        BufferedImage bufferedImage = createBufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = bufferedImage.createGraphics();
        try {
            g2d.drawImage(image, 0, 0, null);
        } finally {
            g2d.dispose();
        }
        return bufferedImage;
    }

    /**
     * 按绘制区域调整实际使用的图片布局: 居中的图片比区域大时改为从左上角开始绘制, 以免左上部分被裁掉; 其余布局不变
     *
     * @param image  图片
     * @param layout 布局
     * @param width  区域宽
     * @param height 区域高
     * @return 实际使用的布局
     */
    public static int changeImageLayout4Draw(Image image, int layout, int width, int height) {
        if (image == null || layout != IMAGE_CENTER) {
            return layout;
        }
        waitForImage(image);
        // A 200x100 image in a 150x150 area is too wide, so layout 1 becomes 3; a 100x100 image
        // keeps 1.
        if (image.getWidth(null) > width || image.getHeight(null) > height) {
            return IMAGE_DEFAULT;
        }
        return layout;
    }
}
