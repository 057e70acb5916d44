/*
 * Draws text, rectangles, styled lines and laid-out images on AWT Graphics, and measures fonts and
 * rotated text. Most methods use Graphics2D with double precision when they can and fall back to
 * integer Graphics calls otherwise. Methods that change the stroke, transform, clip or
 * interpolation hint put it back before returning, so callers can keep using the same Graphics.
 * Every paintImage overload ends in paintImageMoved, with zero offsets and false for the flags it
 * does not take.
 */
package com.fr.base;

import com.fr.stable.CoreGraphHelper;

import javax.swing.SwingConstants;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Dimension2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * 绘制的工具: 字体度量, 文字, 图片与边框线.
 *
 * 图片布局: 0平铺, 1居中, 2拉伸, 3默认(原始大小, 按对齐方式放置), 4适应(按比例缩放).
 * 对齐方式同 SwingConstants: 0居中, 1上, 2左, 3下, 4右.
 * 线型: 0无, 1细, 2中, 3虚线, 4极细, 5粗, 6双线, 7点线, 8中虚线, 9点划线, 10中点划线, 11双点划线,
 * 12中双点划线, 13斜点划线.
 */
public class GraphHelper {

    private static final int IMAGE_TILED = 0;
    private static final int IMAGE_CENTER = 1;
    private static final int IMAGE_EXTEND = 2;
    private static final int IMAGE_DEFAULT = 3;
    private static final int IMAGE_ADJUST = 4;

    private static final int LINE_NONE = 0;
    private static final int LINE_MEDIUM = 2;
    private static final int LINE_DASH = 3;
    private static final int LINE_HAIR = 4;
    private static final int LINE_THICK = 5;
    private static final int LINE_DOUBLE = 6;
    private static final int LINE_DOT = 7;
    private static final int LINE_MEDIUM_DASH = 8;
    private static final int LINE_DASH_DOT = 9;
    private static final int LINE_MEDIUM_DASH_DOT = 10;
    private static final int LINE_DASH_DOT_DOT = 11;
    private static final int LINE_MEDIUM_DASH_DOT_DOT = 12;
    private static final int LINE_SLANTED_DASH_DOT = 13;

    /**
     * 用于度量字体的画布
     */
    private static final BufferedImage METRICS_IMAGE = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);

    private GraphHelper() {
    }

    /**
     * 字体的度量(抗锯齿, 小数度量)
     */
    public static FontMetrics getFontMetrics(Font font) {
        // Each call creates and disposes its own Graphics2D on the shared image, so hints set here
        // never leak between callers.
        Graphics2D g2d = METRICS_IMAGE.createGraphics();
        try {
            g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
            return g2d.getFontMetrics(font);
        } finally {
            g2d.dispose();
        }
    }

    /**
     * 字体在画笔上的度量, 画笔为null时同getFontMetrics(Font)
     */
    public static FontMetrics getFontMetrics(Font font, Graphics2D g2d) {
        return g2d == null ? getFontMetrics(font) : g2d.getFontMetrics(font);
    }

    /**
     * 以(x, y)为基线起点绘制文字
     */
    public static void drawString(Graphics g, String text, double x, double y) {
        if (text == null || text.length() == 0) {
            return;
        }
        if (g instanceof Graphics2D) {
            ((Graphics2D) g).drawString(text, (float) x, (float) y);
        } else {
            g.drawString(text, (int) x, (int) y);
        }
    }

    /**
     * 绘制一行自动换行后的文字: 比宽度宽时压缩字距以放进宽度内
     */
    public static void drawString2(Graphics g, String text, double x, double y, double width) {
        if (text == null || text.length() == 0) {
            return;
        }
        FontMetrics fm = g.getFontMetrics();
        int textWidth = fm.stringWidth(text);
        // Text that fits, a single character, or a plain Graphics is drawn normally. Only wider
        // text on a Graphics2D is spread out character by character.
        if (textWidth <= width || text.length() < 2 || !(g instanceof Graphics2D)) {
            drawString(g, text, x, y);
            return;
        }
        // Only positions are scaled, not glyphs. For example, text 100 px wide in a width of 80
        // gives scale 0.8, so a 10 px character advances the pen by 8 px and neighbours may
        // overlap.
        double scale = width / textWidth;
        double position = x;
        for (int i = 0; i < text.length(); i++) {
            String ch = String.valueOf(text.charAt(i));
            drawString(g, ch, position, y);
            position += fm.stringWidth(ch) * scale;
        }
    }

    /**
     * 以(x, y)为中心, 旋转rotation度(逆时针为正)绘制文字
     */
    public static void drawRotatedString(Graphics g, String text, double x, double y, double rotation) {
        if (text == null || text.length() == 0 || !(g instanceof Graphics2D)) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        FontMetrics fm = g2d.getFontMetrics();
        AffineTransform old = g2d.getTransform();
        g2d.translate(x, y);
        // In y-down Java2D space a positive rotate angle turns clockwise, so the angle is negated
        // to make positive rotation counterclockwise on screen.
        g2d.rotate(-Math.toRadians(rotation));
        // Starting the baseline half the text width to the left, and (ascent - descent)/2 below
        // the origin, centres the text box on (x, y) before rotation applies.
        g2d.drawString(text, (float) (-fm.stringWidth(text) / 2.0), (float) ((fm.getAscent() - fm.getDescent()) / 2.0));
        // The transform is restored, or later drawing on this Graphics would stay translated and
        // rotated.
        g2d.setTransform(old);
    }

    /**
     * 文字旋转rotation度后所占的外接矩形的大小
     */
    public static Dimension2D stringDimensionWithRotation(String text, Font font, double rotation, FontRenderContext frc) {
        Rectangle2D bounds = font.getStringBounds(text == null ? "" : text, frc);
        double radians = Math.toRadians(rotation);
        // Absolute values keep the box size positive in every quadrant. For example, 100x20 text
        // at 90 degrees gives 20x100, and at 45 degrees both sides are 120*0.7071, about 84.85.
        double cos = Math.abs(Math.cos(radians));
        double sin = Math.abs(Math.sin(radians));
        double w = bounds.getWidth() * cos + bounds.getHeight() * sin;
        double h = bounds.getWidth() * sin + bounds.getHeight() * cos;
        return new DoubleDimension(w, h);
    }

    /**
     * 填充矩形
     */
    public static void fillRect(Graphics g, double x, double y, double width, double height) {
        if (g instanceof Graphics2D) {
            ((Graphics2D) g).fill(new Rectangle2D.Double(x, y, width, height));
        } else {
            // Without Graphics2D the fractional parts of position and size are truncated.
            g.fillRect((int) x, (int) y, (int) width, (int) height);
        }
    }

    /**
     * 线型的宽度(像素)
     */
    public static int getLineStyleSize(int style) {
        // Styles not listed, such as thin, dash, hair, dot, dash-dot and dash-dot-dot, report 1.
        // The hair stroke itself is drawn 0.5 wide in createStroke.
        switch (style) {
            case LINE_NONE:
                return 0;
            case LINE_MEDIUM:
            case LINE_MEDIUM_DASH:
            case LINE_MEDIUM_DASH_DOT:
            case LINE_MEDIUM_DASH_DOT_DOT:
            case LINE_SLANTED_DASH_DOT:
                return 2;
            case LINE_THICK:
            case LINE_DOUBLE:
                return 3;
            default:
                return 1;
        }
    }

    /**
     * 以线型画线, 双线画成相距一个像素的两条细线
     */
    public static void drawLine(Graphics g, double x1, double y1, double x2, double y2, int style) {
        // A null Graphics does nothing, a plain Graphics gets a 1-pixel solid line whatever the
        // style, and style 0 draws nothing.
        if (style == LINE_NONE || !(g instanceof Graphics2D)) {
            if (style != LINE_NONE && g != null) {
                g.drawLine((int) x1, (int) y1, (int) x2, (int) y2);
            }
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        Stroke old = g2d.getStroke();
        try {
            if (style == LINE_DOUBLE) {
                g2d.setStroke(new BasicStroke(1));
                // The two strokes are shifted perpendicular to the line's main direction,
                // vertically for mostly horizontal lines and horizontally otherwise. Offsets of -1
                // and +1 put their centres 2 px apart.
                boolean horizontal = Math.abs(y2 - y1) <= Math.abs(x2 - x1);
                double dx = horizontal ? 0 : 1;
                double dy = horizontal ? 1 : 0;
                g2d.draw(new Line2D.Double(x1 - dx, y1 - dy, x2 - dx, y2 - dy));
                g2d.draw(new Line2D.Double(x1 + dx, y1 + dy, x2 + dx, y2 + dy));
            } else {
                g2d.setStroke(createStroke(style));
                g2d.draw(new Line2D.Double(x1, y1, x2, y2));
            }
        } finally {
            // Restoring the stroke in finally keeps the caller's stroke even if drawing throws.
            g2d.setStroke(old);
        }
    }

    private static Stroke createStroke(int style) {
        float width = getLineStyleSize(style);
        switch (style) {
            case LINE_HAIR:
                return new BasicStroke(0.5f);
            case LINE_DASH:
            case LINE_MEDIUM_DASH:
                // Dash lengths are multiples of the line width, so medium styles scale up. For
                // example, a medium dash of width 2 gives 8 px on and 4 px off.
                return new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[]{4 * width, 2 * width}, 0);
            case LINE_DOT:
                return new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[]{width, width}, 0);
            case LINE_DASH_DOT:
            case LINE_MEDIUM_DASH_DOT:
            case LINE_SLANTED_DASH_DOT:
                // The slanted dash-dot style uses the same dash-dot pattern as the other dash-dot
                // styles, at the width of 2 from getLineStyleSize.
                return new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[]{4 * width, width, width, width}, 0);
            case LINE_DASH_DOT_DOT:
            case LINE_MEDIUM_DASH_DOT_DOT:
                return new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[]{4 * width, width, width, width, width, width}, 0);
            default:
                // Thin, medium, thick and unknown styles become solid strokes of the width from
                // getLineStyleSize.
                return new BasicStroke(width);
        }
    }

    /**
     * 转为BufferedImage
     */
    public static BufferedImage createBufferedImageFromImage(Image image) {
        return CoreGraphHelper.toBufferedImage(image);
    }

    /**
     * 在(0, 0, width, height)中按布局和对齐方式绘制图片
     *
     * @param specifiedWidth  图片绘制的宽, 小于等于0时用图片的宽
     * @param specifiedHeight 图片绘制的高, 小于等于0时用图片的高
     */
    public static void paintImage(Graphics g, int width, int height, Image image, int layout,
                                  int hAlign, int vAlign, int specifiedWidth, int specifiedHeight) {
        paintImage(g, width, height, image, layout, hAlign, vAlign, specifiedWidth, specifiedHeight, false);
    }

    /**
     * @param compatible 为true时先把图片画在白底上再绘制, 用于不支持透明的输出
     */
    public static void paintImage(Graphics g, int width, int height, Image image, int layout,
                                  int hAlign, int vAlign, int specifiedWidth, int specifiedHeight, boolean compatible) {
        paintImage(g, width, height, image, layout, hAlign, vAlign, specifiedWidth, specifiedHeight, compatible, false);
    }

    /**
     * @param compatible 为true时先把图片画在白底上再绘制, 用于不支持透明的输出
     * @param smooth     为true时缩放使用高质量插值
     */
    public static void paintImage(Graphics g, int width, int height, Image image, int layout,
                                  int hAlign, int vAlign, int specifiedWidth, int specifiedHeight,
                                  boolean compatible, boolean smooth) {
        paintImageMoved(g, width, height, image, layout, hAlign, vAlign, specifiedWidth, specifiedHeight, 0, 0, compatible, smooth);
    }

    /**
     * 同paintImage, 图片再移动(offsetX, offsetY)
     */
    public static void paintImageMoved(Graphics g, int width, int height, Image image, int layout,
                                       int hAlign, int vAlign, int specifiedWidth, int specifiedHeight,
                                       int offsetX, int offsetY, boolean compatible) {
        paintImageMoved(g, width, height, image, layout, hAlign, vAlign, specifiedWidth, specifiedHeight, offsetX, offsetY, compatible, false);
    }

    private static void paintImageMoved(Graphics g, int width, int height, Image image, int layout,
                                        int hAlign, int vAlign, int specifiedWidth, int specifiedHeight,
                                        int offsetX, int offsetY, boolean compatible, boolean smooth) {
        // An empty box, a null Graphics or a null image draws nothing.
        if (g == null || image == null || width <= 0 || height <= 0) {
            return;
        }
        CoreGraphHelper.waitForImage(image);
        Image img = compatible ? toOpaque(image) : image;
        int imgWidth = specifiedWidth > 0 ? specifiedWidth : img.getWidth(null);
        int imgHeight = specifiedHeight > 0 ? specifiedHeight : img.getHeight(null);
        // Image.getWidth(null) returns -1 when the size is not yet known, and such an image is
        // skipped along with non-positive specified sizes.
        if (imgWidth <= 0 || imgHeight <= 0) {
            return;
        }
        Graphics2D g2d = g instanceof Graphics2D ? (Graphics2D) g : null;
        Object oldHint = null;
        if (g2d != null && smooth) {
            oldHint = g2d.getRenderingHint(RenderingHints.KEY_INTERPOLATION);
            g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        }
        Shape oldClip = g.getClip();
        // Clipping to the box keeps tiles, images larger than the box and offset images inside it.
        // The caller's clip is put back in finally.
        g.clipRect(0, 0, width, height);
        try {
            switch (layout) {
                case IMAGE_TILED:
                    // The first tile starts at or left of 0, so the left edge is covered. For
                    // example, tile width 30 with offset 10 starts at 10-30 = -20, then 10, 40 and
                    // so on, while offset -10 starts at -10.
                    for (int x = offsetX % imgWidth - (offsetX % imgWidth > 0 ? imgWidth : 0); x < width; x += imgWidth) {
                        for (int y = offsetY % imgHeight - (offsetY % imgHeight > 0 ? imgHeight : 0); y < height; y += imgHeight) {
                            g.drawImage(img, x, y, imgWidth, imgHeight, null);
                        }
                    }
                    break;
                case IMAGE_EXTEND:
                    // Stretch ignores the specified size and alignment and fills the whole box,
                    // shifted by the offset.
                    g.drawImage(img, offsetX, offsetY, width, height, null);
                    break;
                case IMAGE_ADJUST: {
                    // The smaller ratio keeps the whole image visible. For example, a 200x100 box
                    // with a 400x100 image gives scale min(0.5, 1) = 0.5, so the image is drawn at
                    // 200x50 and vertical centring places it at y=25.
                    double scale = Math.min(width / (double) imgWidth, height / (double) imgHeight);
                    int w = (int) Math.round(imgWidth * scale);
                    int h = (int) Math.round(imgHeight * scale);
                    g.drawImage(img, offsetX + alignX(hAlign, width, w), offsetY + alignY(vAlign, height, h), w, h, null);
                    break;
                }
                case IMAGE_CENTER:
                    // Center ignores both alignments.
                    g.drawImage(img, offsetX + (width - imgWidth) / 2, offsetY + (height - imgHeight) / 2, imgWidth, imgHeight, null);
                    break;
                // Layout 3 and any unknown layout draw the image at its own or specified size,
                // placed by the alignment.
                case IMAGE_DEFAULT:
                default:
                    g.drawImage(img, offsetX + alignX(hAlign, width, imgWidth), offsetY + alignY(vAlign, height, imgHeight), imgWidth, imgHeight, null);
                    break;
            }
        } finally {
            g.setClip(oldClip);
            if (g2d != null && smooth) {
                g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                        oldHint == null ? RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR : oldHint);
            }
        }
    }

    private static int alignX(int hAlign, int width, int imgWidth) {
        if (hAlign == SwingConstants.CENTER) {
            return (width - imgWidth) / 2;
        }
        if (hAlign == SwingConstants.RIGHT) {
            return width - imgWidth;
        }
        return 0;
    }

    private static int alignY(int vAlign, int height, int imgHeight) {
        if (vAlign == SwingConstants.CENTER) {
            return (height - imgHeight) / 2;
        }
        if (vAlign == SwingConstants.BOTTOM) {
            return height - imgHeight;
        }
        return 0;
    }

    /**
     * Draws the image over white on an RGB image with no alpha, so transparent pixels become
     * white. An image whose size is not known is returned unchanged.
     */
    private static Image toOpaque(Image image) {
        int w = image.getWidth(null);
        int h = image.getHeight(null);
        if (w <= 0 || h <= 0) {
            return image;
        }
        BufferedImage rgb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2d = rgb.createGraphics();
        try {
            g2d.setColor(Color.WHITE);
            g2d.fillRect(0, 0, w, h);
            g2d.drawImage(image, 0, 0, null);
        } finally {
            g2d.dispose();
        }
        return rgb;
    }

    /**
     * 以double表示的尺寸
     */
    private static final class DoubleDimension extends Dimension2D {

        private double width;
        private double height;

        DoubleDimension(double width, double height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public double getWidth() {
            return width;
        }

        @Override
        public double getHeight() {
            return height;
        }

        @Override
        public void setSize(double width, double height) {
            this.width = width;
            this.height = height;
        }
    }
}
