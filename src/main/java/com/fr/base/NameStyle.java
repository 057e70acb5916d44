/*
 * A style that refers to a style registered by name in the server preference config. getInstance
 * handles three cases: it returns the registered object when that object is already a NameStyle,
 * returns null and records the name with TempNameStyle when nothing is registered, and otherwise
 * wraps the name. Every getter and derive call goes through createStyle, which re-reads the
 * registered style on each call, so later changes in the server config are seen without rebuilding
 * this object. Equality, hashing and cloning go by name only, and readResolve registers a
 * deserialized instance under its name.
 */
package com.fr.base;

import com.fr.config.ServerPreferenceConfig;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.Color;
import java.awt.Dimension;
import java.io.InvalidObjectException;
import java.text.Format;
import java.util.Map;

/**
 * Style referring to a named style of the server preference config.
 *
 */
public class NameStyle extends Style {
    private static final long serialVersionUID = 3025586536902826179L;

    public static NameStyle getInstance(String name) {
        Style style = ServerPreferenceConfig.getInstance().getStyle(name);
        // A missing name yields null rather than a wrapper, and the name is added to
        // TempNameStyle.
        if (style == null) {
            TempNameStyle.getInstance().addStyle(name);
            return null;
        } else if (style instanceof NameStyle) {
            return (NameStyle) style;
        }

        // A concrete style is registered under the name, so a wrapper that resolves it on demand
        // is created.
        return new NameStyle(name);
    }

    private String _name;

    /**
     * Transient cache of the resolved style, overwritten on each refreshStyle, so it is not relied
     * on between calls.
     */
    private transient Style _style;

    private NameStyle(String name) {
        this._name = name;
    }

    public String getName() {
        return _name;
    }

    public void refreshStyle() {
        this._style = ServerPreferenceConfig.getInstance().getStyle(_name);

        // A missing style and a NameStyle stored under the name both fall back to
        // Style.DEFAULT_STYLE. Resolving to another NameStyle would pass every getter on to a
        // further name lookup, which could lead back here.
        if (this._style == null || this._style instanceof NameStyle) {
            this._style = Style.DEFAULT_STYLE;
        }
    }

    private Style createStyle() {
        this.refreshStyle();
        //避免_style指针又被改变了.
        Style s = this._style;

        return s;
    }

    public Style getRealStyle() {
        // Because of refreshStyle's fallback, the result is never null and never a NameStyle.
        return createStyle();
    }

    @Override
	public Style deriveBackground(Background background) {
        // Derivations apply to the freshly resolved style, so they return a style derived from
        // that concrete style, not a NameStyle; the other derive methods below work the same way.
        return createStyle().deriveBackground(background);
    }

    @Override
	public Style deriveBorder(int top, Color topC, int left, Color leftC, int bottom, Color bottomC, int right,
                              Color rightC) {
        return createStyle().deriveBorder(top, topC, left, leftC, bottom, bottomC, right, rightC);
    }

    @Override
	public Style deriveBorderBackgroundNone() {
        return createStyle().deriveBorderBackgroundNone();
    }

    @Override
	public Style deriveBorderBottom(int style, Color c) {
        return createStyle().deriveBorderBottom(style, c);
    }

    @Override
	public Style deriveBorderLeft(int style, Color c) {
        return createStyle().deriveBorderLeft(style, c);
    }

    @Override
	public Style deriveBorderRight(int style, Color c) {
        return createStyle().deriveBorderRight(style, c);
    }

    @Override
	public Style deriveBorderTop(int style, Color c) {
        return createStyle().deriveBorderTop(style, c);
    }

    @Override
	public Style deriveFormat(Format format) {
        return createStyle().deriveFormat(format);
    }

    @Override
	public Style deriveFRFont(FRFont f) {
        return createStyle().deriveFRFont(f);
    }

    @Override
	public Style deriveHorizontalAlignment(int ha) {
        return createStyle().deriveHorizontalAlignment(ha);
    }

    @Override
	public Style deriveImageLayout(int il) {
        return createStyle().deriveImageLayout(il);
    }

    @Override
	public Style deriveLineSpacing(int ls) {
        return createStyle().deriveLineSpacing(ls);
    }

    @Override
	public Style derivePadding(int left, int right) {
        return createStyle().derivePadding(left, right);
    }

    @Override
	public Style derivePaddingLeft(int left) {
        return createStyle().derivePaddingLeft(left);
    }

    @Override
	public Style derivePaddingRight(int right) {
        return createStyle().derivePaddingRight(right);
    }

    @Override
	public Style deriveRotation(int rotation) {
        return createStyle().deriveRotation(rotation);
    }

    @Override
	public Style deriveSpacingAfter(int sa) {
        return createStyle().deriveSpacingAfter(sa);
    }

    @Override
	public Style deriveSpacingBefore(int sb) {
        return createStyle().deriveSpacingBefore(sb);
    }

    @Override
	public Style deriveTextDirection(int td) {
        return createStyle().deriveTextDirection(td);
    }

    @Override
	public Style deriveTextStyle(int ts) {
        return createStyle().deriveTextStyle(ts);
    }

    @Override
	public Style deriveVerticalAlignment(int va) {
        return createStyle().deriveVerticalAlignment(va);
    }

    @Override
	public Style deriveVerticalText(int vt) {
        return createStyle().deriveVerticalText(vt);
    }

    @Override
	public Background getBackground() {
        return createStyle().getBackground();
    }

    @Override
	public int getBorderBottom() {
        return createStyle().getBorderBottom();
    }

    @Override
	public Color getBorderBottomColor() {
        return createStyle().getBorderBottomColor();
    }

    @Override
	public int getBorderLeft() {
        return createStyle().getBorderLeft();
    }

    @Override
	public Color getBorderLeftColor() {
        return createStyle().getBorderLeftColor();
    }

    @Override
	public int getBorderRight() {
        return createStyle().getBorderRight();
    }

    @Override
	public Color getBorderRightColor() {
        return createStyle().getBorderRightColor();
    }

    @Override
	public int getBorderTop() {
        return createStyle().getBorderTop();
    }

    @Override
	public Color getBorderTopColor() {
        return createStyle().getBorderTopColor();
    }

    @Override
	public Format getFormat() {
        return createStyle().getFormat();
    }

    @Override
	public FRFont getFRFont() {
        return createStyle().getFRFont();
    }

    @Override
	public int getHorizontalAlignment() {
        // Horizontal alignment is computed by BaseUtils from the resolved style, not taken from
        // that style's own getter.
        return BaseUtils.getAlignment4Horizontal(createStyle());
    }

    @Override
	public int getImageLayout() {
        return createStyle().getImageLayout();
    }

    @Override
	public String getContentClsCss() {
        return createStyle().getContentClsCss();
    }

    @Override
	public Map getContentStyleCssMap() {
        return createStyle().getContentStyleCssMap();
    }

    @Override
	public String getBorderClsCss() {
        return createStyle().getBorderClsCss();
    }

    @Override
	public Map getBorderStyleCssMap() {
        return createStyle().getBorderStyleCssMap();
    }

    @Override
	public int getPaddingLeft() {
        return createStyle().getPaddingLeft();
    }

    @Override
	public int getPaddingRight() {
        return createStyle().getPaddingRight();
    }

    @Override
	public byte getSpacingAfter() {
        return createStyle().getSpacingAfter();
    }

    @Override
	public byte getSpacingBefore() {
        return createStyle().getSpacingBefore();
    }

    @Override
	public byte getLineSpacing() {
        return createStyle().getLineSpacing();
    }

    @Override
	public int getRotation() {
        return createStyle().getRotation();
    }

    @Override
	public int getTextDirection() {
        return createStyle().getTextDirection();
    }

    @Override
	public int getTextStyle() {
        return createStyle().getTextStyle();
    }

    @Override
	public int getVerticalAlignment() {
        return createStyle().getVerticalAlignment();
    }

    @Override
	public int getVerticalText() {
        return createStyle().getVerticalText();
    }

    @Override
    public int hashCode() {
        // Hash follows the name alone, with 0 for a null name, matching equals.
        return _name == null ? 0 : _name.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof NameStyle)) {
            return false;
        }

        // Two NameStyles are equal when their names match, whatever style is currently registered
        // under them.
        return ComparatorUtils.equals(_name, ((NameStyle) obj)._name);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Returns this object itself; the name is the only persistent field, and the cached style
        // is re-read on each use.
        return this;
    }

    /**
     * Resolves the deserialized instance to the style registered under its name.
     */
    @Override
    protected Object readResolve() throws InvalidObjectException {
        //子类没有实现readResolve,无法进行序列化,抛出异常.
        if (this.getClass() != NameStyle.class) {
            throw new InvalidObjectException(
                    "subclass didn't correctly implement readResolve");
        }

        // Looks up what is registered under the deserialized name right now.
        Style s = ServerPreferenceConfig.getInstance().getStyle(_name);

        if (! (s instanceof NameStyle)) {//避免死循环
            // When nothing is registered, or a style that is not a NameStyle is, this instance
            // caches that style and registers itself under the name, replacing it in the config.
            _style = s;
            ServerPreferenceConfig.getInstance().putStyle(_name, this);
            s = this;
        }

        // Returns the NameStyle registered under the name, or else this object, so deserialized
        // references always get a NameStyle.
        return s;
    }

    /**
     * 转为json对象
     *
     * @throws JSONException
     */
    @Override
    public JSONObject toJSONObject(Repository repo, Dimension res) throws JSONException {
        // The JSON comes from the resolved style's own toJSONObject; contentStyle2class below
        // delegates in the same way.
        return getRealStyle().toJSONObject(repo, res);
    }

    @Override
    protected String contentStyle2class(Map styleNameCssMap, Object styleNameKey) {
        return getRealStyle().contentStyle2class(styleNameCssMap, styleNameKey);
    }
}
