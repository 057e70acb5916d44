/*
 * Fills alternating bands of one colour inside a rectangle, each band intervalLength thick.
 * Positions 2 and 4 give horizontal stripes counted up from the bottom edge; any other position
 * gives vertical stripes counted from the left. paint draws nothing when the length is zero or the
 * bounds are not a Rectangle2D. Drawing with a gradient line does nothing, and no JSON or type
 * name is provided.
 */
package com.fr.base.background;

import com.fr.base.GraphHelper;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.AssistUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * 隔行背景
 */
public class IntervalColorBackground extends AbstractBackground {
	
	private static final long serialVersionUID = -3686146578900215327L;
	private Color bgColor;
    /**
     * Only the no-arg constructor keeps this default of 2. intervalLength starts at 0, so nothing
     * is painted until setIntervalLength is called.
     */
    private int position = 2;
    private double intervalLength;

    public IntervalColorBackground() {

    }

    /**
     * 构造函数
     *
     * @param color    背景颜色
     * @param position 背景颜色隔行模式
     */
    public IntervalColorBackground(Color color, int position) {
        this.bgColor = color;
        this.position = position;
    }


    /**
     * 绘制bounds的区域
     *
     * @param g      画笔
     * @param bounds 区域
     */
    public void paint(Graphics g, Shape bounds) {
        Graphics2D g2 = (Graphics2D) g;
        Paint paint = g2.getPaint();
        double rowHeight = getIntervalLength();
        if (AssistUtils.equals(rowHeight, 0.0)) {
            return;
        }
        if (bounds instanceof Rectangle2D) {
            paintWithRectangle(g2, (Rectangle2D) bounds, rowHeight);
        }
        g2.setPaint(paint);
    }

    private void paintWithRectangle(Graphics2D graphics2D, Rectangle2D bounds, double rowHeight) {
        double w = bounds.getWidth(), h = bounds.getHeight();
        double x = bounds.getX(), y = bounds.getY() + h;
        // Example: h 100 and rowHeight 30 give rowCount 3. Bands 0 and 2 are filled, and because 3
        // is odd the 10-pixel remainder at the top stays empty.
        int rowCount = (int) (h / rowHeight);
        int columnCount = (int) (w / rowHeight);
        graphics2D.setPaint(bgColor);
        // 模式2、4按行隔开，其余按列隔开
        if (2 == getPosition() || 4 == getPosition()) {
            for (int i = 0; i < rowCount; i++) {
                if (i % 2 == 0) {
                    GraphHelper.fillRect(graphics2D, x, y - (i + 1) * rowHeight, w, rowHeight);
                }
            }
            // With an even count the leftover strip would be the next even-numbered band, so it is
            // filled. Example: h 70 and rowHeight 30 give rowCount 2, and the top 10 pixels are
            // filled.
            if (rowCount % 2 == 0) {
                GraphHelper.fillRect(graphics2D, x, bounds.getY(), w, h - rowCount * rowHeight);
            }

        } else {
            for (int i = 0; i < columnCount; i++) {
                if (i % 2 == 0) {
                    GraphHelper.fillRect(graphics2D, x + i * rowHeight, bounds.getY(), rowHeight, h);
                }
            }
            if (columnCount % 2 == 0) {
                // Same rule for columns: the partial strip at the right edge is filled when its
                // index, columnCount, is even.
                GraphHelper.fillRect(graphics2D, x + columnCount * rowHeight, bounds.getY(), w - columnCount * rowHeight, h);
            }
        }
    }

    public Color getColor() {
        return this.bgColor;
    }

    public int getPosition() {
        return position;
    }

    public void setIntervalLength(double intervalLength) {
        this.intervalLength = intervalLength;
    }


    public double getIntervalLength() {
        return intervalLength;
    }

    /**
     * 线加背景画笔绘图，此背景不做处理
     *
     * @param g      画笔
     * @param bounds 区域
     */
    public void drawWithGradientLine(Graphics g, Shape bounds) {

    }
  	
	/*********************************** JSON转换 **************************************/

	public JSONObject toJSONObject() throws JSONException {
		return null;
	}
	
	public String getBackgroundType() {
		return null;
	}
}
