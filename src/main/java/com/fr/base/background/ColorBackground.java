/*
 * Solid-colour background that fills a shape, or draws its outline, with one colour and restores
 * the previous Paint afterwards. Non-null colours are shared through a static cache, so
 * getInstance and XML reading give one instance per colour. A null colour paints nothing and is
 * never cached. Web output uses colour strings rather than images: createBufferedImage returns
 * null, and both createJSONConfig forms emit CSS colours.
 */
package com.fr.base.background;

import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

/**
 * 纯色背景，相同颜色的实例会被缓存共享。
 *
 */
public class ColorBackground extends AbstractBackground {
    private static final long serialVersionUID = -6930147321476711514L;
    /**
     * Raw map from Color to ColorBackground. Colours that are equal by Color.equals, meaning the
     * same ARGB, share one entry. Entries are only ever added.
     */
    private static Map initializeCBG = new HashMap();

    private Color color = null; // 单元格背景色

    public static ColorBackground getInstance() {
        return getInstance(null);
    }

    /**
     * 返回颜色背景, 非空颜色返回缓存的单例
     * @param color 颜色
     * @return 颜色背景
     */
    public static ColorBackground getInstance(Color color) {
        if (color == null) {
            // Null-colour instances are not cached, but they still compare equal to each other
            // through equals.
            return new ColorBackground(null);
        }

        // On the first request for a colour, a new instance is created and stored; later requests
        // return that same instance.
        if (initializeCBG.get(color) != null) {
            return (ColorBackground) initializeCBG.get(color);
        } else {
            ColorBackground cbg = new ColorBackground(color);
            initializeCBG.put(color, cbg);
            return cbg;
        }
    }

    /**
     * 构造函数
     */
    public ColorBackground() {
    }

    /**
     * 构造函数
     * @param color 颜色
     */
    private ColorBackground(Color color) {
        this.color = color;
    }


    public Color getColor() {
        return color;
    }

    /**
     * 画
     * @param g 画笔
     * @param shape 图形
     */
    public void paint(Graphics g, Shape shape) {
        Color color = getColor();
        if (color == null) {
            return;
        }

        Graphics2D g2d = (Graphics2D) g;
        // The previous paint is restored so the caller's Graphics state is left as it was.
        Paint oldPaint = g2d.getPaint();
        g2d.setPaint(color);
        g2d.fill(shape);
        g2d.setPaint(oldPaint);
    }
    
    public JSONObject toJSONObject(Repository repository, Dimension size) throws JSONException {
    	JSONObject jo = super.toJSONObject(repository, size);
    	
    	// Replaces the alpha-aware color value that toJSONObject() put under the same key with the
    	// CSS form.
    	jo.put("color", StableUtils.javaColorToCSSColor(this.color));
    	
    	return jo;
    }
    
    protected BufferedImage createBufferedImage(int width, int height) {
    	// Returning null keeps the inherited toJSONObject(Repository, Dimension) from adding image
    	// or src keys.
    	return null;
    }

    /**
     * 画渐变线
     * @param g Graphics
     * @param shape 图形
     */
    public void drawWithGradientLine(Graphics g, Shape shape) {
        Color color = getColor();
        if (color == null) {
            return;
        }

        Graphics2D g2d = (Graphics2D) g;
        Paint oldPaint = g2d.getPaint();
        g2d.setPaint(color);
        g2d.draw(shape);
        g2d.setPaint(oldPaint);
    }

    /**
     * 重载，判断两个对象的相等
     * @param obj 被比较的对象
     * @return 相等返回true，否则返回false
     */
    @Override
    public boolean equals(Object obj) {
        // Equality depends only on the colour, so a cached instance equals one made with the
        // public constructor and the same colour.
        return obj instanceof ColorBackground
                && ComparatorUtils.equals(((ColorBackground) obj).color, this.color);
    }

    /**
     * 重载,返回类的属性经过计算后hash值
     * @return 类的属性经过计算后的hashCode
     */
    @Override
    public int hashCode() {
        // Null maps to 0, which matches equals treating two null colours as equal.
        return (color == null ? 0 : color.hashCode());
    }

    /**
     * 重载,input跟类的实例的属性一起计算后的hashcode
     * @param input 传入的参数
     * @return 两个对象一起计算后的hashcode
     */
    @SuppressWarnings("SuspiciousMethodCalls")
    public int fixHashCode(int input) {
        // Example: an input of 6 and a hashCode of 3 give 6 XOR 3 = 5.
        return input ^ hashCode();
    }

    /**
     * 克隆对象
     *
     * @return 克隆后的对象
     * @throws CloneNotSupportedException
     *          克隆不支持
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return (ColorBackground)super.clone();
    }

	/**
	 * 将Background转化成json
	 * @return json
     */
	@Override
	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = super.toJSONObject();

		if(color != null) {
			jo.put("color", StableUtils.javaColor2JSColorWithAlpha(color));
		}

		return jo;
	}

    /**
     * 获取背景类型
     * @return  背景名
     */
    public String getBackgroundType() {
        return "ColorBackground";
    }

    /**
     * 获取额外属性
     * @param reader xml读入流
     * @return  颜色背景
     */
    public Background readAdditionalAttr(XMLableReader reader) {
        // With no color attribute this returns a new null-colour instance; otherwise it returns
        // the cached instance for the colour read. The return value replaces this rather than
        // changing it.
        return reader.getAttrAsString("color", null) == null ?
                ColorBackground.getInstance(null) : ColorBackground.getInstance(reader.getAttrAsColor("color", Color.black));
    }

    /**
     * 将颜色字段写成xml格式
     * @param writer Writer流
     */
    public void writeAdditionalAttr(XMLPrintWriter writer) {
        writer.attr("name", "ColorBackground");
        if (this.getColor() != null) {
            // getRGB packs alpha into the stored int, so translucency survives a write and read.
            writer.attr("color", this.getColor().getRGB());
        }
    }
    
    public JSONObject createJSONConfig(Repository repository) throws JSONException {
        Color color = getColor();
        if (color == null) {
            // A null colour gives no CSS at all.
            return JSONObject.EMPTY;
        }
        String back = StableUtils.javaColorToCSSColor(color);
        return JSONObject.create().put("background", back);
    }
    
    public JSONObject createJSONConfig(Repository repository, int cellWidth, int cellHeight) throws JSONException {
    	JSONObject jo = new JSONObject();
    	
		// Cell size and repository are not used; the colour alone gives background-color.
		jo.put("background-color", StableUtils.javaColorToCSSColor(this.getColor()));
    	
    	return jo;
    }
}
