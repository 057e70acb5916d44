/*
 * Plain header/footer text with its font, which can span several lines and is measured per line at
 * a given resolution.
 */
package com.fr.base.headerfooter;

import com.fr.base.FRContext;
import com.fr.base.GraphHelper;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.stable.StringUtils;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.geom.Dimension2D;
import java.util.StringTokenizer;

/**
 * 普通的文本元素。
 */
public class TextHFElement extends AbstractHFElement {

    protected String text = null;

    private FRFont frFont = null;

    public TextHFElement() {
        this("", null);
    }

    public TextHFElement(String text, FRFont frFont) {
        this.setText(text);
        // A null font is replaced by the context's default font, so the element always starts with
        // a font.
        if (frFont == null) {
            frFont = FRContext.getDefaultValues().getFRFont();
        }
        this.setFRFont(frFont);
    }

    /**
     * 要打印的内容
     */
    public String getText() {
        return this.text;
    }

    /**
     * 设置打印内容
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * 获取文本被打印时的FRFont
     */
    public FRFont getFRFont() {
        return this.frFont;
    }

    /**
     * 设置FRFont
     */
    public void setFRFont(FRFont frFont) {
        this.frFont = frFont;
    }


    /**
     * 返回文本的逻辑尺寸。
     *
     * @param resolution 分辨率
     */
    public Dimension2D getSize(int resolution) {
        StringTokenizer tokenizer = StringUtils.text2StringTokenizer(getText());
        int lineHeight = tokenizer.countTokens();
        int lineWidth = 0;
        // Needs a non-null font; the font is scaled to the resolution before measuring.
        FontMetrics metrics = GraphHelper.getFontMetrics(getFRFont().applyResolutionNP(resolution));
        while (tokenizer.hasMoreElements()) {
            String line = tokenizer.nextToken();
            if (line == null) {
                line = "";
            }
            lineWidth = Math.max(metrics.stringWidth(line), lineWidth);
        }
        return new Dimension(lineWidth, metrics.getHeight() * lineHeight);
    }

    @Override
    public boolean equals(Object obj) {
        // Two elements are equal when their fonts and texts are equal; the paint position plays no
        // part.
        return obj instanceof TextHFElement && ComparatorUtils.equals(this.frFont, ((TextHFElement)obj).frFont)
                && ComparatorUtils.equals(this.getText(), ((TextHFElement)obj).getText());
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        TextHFElement textHFElement = (TextHFElement)super.clone();
        if(this.getFRFont() != null) {
            // The font is copied so the clone can change it without affecting this element; the
            // text string is shared.
            textHFElement.setFRFont((FRFont) this.getFRFont().clone());
        }
        return textHFElement;
    }

    @Override
    public String toString() {
        return getText();
    }
}
