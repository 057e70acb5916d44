package com.fr.stable;

import java.awt.FontMetrics;
import java.awt.Graphics2D;

/**
 * 文字绘制的辅助方法
 */
public class GraphDrawHelper {

    private GraphDrawHelper() {
    }

    /**
     * 分散对齐地绘制一行文字: 首字靠左, 末字靠右, 其余字符之间的间距相等; 只有一个字符时居中
     *
     * @param g2d     画布
     * @param text    文字
     * @param x       区域左边
     * @param y       文字的基线
     * @param width   区域宽度
     * @param zoom    缩放比例, 区域的实际宽度为 width * zoom
     */
    public static void drawString4DistributeAlign(Graphics2D g2d, String text, double x, double y, double width, float zoom) {
        if (g2d == null || StringUtils.isEmpty(text)) {
            return;
        }
        FontMetrics fm = g2d.getFontMetrics();
        double areaWidth = width * zoom;
        int count = text.length();
        if (count == 1) {
            // Centred: half the spare width on each side.
            double charX = x + (areaWidth - fm.charWidth(text.charAt(0))) / 2;
            g2d.drawString(text, (float) charX, (float) y);
            return;
        }
        double textWidth = 0;
        for (int i = 0; i < count; i++) {
            textWidth += fm.charWidth(text.charAt(i));
        }
        // Here count >= 2, so there is no division by zero. Example: area 100 with three chars 10
        // wide gives gap (100-30)/2 = 35 and chars at x, x+45 and x+90. If the text is wider than
        // the area, gap is negative and the chars overlap.
        double gap = (areaWidth - textWidth) / (count - 1);
        double charX = x;
        for (int i = 0; i < count; i++) {
            char c = text.charAt(i);
            g2d.drawString(String.valueOf(c), (float) charX, (float) y);
            charX += fm.charWidth(c) + gap;
        }
    }
}
