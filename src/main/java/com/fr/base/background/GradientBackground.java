/*
 * Two-colour linear gradient, either left to right or top to bottom, drawn with a GradientPaint
 * that is rebuilt from each shape's bounds and used both for fills and outlines. With useCell the
 * gradient spans the shape's bounds. Otherwise begin and finish are absolute coordinates along the
 * gradient's axis, and cyclic decides whether the colours repeat past them. toJSONObject renders a
 * 160-pixel preview into gradientImage, which toJSONObject(Repository) then checks into the
 * repository. The cell CSS stretches a rendered tile, or for low IE versions shows it through an
 * AlphaImageLoader filter.
 */
package com.fr.base.background;

import com.fr.base.Base64;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.AssistUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

/*
 * 渐变背景。
 *
 */
public class GradientBackground extends FillingBackground {

    public static final int LEFT2RIGHT = 0; // 从左到右
    public static final int TOP2BOTTOM = 1; // 从上到下

    private int direction = LEFT2RIGHT; // 样式
    /**
     * When true, begin and finish are ignored when painting, and XML reading skips them and
     * cyclic.
     */
    private boolean useCell = true; // 起始点是否使用单元格
    private boolean cyclic = false; // 颜色周期
    /**
     * begin and finish are absolute x values for LEFT2RIGHT and absolute y values for TOP2BOTTOM;
     * they are not offsets within the shape.
     */
    private float begin = 0; // 起始偏移量
    private float finish = 0; // 终点偏移量

    private Color startColor; // 渐变的起始颜色
    private Color endColor;   // 渐变的终止颜色

    /**
     * Not serialized. It is set by toJSONObject() and read right afterwards by
     * toJSONObject(Repository).
     */
    private transient BufferedImage gradientImage;//渐变图片，在toJSONObject方法中创建

    /**
     * 构造函数
     * <p/>
     * 初始化: 从左到右, 无颜色.
     */
    public GradientBackground() {
    }

    /**
     * 构造函数
     *
     * @param from 渐变起始颜色
     * @param to   渐变终止颜色
     */
    public GradientBackground(Color from, Color to) {
        this(from, to, LEFT2RIGHT);
    }

    /**
     * 构造函数
     *
     * @param from     渐变起始颜色
     * @param to       渐变终止颜色
     * @param direction 渐变方向
     */
    public GradientBackground(Color from, Color to, int direction) {
        this.startColor = from;
        this.endColor = to;
        this.direction = direction;
    }

    /**
     * 设置渐变起始颜色
     *
     * @param fromColor 渐变起始颜色
     */
    public void setStartColor(Color fromColor) {
        this.startColor = fromColor;
    }

    /**
     * 获得渐变起始颜色
     *
     * @return 渐变起始颜色
     */
    public Color getStartColor() {
        return this.startColor;
    }

    /**
     * 设置渐变终止颜色
     *
     * @param toColor 渐变终止颜色
     */
    public void setEndColor(Color toColor) {
        this.endColor = toColor;
    }

    /**
     * 获得渐变终止颜色
     *
     * @return 渐变终止颜色
     */
    public Color getEndColor() {
        return this.endColor;
    }

    /**
     * 设置样式
     *
     * @param direction 样式
     */

    public void setDirection(int direction) {
        if (direction == LEFT2RIGHT || direction == TOP2BOTTOM) {
            this.direction = direction;
        } else {
            // Only 0 and 1 are accepted; readAdditionalAttr passes the XML value through here, so
            // any other stored value throws.
            throw new IllegalArgumentException("Illegal direction!");
        }
    }

    /**
     * 获得样式
     *
     * @return 样式
     */
    public int getDirection() {
        return this.direction;
    }

    /**
     * 是否从单元格起始点开始
     *
     * @return  是否从单元格起始点开始
     */
    public boolean isUseCell() {
        return useCell;
    }

    /**
     * 设置是否从单元格起始点开始
     *
     * @param useCell 是否从单元格起始点开始
     */
    public void setUseCell(boolean useCell) {
        this.useCell = useCell;
    }

    /**
     * 获得颜色周期
     *
     * @return cyclic    颜色周期
     */
    public boolean isCycle() {
        return this.cyclic;
    }

    /**
     * 设置颜色周期
     *
     * @param cyclic 颜色周期
     */
    public void setCycle(boolean cyclic) {
        this.cyclic = cyclic;
    }

    /**
     * 设置起始偏移量
     *
     * @param beginPlace 起始偏移量
     */
    public void setBeginPlace(float beginPlace) {
        this.begin = beginPlace;
    }

    /**
     * 获得起始偏移量
     *
     * @return 起始偏移量
     */
    public float getBeginPlace() {
        return this.begin;
    }

    /**
     * 设置终止偏移量
     *
     * @param finishPlace 终止偏移量
     */
    public void setFinishPlace(float finishPlace) {
        this.finish = finishPlace;
    }

    /**
     * 获得终止偏移量
     *
     * @return 终止偏移量
     */
    public float getFinishPlace() {
        return this.finish;
    }

    /**
     * 画
     *
     * @param g     画笔
     * @param shape 区域
     */
    public void paint(Graphics g, Shape shape) {
        // Nothing is drawn unless the shape and both colours are set.
        if (shape == null || startColor == null || endColor == null) {
            return;
        }

        Paint gp = this.createPaint(shape);
        Graphics2D g2d = (Graphics2D) g;
        Paint oldPaint = g2d.getPaint();

        g2d.setPaint(gp);
        g2d.fill(shape);
        g2d.setPaint(oldPaint);
    }

    /**
     * 画, 带渐变边线
     *
     * @param g     画笔
     * @param shape 区域
     */
    public void drawWithGradientLine(Graphics g, Shape shape) {
        if (shape == null || startColor == null || endColor == null) {
            return;
        }

        Paint gp = this.createPaint(shape);
        Graphics2D g2d = (Graphics2D) g;
        Paint oldPaint = g2d.getPaint();
        g2d.setPaint(gp);
        g2d.draw(shape);
        g2d.setPaint(oldPaint);
    }

    /**
     * 创建Paint
     *
     * @param shape 区域
     * @return Paint
     */
    private Paint createPaint(Shape shape) {
        Point2D start = null;
        Point2D end = null;
        if (this.isUseCell()) {
            // Example: bounds x=10, y=20, w=100, h=50. LEFT2RIGHT runs from (10,20) to (110,20);
            // TOP2BOTTOM runs from (10,20) to (10,70).
            start = new Point2D.Float(shape.getBounds().x,
                    shape.getBounds().y);
            if (this.direction == LEFT2RIGHT) {
                end = new Point2D.Float(shape.getBounds().x + shape.getBounds().width,
                        shape.getBounds().y);
            } else if (this.direction == TOP2BOTTOM) {
                end = new Point2D.Float(shape.getBounds().x,
                        shape.getBounds().y + shape.getBounds().height);
            }
        } else {
            // Example: LEFT2RIGHT with begin=0 and finish=50 on a shape at x=100. The whole shape
            // lies past the end point, so it is plain endColor when cyclic is false, and it sits
            // inside a repeating cycle when cyclic is true.
            if (this.direction == LEFT2RIGHT) {
                start = new Point2D.Float(begin,
                        shape.getBounds().y);
                end = new Point2D.Float(finish,
                        shape.getBounds().y);
            } else if (this.direction == TOP2BOTTOM) {
                start = new Point2D.Float(shape.getBounds().x,
                        begin);
                end = new Point2D.Float(shape.getBounds().x,
                        finish);
            }
        }

        return new GradientPaint(start, this.startColor, end, this.endColor, this.cyclic);
    }

    /**
     * 重载，判断两个对象的相等
     *
     * @param obj 被比较的对象
     * @return 相等返回true，否则返回false
     */
    public boolean equals(Object obj) {
        // begin, finish and cyclic are compared even when useCell is true.
        return obj instanceof GradientBackground
                && AssistUtils.equals(((GradientBackground) obj).begin, this.begin)
                && AssistUtils.equals(((GradientBackground) obj).finish, this.finish)
                && ((GradientBackground) obj).cyclic == this.cyclic
                && ((GradientBackground) obj).useCell == this.useCell
                && ((GradientBackground) obj).direction == this.direction
                && ComparatorUtils.equals(((GradientBackground) obj).startColor, this.startColor)
                && ComparatorUtils.equals(((GradientBackground) obj).endColor, this.endColor);
    }
    
    public JSONObject toJSONObject() throws JSONException {
    	JSONObject jo = super.toJSONObject();
    	
    	jo.put("direction", this.direction);
    	jo.put("beginColor", StableUtils.javaColorToCSSColor(this.startColor));
    	jo.put("endColor", StableUtils.javaColorToCSSColor(this.endColor));
    	jo.put("begin", this.begin);
    	jo.put("finish", this.finish);
    	jo.put("cyclic", this.cyclic);
    	jo.put("useCell", this.useCell);
    	// Renders at 160 by 160 through the inherited createBufferedImage and keeps the image for
    	// the Repository overload.
    	this.gradientImage = this.createBufferedImage(DEFAULT_SIZE, DEFAULT_SIZE);

    	jo.put("image", Base64.encode(gradientImage, "png"));
    	
    	return jo;
    }
    
    public JSONObject toJSONObject(Repository repository) throws JSONException {
    	JSONObject jo = toJSONObject();
    	// The call just above always fills gradientImage, because a 160-pixel size is never zero,
    	// so src is always added.
    	if(gradientImage != null) {
    		jo.put("src", repository.checkoutObject(gradientImage, "image"));
    	}
    	return jo;
    }

    /**
     * 获取背景类型
     *
     * @return 渐变背景
     */
    public String getBackgroundType() {
        return "GradientBackground";
    }

    /**
     * 读入xml
     *
     * @param reader xml读入流
     * @return 渐变背景
     */
    public Background readAdditionalAttr(XMLableReader reader) {
        // Missing colours default to black. The direction goes through setDirection, so an invalid
        // value throws.
        this.setStartColor(reader.getAttrAsColor("color1", Color.black));
        this.setEndColor(reader.getAttrAsColor("color2", Color.black));
        this.setDirection(reader.getAttrAsInt("direction", LEFT2RIGHT));
        this.setUseCell(reader.getAttrAsBoolean("useCell", true));
        // When useCell is true, begin, finish and cyclic keep their current values, which are 0, 0
        // and false on a new instance.
        if (!isUseCell()) {
            this.setBeginPlace(reader.getAttrAsFloat("begin", 0));
            this.setFinishPlace(reader.getAttrAsFloat("finish", 0));
            this.setCycle(reader.getAttrAsBoolean("cyclic", false));
        }
        return this;
    }

    /**
     * 将渐变背景写进xml
     *
     * @param writer Writer流
     */
    public void writeAdditionalAttr(XMLPrintWriter writer) {
        writer.attr("name", "GradientBackground");
        if (this.getStartColor() != null) {
            writer.attr("color1", this.getStartColor().getRGB());
        }

        if (this.getEndColor() != null) {
            writer.attr("color2", this.getEndColor().getRGB());
        }

        // All five values are written whatever useCell is, even though reading skips three of them
        // when useCell is true.
        writer.attr("direction", this.getDirection()).
                attr("useCell", this.isUseCell()).
                attr("begin", this.getBeginPlace()).
                attr("finish", this.getFinishPlace()).
                attr("cyclic", this.isCycle());
    }

    public JSONObject createJSONConfig(Repository repository) throws com.fr.json.JSONException {
        // 160 matches DEFAULT_SIZE; painting goes through the inherited repository-aware paint.
        BufferedImage tbgimg = paintImage(repository, 160, 160);
        
        StringBuffer back = new StringBuffer();
        back.append("url(").append(repository.checkoutObject(tbgimg, "image")).append(") ");
        back.append("repeat ");
       
        JSONObject jo = JSONObject.create();
        String url = repository.checkoutObject(tbgimg, "image");
        // For low IE versions the image is shown through the AlphaImageLoader filter, with
        // sizingMethod scale and background-image set to none. Other browsers instead stretch the
        // url background to 100% 100%.
        if (repository.getBrowser().isLowIEVersion()) {
            jo.put("type", 2);
            jo.put("url", url);
            jo.put("background", back.toString());
            jo.put("background-repeat", "no-repeat");
            jo.put("background-image", "none");
            jo.put("filter",
                    "progid:DXImageTransform.Microsoft.AlphaImageLoader(src='"
                            + url + "',sizingMethod='scale')");
        } else {
            jo.put("background", back.toString());
            jo.put("background-size", "100% 100%");
        }
        return jo;
    }
}
