/*
 * Draws a text element line by line at the paint location, using the element's font scaled to the
 * resolution and its foreground colour.
 */
package com.fr.base.headerfooter;

import com.fr.base.GraphHelper;
import com.fr.general.FRFont;
import com.fr.stable.StringUtils;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.StringTokenizer;

public class TextHFPaintable extends AbstractHFPaintable {

    private TextHFElement textHFElement;

    public TextHFPaintable(TextHFElement textHFElement) {
        this.textHFElement = textHFElement;
    }

    public TextHFPaintable(Point2D pl, TextHFElement textHFElement) {
        super(pl);
        this.textHFElement = textHFElement;
    }

    /**
     * 获取待绘制的文本块信息
     * @return 待绘制的文本块
     */
    public HFElement getHFElement() {
        return this.textHFElement;
    }

    /**
     * 画出该要绘制的文本块的信息
     * @param g2d 绘制的画笔
     * @param resolution 指定的分辨率
     */
    public void paint(Graphics2D g2d, int resolution) {
        FRFont fo = textHFElement.getFRFont();
        Font font = fo.applyResolutionNP(resolution);
        FontMetrics metrics = g2d.getFontMetrics(font);

        // The current font is kept so it can be put back after drawing.
        Font prevFont = g2d.getFont();
        g2d.setPaint(fo.getForeground());
        g2d.setFont(font);

        StringTokenizer token = StringUtils.text2StringTokenizer(textHFElement.getText());
        int totalHeight = 0;
        while (token.hasMoreElements()) {
            String s = token.nextToken();
            if (s == null) {
                s = "";
            }
            // Each baseline sits one ascent below the top of its line, e.g. y 100, ascent 10 and
            // line height 14 give baselines at 110 and 124.
            GraphHelper.drawString(g2d, s, getPaintLocation().getX(), totalHeight + getPaintLocation().getY() + metrics.getAscent());
            totalHeight += metrics.getHeight();
        }
        g2d.setFont(prevFont);
    }
}
