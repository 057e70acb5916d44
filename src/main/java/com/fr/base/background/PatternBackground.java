/*
 * Fills or outlines shapes with a repeating 8x8 tile, in which each row of the chosen PATTERNS
 * entry picks the foreground or background color for each pixel. paint and drawWithGradientLine
 * both get the tile through createPaint, set it on the Graphics2D for one fill or draw, and then
 * restore the previous paint. The pattern index and the two colors are the whole state.
 * readAdditionalAttr and writeAdditionalAttr carry them through XML, and equals and hashCode
 * compare them.
 */
package com.fr.base.background;

import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * 图案背景: 用前景色和背景色画出的 8x8 图案平铺填充.
 */
public class PatternBackground extends FillingBackground {

    private static final long serialVersionUID = -4105382236740947652L;

    /**
     * Tile width and height in pixels; each PATTERNS row supplies this many bits.
     */
    private static final int SIZE = 8;
    /**
     * The patterns by index, each as its eight rows from the top; a set bit (the highest is the
     * leftmost pixel) takes the foreground color, a clear bit the background color.
     */
    private static final int[][] PATTERNS = {
            {0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF}, // solid
            {0x77, 0xDD, 0x77, 0xDD, 0x77, 0xDD, 0x77, 0xDD}, // 75%
            {0xAA, 0x55, 0xAA, 0x55, 0xAA, 0x55, 0xAA, 0x55}, // 50%
            {0x88, 0x22, 0x88, 0x22, 0x88, 0x22, 0x88, 0x22}, // 25%
            {0x80, 0x08, 0x80, 0x08, 0x80, 0x08, 0x80, 0x08}, // 12.5%
            {0xFF, 0xFF, 0x00, 0x00, 0xFF, 0xFF, 0x00, 0x00}, // horizontal stripes
            {0xCC, 0xCC, 0xCC, 0xCC, 0xCC, 0xCC, 0xCC, 0xCC}, // vertical stripes
            {0x88, 0x44, 0x22, 0x11, 0x88, 0x44, 0x22, 0x11}, // down diagonal
            {0x11, 0x22, 0x44, 0x88, 0x11, 0x22, 0x44, 0x88}, // up diagonal
            {0xFF, 0x88, 0x88, 0x88, 0xFF, 0x88, 0x88, 0x88}, // grid
            {0x99, 0x66, 0x66, 0x99, 0x99, 0x66, 0x66, 0x99}  // diagonal cross
    };

    private int patternIndex = 0;
    private Color foreground = Color.black;
    private Color background = Color.white;

    public PatternBackground() {
    }

    /**
     * The index is not checked here; an out-of-range index only shows up when painting, which then
     * draws nothing.
     */
    public PatternBackground(int patternIndex, Color foreground, Color background) {
        this.patternIndex = patternIndex;
        this.foreground = foreground;
        this.background = background;
    }

    /**
     * 用图案填充
     * @param g 画笔
     * @param shape 图形
     */
    public void paint(Graphics g, Shape shape) {
        Paint paint = createPaint();
        if (paint == null || shape == null) {
            return;
        }
        // The Graphics must be a Graphics2D. The previous paint is restored afterwards so that
        // later drawing on the same context does not use the pattern.
        Graphics2D g2d = (Graphics2D) g;
        Paint oldPaint = g2d.getPaint();
        g2d.setPaint(paint);
        g2d.fill(shape);
        g2d.setPaint(oldPaint);
    }

    /**
     * 用图案画出轮廓
     * @param g 画笔
     * @param shape 图形
     */
    public void drawWithGradientLine(Graphics g, Shape shape) {
        Paint paint = createPaint();
        if (paint == null || shape == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        Paint oldPaint = g2d.getPaint();
        g2d.setPaint(paint);
        g2d.draw(shape);
        g2d.setPaint(oldPaint);
    }

    /**
     * An unknown pattern index paints nothing; a null color leaves its pixels transparent.
     */
    private Paint createPaint() {
        if (patternIndex < 0 || patternIndex >= PATTERNS.length) {
            return null;
        }
        // A null color maps to ARGB 0, whose alpha is zero, so those pixels stay transparent.
        int fg = foreground == null ? 0 : foreground.getRGB();
        int bg = background == null ? 0 : background.getRGB();
        // A new tile is built on every call; nothing is cached between paints.
        BufferedImage tile = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                // The mask 0x80 >> x tests column x counted from the left: x = 0 checks 0x80, and
                // x = 7 checks 0x01.
                boolean set = (PATTERNS[patternIndex][y] & (0x80 >> x)) != 0;
                tile.setRGB(x, y, set ? fg : bg);
            }
        }
        // The anchor rectangle sits at the origin, so the tiles line up with user-space
        // coordinates rather than with the shape's corner.
        return new TexturePaint(tile, new Rectangle2D.Double(0, 0, SIZE, SIZE));
    }

    public boolean equals(Object obj) {
        return obj instanceof PatternBackground
                && ((PatternBackground) obj).patternIndex == patternIndex
                && ComparatorUtils.equals(((PatternBackground) obj).foreground, foreground)
                && ComparatorUtils.equals(((PatternBackground) obj).background, background);
    }

    public int hashCode() {
        // Combines the same three fields that equals compares; a null color contributes 0.
        return patternIndex ^ (foreground == null ? 0 : foreground.hashCode()) ^ (background == null ? 0 : background.hashCode());
    }

    public String getBackgroundType() {
        return "PatternBackground";
    }

    /**
     * 读取图案和颜色, 缺少的颜色为空
     * @param reader XML读取流
     * @return 此背景
     */
    public Background readAdditionalAttr(XMLableReader reader) {
        // A missing patternIndex attribute reads as 0.
        patternIndex = reader.getAttrAsInt("patternIndex", 0);
        // A color is parsed only when its attribute is present; otherwise it becomes null. This
        // matches writeAdditionalAttr, which omits null colors.
        foreground = reader.getAttrAsString("foreground", null) == null ? null : reader.getAttrAsColor("foreground", Color.black);
        background = reader.getAttrAsString("background", null) == null ? null : reader.getAttrAsColor("background", Color.white);
        return this;
    }

    /**
     * 写出图案和颜色, 颜色为空时不写
     * @param writer XML写出流
     */
    public void writeAdditionalAttr(XMLPrintWriter writer) {
        writer.attr("name", "PatternBackground");
        writer.attr("patternIndex", patternIndex);
        if (foreground != null) {
            // Colors are written as the packed ARGB int from getRGB.
            writer.attr("foreground", foreground.getRGB());
        }
        if (background != null) {
            writer.attr("background", background.getRGB());
        }
    }
}
