/*
 * Builds a font from family, style bits and size through an attribute map, and keeps report
 * decorations beside it. The factories and each apply method construct a new instance that copies
 * every field except the one being changed, so an existing font is not altered. Size is kept in
 * points; convResolution turns it into pixels for a dpi, and applyResolutionNP and toJSONObject
 * use it for display. equals and hashCode add the decorations to Font's own comparison.
 */
package com.fr.general;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.util.HashMap;
import java.util.Map;

/**
 * Font of a report: a java.awt.Font whose size is in points, with the decorations the report
 * draws itself (foreground, underline style, strikethrough, shadow, superscript, subscript).
 * Instances are immutable; the apply methods return new fonts.
 */
public class FRFont extends Font implements Cloneable {

    private static final long serialVersionUID = 2427374232367917493L;

    /**
     * Points per inch; sizes are converted to pixels with resolution / 72.
     */
    private static final int POINTS_PER_INCH = 72;

    /**
     * Defaults to black; the constructor also replaces a null colour with black.
     */
    private Color foreground = Color.black;

    /**
     * 0 for no underline, otherwise the underline line style.
     */
    private int underline = 0;

    private boolean isStrikethrough = false;

    private boolean isShadow = false;

    private boolean isSuperscript = false;

    private boolean isSubscript = false;

    private FRFont(String name, int style, float size, Color foreground, int underline,
                   boolean isStrikethrough, boolean isShadow, boolean isSuperscript, boolean isSubscript) {
        // Font(Map) builds the font from text attributes, so the float size is kept exactly
        // instead of being cut to an int point size.
        super(attributes(name, style, size));
        this.foreground = foreground == null ? Color.black : foreground;
        this.underline = underline;
        this.isStrikethrough = isStrikethrough;
        this.isShadow = isShadow;
        this.isSuperscript = isSuperscript;
        this.isSubscript = isSubscript;
    }

    private static Map<TextAttribute, Object> attributes(String name, int style, float size) {
        Map<TextAttribute, Object> map = new HashMap<TextAttribute, Object>();
        // A null name falls back to the logical Dialog family.
        map.put(TextAttribute.FAMILY, name == null ? Font.DIALOG : name);
        // Only the BOLD and ITALIC bits are read, so other style bits are dropped; ITALIC maps to
        // an oblique posture.
        map.put(TextAttribute.WEIGHT, (style & Font.BOLD) != 0 ? TextAttribute.WEIGHT_BOLD : TextAttribute.WEIGHT_REGULAR);
        map.put(TextAttribute.POSTURE, (style & Font.ITALIC) != 0 ? TextAttribute.POSTURE_OBLIQUE : TextAttribute.POSTURE_REGULAR);
        map.put(TextAttribute.SIZE, size);
        return map;
    }

    public static FRFont getInstance(String name, int style, float size) {
        return new FRFont(name, style, size, Color.black, 0, false, false, false, false);
    }

    public static FRFont getInstance(String name, int style, float size, Color foreground, int underline,
                                     boolean isStrikethrough, boolean isShadow, boolean isSuperscript, boolean isSubscript) {
        return new FRFont(name, style, size, foreground, underline, isStrikethrough, isShadow, isSuperscript, isSubscript);
    }

    /**
     * The same font as an FRFont; an FRFont is returned as is.
     */
    public static FRFont getInstance(Font font) {
        if (font instanceof FRFont) {
            // An FRFont keeps its decorations by being returned as is, while a plain Font
            // contributes only its name, style and float size.
            return (FRFont) font;
        }
        if (font == null) {
            // A null font becomes plain Dialog at 12 points.
            return getInstance(Font.DIALOG, Font.PLAIN, 12);
        }
        return getInstance(font.getName(), font.getStyle(), font.getSize2D());
    }

    /**
     * The font from the size kept in templates (see getFRSize).
     */
    public static FRFont getInstanceFromFRSize(String name, int style, int frSize) {
        // The stored size is used directly as points, so 11 gives an 11-point font.
        return getInstance(name, style, frSize);
    }

    /**
     * Point size converted to pixels at the resolution (dpi): 12pt at 96 dpi is 16.
     */
    public static float convResolution(float size, int resolution) {
        // Float arithmetic keeps the fraction: 9pt at 96 dpi gives 12.0, and 10pt gives about
        // 13.33.
        return size * resolution / POINTS_PER_INCH;
    }

    /**
     * The size kept in templates.
     */
    public int getFRSize() {
        // Rounds half up, so 10.5 points is stored as 11 and 10.4 as 10.
        return Math.round(getSize2D());
    }

    public Color getForeground() {
        return foreground;
    }

    public int getUnderline() {
        return underline;
    }

    public boolean isStrikethrough() {
        return isStrikethrough;
    }

    public boolean isShadow() {
        return isShadow;
    }

    public boolean isSuperscript() {
        return isSuperscript;
    }

    public boolean isSubscript() {
        return isSubscript;
    }

    public FRFont applySize(float size) {
        // getName and getStyle rebuild the base font and the unchanged decorations are passed
        // through; the other apply methods follow the same pattern.
        return new FRFont(getName(), getStyle(), size, foreground, underline, isStrikethrough, isShadow, isSuperscript, isSubscript);
    }

    public FRFont applyForeground(Color foreground) {
        return new FRFont(getName(), getStyle(), getSize2D(), foreground, underline, isStrikethrough, isShadow, isSuperscript, isSubscript);
    }

    public FRFont applyUnderline(int underline) {
        return new FRFont(getName(), getStyle(), getSize2D(), foreground, underline, isStrikethrough, isShadow, isSuperscript, isSubscript);
    }

    public FRFont applyStrikethrough(boolean strikethrough) {
        return new FRFont(getName(), getStyle(), getSize2D(), foreground, underline, strikethrough, isShadow, isSuperscript, isSubscript);
    }

    public FRFont applyShadow(boolean shadow) {
        return new FRFont(getName(), getStyle(), getSize2D(), foreground, underline, isStrikethrough, shadow, isSuperscript, isSubscript);
    }

    public FRFont applySuperscript(boolean superscript) {
        return new FRFont(getName(), getStyle(), getSize2D(), foreground, underline, isStrikethrough, isShadow, superscript, isSubscript);
    }

    public FRFont applySubscript(boolean subscript) {
        return new FRFont(getName(), getStyle(), getSize2D(), foreground, underline, isStrikethrough, isShadow, isSuperscript, subscript);
    }

    /**
     * The font with its size converted from points to pixels at the resolution (dpi), keeping
     * every decoration.
     */
    public Font applyResolutionNP(int resolution) {
        // At 96 dpi a 12-point font becomes 16; at 72 dpi the size stays the same.
        return applySize(convResolution(getSize2D(), resolution));
    }

    /**
     * JSON for the web client: size in pixels at the repository's resolution, colour as rgb().
     */
    public JSONObject toJSONObject(Repository repository) throws JSONException {
        // Without a repository, 96 dpi is assumed.
        int resolution = repository == null ? 96 : repository.getResolution();
        JSONObject jo = new JSONObject();
        jo.put("fontname", getName());
        jo.put("style", getStyle());
        jo.put("size", convResolution(getSize2D(), resolution));
        Color color = foreground == null ? Color.black : foreground;
        jo.put("color", "rgb(" + color.getRed() + "," + color.getGreen() + "," + color.getBlue() + ")");
        // Decoration keys are written only when they are set, so a missing key means off and a
        // plain font gives a short object.
        if (underline != 0) {
            jo.put("underline", underline);
        }
        if (isStrikethrough) {
            jo.put("strikethrough", true);
        }
        if (isShadow) {
            jo.put("shadow", true);
        }
        if (isSuperscript) {
            jo.put("superscript", true);
        }
        if (isSubscript) {
            jo.put("subscript", true);
        }
        return jo;
    }

    @Override
    public Object clone() {
        // Builds a fresh FRFont from the same values rather than copying fields, so the copy
        // shares only the Color.
        return new FRFont(getName(), getStyle(), getSize2D(), foreground, underline, isStrikethrough, isShadow, isSuperscript, isSubscript);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // super.equals covers the base font's name, style and size; a plain Font with the same
        // attributes is not equal here, because it is not an FRFont.
        if (!(obj instanceof FRFont) || !super.equals(obj)) {
            return false;
        }
        FRFont font = (FRFont) obj;
        return ComparatorUtils.equals(foreground, font.foreground)
                && underline == font.underline
                && isStrikethrough == font.isStrikethrough
                && isShadow == font.isShadow
                && isSuperscript == font.isSuperscript
                && isSubscript == font.isSubscript;
    }

    @Override
    public int hashCode() {
        // Starts from Font's hash and folds in each field that equals compares, using the usual
        // multiplier of 31.
        int result = super.hashCode();
        result = 31 * result + (foreground == null ? 0 : foreground.hashCode());
        result = 31 * result + underline;
        result = 31 * result + (isStrikethrough ? 1 : 0);
        result = 31 * result + (isShadow ? 1 : 0);
        result = 31 * result + (isSuperscript ? 1 : 0);
        result = 31 * result + (isSubscript ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // Prints only the base attributes, the foreground and the underline; the other decorations
        // are left out.
        return "FRFont[name=" + getName() + ",style=" + getStyle() + ",size=" + getSize2D()
                + ",foreground=" + foreground + ",underline=" + underline + "]";
    }
}
