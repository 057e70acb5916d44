/*
 * Loads an image from a path string and can redraw it at a new size. run reads the path through
 * readImageFromPath. If the first read fails, it tries again under the parent directory of the
 * current workspace path. When width and height arguments are present, the loaded image goes to
 * drawExtendImage. In cached mode, paths that failed to load stay in the shared NULL_CACHES map
 * for five minutes so later calls skip the read, and NullImage.get deletes its own entry once
 * expired. Each loaded image is reported to PerformanceManager with an estimate of its memory,
 * tagged by the current cell location or by the function name.
 */
package com.fr.function;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.GraphHelper;
import com.fr.base.Utils;
import com.fr.performance.PerformanceManager;
import com.fr.script.AbstractFunction;
import com.fr.stable.ColumnRow;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.Primitive;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.workspace.WorkContext;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 读取指定路径的图片, 可按参数缩放
 *
 */
public class TOIMAGE extends AbstractFunction {

    /**
     * 百分比换算的基数
     */
    private static final int HUNDRED = 100;
    /**
     * map中key的到期时间 5min 过期后清理空图缓存 再尝试一次
     */
    private static final long EXPIRE = 60 * 5 * 1000;

    /**
     * map中key和图片队例最大为5000
     */
    private static final int MAX_SIZE = 5000;

    /**
     * 空图占位
     */
    private static final Image NULL_IMAGE = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);

    /**
     * 空图缓存
     */
    private static final Map<String, NullImage> NULL_CACHES = new LinkedHashMap<String, NullImage>(HUNDRED * 67) {
        /**
         * 如果map中的缓存超过MAX_SIZE个 丢掉最早放入的
         * @param eldest 最早放入的
         * @return true 则移除最早放入的
         */
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, NullImage> eldest) {
            // LinkedHashMap calls this after each put, and returning true evicts the oldest
            // inserted entry, so the map never holds more than MAX_SIZE (5000) failed paths; order
            // is insertion order because access order is not enabled.
            return size() > MAX_SIZE;
        }
    };

    /**
     * Returns the image.
     *
     * @param args The image path and the sign of extended image with rgb
     * @return Returns the image
     */
    public Object run(Object[] args) {
        if (args.length < 1) {//有参数才行
            return Primitive.ERROR_NAME;
        }
        Object ob = args[0];
        boolean isTempImage = true;//默认使用缓存
        if (args.length > 1) {
            // Boolean.valueOf is true only for the text "true" in any case, so any other second
            // argument turns caching off.
            isTempImage = Boolean.valueOf(Utils.objectToString(args[1]));
        }
        // Only a String path gets loaded; any other first argument, and any exception while
        // loading or resizing, ends in ERROR_NAME.
        if (ob instanceof String) {
            try {
                Image image = readImageFromPath(ob, isTempImage);
                Object result = image;
                // Resizing needs both a third (width) and a fourth (height) argument; with exactly
                // three arguments the third is ignored.
                if (args.length > 3) {//如果扩展了
                    result = drawExtendImage(args, image);
                }
                return result;
            } catch (Exception e) {
                log(e.getMessage(), e);
            }
        }

        return Primitive.ERROR_NAME;
    }

    /**
     * Reports the estimated memory of a loaded image, with hasCache telling whether it came from
     * the image cache; a null image is not recorded.
     */
    private void record(BufferedImage img, boolean hasCache) {
        if (img == null) {
            return;
        }
        long size = PerformanceManager.getMemoryEstimation().estimateImageMemory(img);
        String mark = getMark();
        PerformanceManager.getRecorder().recordToImageFun(mark, size, hasCache);
    }

    private String getMark() {
        String mark;
        // The original locator of the calculator's current position serves as the performance tag;
        // when there is none, the tag is "TOIMAGE".
        ColumnRow currentLocator = getCalculator().getLocator().getOriginal();
        if (currentLocator != null) {
            mark = currentLocator.toString();
        } else {
            mark = "TOIMAGE";
        }
        return mark;
    }

    private Image readImageFromPath(Object arg, boolean isTempImage) {
        String source = (String) arg;
        // Exactly one trailing separator is dropped, so "img/a.png/" becomes "img/a.png".
        if (source.endsWith("/") || source.endsWith("\\")) {
            arg = source.substring(0, ((String) arg).length() - 1);
        }

        BufferedImage image = getBufferedImage(isTempImage, ((String) arg).trim());

        // The fallback needs a common operator and a non-blank path; it joins the path (not
        // trimmed this time) under the workspace path's parent directory and reads it with the
        // same cache mode.
        if (image == null && FRContext.getCommonOperator() != null && StringUtils.isNotBlank((String) arg)) {
            image = getBufferedImage(isTempImage, StableUtils.pathJoin(new File(WorkContext.getCurrent().getPath()).getParent(), Utils.objectToString(arg)));
        }

        return image;
    }

    private BufferedImage getBufferedImage(boolean isTempImage, String arg) {
        BufferedImage image = null;
        if (isTempImage) {//缓存方式里再用map记个空值 防止多次读取”错误的”地址的图片
            NullImage nullImage = NULL_CACHES.get(arg);

            // A live entry means this path failed within the last five minutes, so null is
            // returned without reading; an expired entry deletes itself inside get() and the read
            // is tried again.
            if (nullImage != null && nullImage.get() != null) {
                return image;
            }

            // A hit in the image cache is recorded with hasCache true; otherwise the image is read
            // through readImageWithCache and recorded as not cached.
            image = BaseUtils.readCacheImage(arg);
            if (image != null) {
                record(image, true);
                return image;
            }
            image = BaseUtils.readImageWithCache(arg);
            record(image, false);

            //读不到图片时 用一个map放入错误的地址 存活时间为5分钟
            if (image == null) {
                // Puts and removals lock on NULL_CACHES itself, the same lock that NullImage.get
                // uses when it deletes an expired entry.
                synchronized (NULL_CACHES) {
                    NULL_CACHES.put(arg, new NullImage(arg));
                }
            }
        } else {
            // With caching off, each call reads the file again and neither checks nor updates
            // NULL_CACHES.
            image = BaseUtils.readImage(arg);
            record(image, false);
        }
        return image;
    }

    /**
     * A null image gives Primitive.NULL. Width and height come from args[2] and args[3] through
     * getRealSize, and if either is 0 the source image is returned unchanged; otherwise the source
     * is painted into a new buffer of that size.
     */
    private Object drawExtendImage(Object[] args, Image img) {
        int width = 0, height = 0;
        if (img == null) {
            return Primitive.NULL;
        }
        width = getRealSize(args[2], img.getWidth(null));
        height = getRealSize(args[3], img.getHeight(null));
        // 不绘制
        if (height == 0 || width == 0) {
            return img;
        }
        // Note that createRGBImage takes height before width.
        BufferedImage extImg = createRGBImage(args, height, width);
        Graphics2D g2d = extImg.createGraphics();
        g2d.setPaint(Color.white);
        changeImage(g2d, img, width, height);
        return extImg;
    }

    private BufferedImage createRGBImage(Object[] args, int height, int width) {
        // Only a fifth argument of exactly "rgb" gives an opaque TYPE_INT_RGB buffer; any other
        // value keeps transparency with TYPE_INT_ARGB.
        boolean isRGB = args.length > 4 && "rgb".equals(args[4].toString());
        int imageType = isRGB ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB;
        return CoreGraphHelper.createBufferedImage(width, height, imageType);
    }

    private void changeImage(Graphics2D g2d, Image img, int width, int height) {
        // The painter is told whether this graphics target supports alpha, so it can adapt how it
        // draws.
        boolean isNotSupportARGB = StableUtils.isNotSupportARGB(g2d);
        GraphHelper.paintImage(g2d, width, height, img, 2, -1, 0, -1, -1, isNotSupportARGB, true);
    }

    /**
     * 获取实际扩展的大小
     *
     * @param obj       参数
     * @param sourceNum 原图大小
     * @return 转换成int
     */
    private int getRealSize(Object obj, int sourceNum) {
        String size = obj.toString();
        int result = 0;
        // A size containing "%" is read as a percentage of the source size after dropping its last
        // character: "50%" on a 300-pixel width gives (int)(300 * 0.5) = 150. Any other text must
        // be a plain integer such as "120"; anything else throws NumberFormatException, which run
        // logs before returning ERROR_NAME.
        if (size.indexOf("%") != -1) {
            double num = Double.parseDouble(size.substring(0, size.length() - 1));
            result = (int) (sourceNum * (num / HUNDRED));
        } else {
            result = Integer.parseInt(size);
        }
        return result;
    }

    @Override
    public Type getType() {
        return OTHER;
    }

    /**
     * 记录空图的图片 和过期时间
     */
    private static class NullImage {
        private String path;
        private long expireTime;

        private NullImage(String source) {
            this.path = source;
            // Expiry is fixed when the entry is created: EXPIRE is 300000 ms, five minutes after
            // the failed read.
            this.expireTime = System.currentTimeMillis() + EXPIRE;
        }

        /**
         * Returns the shared 1x1 placeholder while the entry is live; once past expiry it deletes
         * its own map entry and returns null, which getBufferedImage treats as a miss.
         */
        public Image get() {
            if (System.currentTimeMillis() > this.expireTime) {
                synchronized (NULL_CACHES) {
                    NULL_CACHES.remove(this.path);
                }
                return null;
            }
            return NULL_IMAGE;
        }
    }
}
