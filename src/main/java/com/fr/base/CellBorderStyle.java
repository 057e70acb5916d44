/*
 * Holds a cell border as six pairs of colour and integer style code: the four outer sides plus the
 * inner vertical and horizontal lines. Every colour starts as black and every style as 0, and 0 is
 * the code the helper methods treat as no line. getOuterBorderStyle and getInnerBorder reduce the
 * sides to a single code, and isNoneBorderStyle tests for no border at all. equals and hashCode
 * both cover all twelve fields.
 */
package com.fr.base;

import com.fr.general.ComparatorUtils;

import java.awt.Color;
import java.io.Serializable;
import java.util.Objects;

/**
 * 单元格边框样式
 */
public class CellBorderStyle implements Cloneable, Serializable {

    // 上边样式
    private Color topColor = Color.BLACK;
    private int topStyle = 0;

    // 左边样式
    private Color leftColor = Color.BLACK;
    private int leftStyle = 0;

    // 底边样式
    private Color bottomColor = Color.BLACK;
    private int bottomStyle = 0;

    // 右边样式
    private Color rightColor = Color.BLACK;
    private int rightStyle = 0;

    // 垂直样式
    private Color verticalColor = Color.BLACK;
    private int verticalStyle = 0;

    // 水平样式
    private Color horizontalColor = Color.BLACK;
    private int horizontalStyle = 0;


    /**
     * Gives a single outer style only when all four sides have a nonzero style, and then it is the
     * top style whatever the others hold; e.g. top 1, bottom 2, left 1, right 1 gives 1, while any
     * side at 0 gives 0.
     */
    public int getOuterBorderStyle() {
        if (this.getTopStyle() != 0 && this.getBottomStyle() != 0 &&
                this.getLeftStyle() != 0 & this.getRightStyle() != 0) {
            return this.getTopStyle();
        }
        return 0;
    }

    /**
     * Returns the vertical style only when both inner lines have a nonzero style, else 0; e.g.
     * vertical 2 with horizontal 0 gives 0.
     */
    public int getInnerBorder() {
        if (this.getVerticalStyle() == 0 || this.getHorizontalStyle() == 0) {
            return 0;
        }
        return this.getVerticalStyle();

    }

    /**
     * Keeps the field defaults, black colours and style 0 everywhere, so isNoneBorderStyle is
     * true.
     */
    public CellBorderStyle() {

    }

    /**
     * Stores the colours as given, null included; no style code is checked.
     */
    public CellBorderStyle(Color topColor, int topStyle, Color leftColor, int leftStyle, Color bottomColor, int bottomStyle,
                           Color rightColor, int rightStyle, Color verticalColor, int verticalStyle, Color horizontalColor,
                           int horizontalStyle) {
        this.topColor = topColor;
        this.topStyle = topStyle;
        this.leftColor = leftColor;
        this.leftStyle = leftStyle;
        this.bottomColor = bottomColor;
        this.bottomStyle = bottomStyle;
        this.rightColor = rightColor;
        this.rightStyle = rightStyle;
        this.verticalColor = verticalColor;
        this.verticalStyle = verticalStyle;
        this.horizontalColor = horizontalColor;
        this.horizontalStyle = horizontalStyle;
    }

    public Color getTopColor() {
        return topColor;
    }

    public void setTopColor(Color topColor) {
        this.topColor = topColor;
    }

    public int getTopStyle() {
        return topStyle;
    }

    public void setTopStyle(int topStyle) {
        this.topStyle = topStyle;
    }

    public Color getLeftColor() {
        return leftColor;
    }

    public void setLeftColor(Color leftColor) {
        this.leftColor = leftColor;
    }

    public int getLeftStyle() {
        return leftStyle;
    }

    public void setLeftStyle(int leftStyle) {
        this.leftStyle = leftStyle;
    }

    public Color getBottomColor() {
        return bottomColor;
    }

    public void setBottomColor(Color bottomColor) {
        this.bottomColor = bottomColor;
    }

    public int getBottomStyle() {
        return bottomStyle;
    }

    public void setBottomStyle(int bottomStyle) {
        this.bottomStyle = bottomStyle;
    }

    public Color getRightColor() {
        return rightColor;
    }

    public void setRightColor(Color rightColor) {
        this.rightColor = rightColor;
    }

    public int getRightStyle() {
        return rightStyle;
    }

    public void setRightStyle(int rightStyle) {
        this.rightStyle = rightStyle;
    }

    public Color getVerticalColor() {
        return verticalColor;
    }

    public void setVerticalColor(Color verticalColor) {
        this.verticalColor = verticalColor;
    }

    public int getVerticalStyle() {
        return verticalStyle;
    }

    public void setVerticalStyle(int verticalStyle) {
        this.verticalStyle = verticalStyle;
    }

    public Color getHorizontalColor() {
        return horizontalColor;
    }

    public void setHorizontalColor(Color horizontalColor) {
        this.horizontalColor = horizontalColor;
    }

    /**
     * True when the six style codes add up to 0, as with the all-zero defaults.
     */
    public boolean isNoneBorderStyle(){
        return  (topStyle + bottomStyle + leftStyle + rightStyle + verticalStyle + horizontalStyle) == 0;
    }
    public int getHorizontalStyle() {
        return horizontalStyle;
    }

    public void setHorizontalStyle(int horizontalStyle) {
        this.horizontalStyle = horizontalStyle;
    }

    /**
     * Two borders are equal only if each of the six positions matches in both style code and
     * colour; colours are compared through ComparatorUtils.equals.
     */
    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof CellBorderStyle)) {
            return false;
        }

        CellBorderStyle cbStyle = (CellBorderStyle)obj;

        boolean topStyleEc = this.getTopStyle() == cbStyle.getTopStyle() &&
               ComparatorUtils.equals(this.getTopColor(), cbStyle.getTopColor());
        boolean leftStyleEc = this.getLeftStyle() == cbStyle.getLeftStyle() &&
                 ComparatorUtils.equals(this.getLeftColor(), cbStyle.getLeftColor());
        boolean bottomStyleEc = this.getBottomStyle() == cbStyle.getBottomStyle() &&
                ComparatorUtils.equals(this.getBottomColor(), cbStyle.getBottomColor());

        boolean rightStyleEc = this.getRightStyle() == cbStyle.getRightStyle() &&
                ComparatorUtils.equals(this.getRightColor(), cbStyle.getRightColor());
        boolean verticalStyleEc = this.getVerticalStyle() == cbStyle.getVerticalStyle() &&
               ComparatorUtils.equals(this.getVerticalColor(), cbStyle.getVerticalColor());
       boolean horizontalStyleEc = this.getHorizontalStyle() == cbStyle.getHorizontalStyle() &&
               ComparatorUtils.equals(this.getHorizontalColor(), cbStyle.getHorizontalColor());

        if (topStyleEc && leftStyleEc && bottomStyleEc &&
                rightStyleEc && verticalStyleEc && horizontalStyleEc) {
             return true;
        }
        return false;

    }

    /**
     * Hashes the same twelve fields that equals compares, so a field added to one must be added to
     * the other.
     */
    @Override
    public int hashCode() {
        return Objects.hash(topStyle, topColor, leftStyle, leftColor, bottomStyle, bottomColor,
                rightStyle, rightColor, verticalStyle, verticalColor, horizontalStyle, horizontalColor);
    }

    /**
     * A field-by-field copy from Object.clone; the copy refers to the same Color objects, which
     * java.awt makes immutable.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
