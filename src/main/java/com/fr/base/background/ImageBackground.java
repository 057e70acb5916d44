/*
 * Paints a stored image as a background in one of two ways: it either fills a shape with a
 * TexturePaint built from an off-screen copy of the image, or, when the graphics class name
 * contains "PdfGraphics2D", draws the image directly inside a translated, clipped region.
 * getLayout gives the chosen layout code, and getLayout4Draw gives the code used for drawing,
 * which layoutDidChange recomputes from a width and height when the layout is 1. The same image
 * and layout are written to and read from XML, and turned into JSON and CSS background text for a
 * web client through a Repository URL. Because the image field is transient, Java serialization
 * carries the image in an ImageSerializable wrapper.
 */
package com.fr.base.background;

import com.fr.base.Base64;
import com.fr.base.BaseUtils;
import com.fr.base.GraphHelper;
import com.fr.base.ImageProvider;
import com.fr.general.Background;
import com.fr.general.ImageWithSuffix;
import com.fr.general.xml.FineImage;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.plugin.injectable.PluginModule;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.ImageLayoutDescriptionProcessor;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 背景中的图像
 */
public class ImageBackground extends AbstractBackground {
    
    /**
     * Default serialization skips this field, so writeObject and readObject carry it separately,
     * as a format string followed by an ImageSerializable.
     */
    private transient ImageWithSuffix image = null;// 不可见的image，序列化用
    private int layout = 1;
    /**
     * A value of 1 means "follow layout": getLayout4Draw then returns layout, so 1 can never act
     * as an override here.
     */
    private int layout4Draw = 1;
    private static final int PAINT_WIDTH_OFFSET = 40;
	private static final int PAINT_HEIGHT_OFFSET = 40;
	private Point cellPoint = new Point(-1, -1);
    
    /**
     * 缺省构造函数
     */
    public ImageBackground() {
        // The cast selects the ImageWithSuffix overload, because a bare null would match both the
        // Image and the ImageWithSuffix constructors; the layout ends up 0.
        this((ImageWithSuffix) null);
    }

    /**
     * 构造函数
     *
     * @param image 图像
     *
     */
    public ImageBackground(Image image) {
        // The default layout 0 replaces the field initializer, and createImageLayoutDescription
        // maps 0 to "repeat".
        this(image, 0);
    }

    /**
     * 构造函数
     *
     * @param image  图像
     * @param layout 图像布局方式
     *
     */
    public ImageBackground(Image image, int layout) {
        this.setImage(ImageWithSuffix.build(image));
        this.setLayout(layout);
    }
    
    public ImageBackground(Image image, int layout, String imageSuffix) {
        // Wrapping the image in a FineImage keeps the given suffix, which later becomes the format
        // used by XML and serialization.
        this.setImage(ImageWithSuffix.build(new FineImage(image, imageSuffix)));
        this.setLayout(layout);
    }

    /**
     * 构造函数
     *
     * @param image 图像及其后缀
     */
    public ImageBackground(ImageWithSuffix image) {
        this(image, 0);
    }

    /**
     * 构造函数
     *
     * @param image  图像及其后缀
     * @param layout 图像布局方式
     */
    public ImageBackground(ImageWithSuffix image, int layout) {
        this.image = image;
        this.layout = layout;
    }

    /**
     * 取得图像对象，如果没有返回null
     *
     * @return 图像对象
     *
     */
    public Image getImage() {
        if (image == null) {
            return null;
        }
        return image.getImage();
    }

    private ImageProvider getFineImage(){
        if(image == null){
            return null;
        }
        return image.getFineImage();
    }

    /**
     * 获取图片及其格式
     * @return 图片及其格式
     */
    public ImageWithSuffix getImageWithSuffix(){
        return image;
    }

    /**
     * 设置图像对象
     *
     * @param img 图像对象
     *
     */
    public void setImage(Image img) {
        this.image = ImageWithSuffix.build(img);
    }

    /**
     * 设置图像及其格式
     * @param image 图像及其格式
     */
    public void setImage(ImageWithSuffix image){
        this.image = image;
    }

    /**
     * 取得图像布局方式
     *
     * @return 图像布局方式
     *
     */
    public int getLayout() {
        return layout;
    }


    /**
     * 用于一些不需要对未知图片进行处理的地方,直接用图片的布局样式布局时取得的布局模式
     * @return int
     */
    public int getLayout4Draw() {
        // Example: with layout 1 and layout4Draw still 1 this returns 1; after layoutDidChange has
        // chosen 3 it returns 3.
        return layout4Draw == 1 ? layout : layout4Draw;

    }

    /**
     * 用于一些不需要对未知图片进行处理的地方,直接用图片的布局样式布局时设置的布局模式
     * @param layout int
     */
    public void setLayout4Draw(int layout) {
        this.layout4Draw = layout;

    }		

    /**
     * 设置图像布局方式
     *
     * @param l 图像布局方式
     *
     */
    public void setLayout(int l) {
        this.layout = l;
    }

	/**
	 * 用来表示画backgroud Image 到哪个cellpoint了，默认是-1,-1
	 * 
	 * @return 当前的cellpoint
	 */
	public Point getCellPoint() {
		return cellPoint;
	}

	/**
	 * 设置画backgroud Image 到哪个cellpoint
	 * 
	 * @param cellPoint 单元格位置
	 */
	public void setCellPoint(Point cellPoint) {
		this.cellPoint = cellPoint;
	}
    
    /**
     * 绘制bounds的区域
     *
     * @param g 画笔
     * @param bounds 区域
     *
     */
    public void paint(Graphics g, Shape bounds) {
        if (getImage() == null || bounds == null) {
            return;
        }
        Graphics2D g2 = (Graphics2D) g;
        //避免PDF导出无背景的情况
        Paint paint = g2.getPaint();
        // The PDF path draws the image itself instead of filling with a TexturePaint, which the
        // comment above says avoids a missing background in PDF export.
        if(isPDFExport(g2)) {
        	paintBackgroundImage(g2, bounds, StableUtils.isNotSupportARGB(g2));
        }else {
        	g2.setPaint(createPaint(bounds, StableUtils.isNotSupportARGB(g2)));
        	g2.fill(bounds);	
        }
        g2.setPaint(paint);
    }

	private boolean isPDFExport(Graphics2D g2) {
		// The PDF graphics class is detected by its name, so no compile-time reference to it is
		// needed.
		return g2.getClass().getName().contains("PdfGraphics2D");
	}

    /**
     * 线加背景画笔绘图
     * @param g 画笔
     * @param bounds 区域
     */
    public void drawWithGradientLine(Graphics g, Shape bounds) {
        if (getImage() == null || bounds == null) {
            return;
        }
        Graphics2D g2 = (Graphics2D) g;
        Paint paint = g2.getPaint();
        g2.setPaint(createPaint(bounds, StableUtils.isNotSupportARGB(g2)));
        g2.draw(bounds);
        g2.setPaint(paint);
    }

    /**
     * Only layout 1 is adapted to the target size through StableUtils; any other layout is copied
     * unchanged into layout4Draw. Call this before getLayout4Draw is used for a given size.
     */
    public void layoutDidChange(int width, int height){
    	int layout4Draw = this.layout;
    	if(this.layout == 1){
            layout4Draw = StableUtils.changeImageLayout4Draw(getImage(), getLayout(), width, height);
        }
        setLayout4Draw(layout4Draw);
    }
    
    /**
	 * 采用 paintBackgroundImage 进行绘制背景图片
	 */
	private void paintBackgroundImage(Graphics2D graphics2d, Shape bounds, boolean compatible) {
		Rectangle2D rect2d = bounds.getBounds2D();
		
        // An empty or negative region draws nothing; this also keeps the clip below from having a
        // zero size.
        if (rect2d.getWidth() <= 0 || rect2d.getHeight() <= 0) {
            return;
        }
        
        Image image = getImage();
        // Only a BufferedImage can be adjusted, and the first-pixel tweak changes the stored image
        // itself when the target is a PDF.
        if(image instanceof BufferedImage) {
        	dealWithNotDisplayProblemInARGB(graphics2d, (BufferedImage)image);
        }
        
        Shape shape = graphics2d.getClip();
        //移动到一个格子的原点处，然后让其作为一个TexturePaint的起点开始进行绘制
        graphics2d.translate(rect2d.getX(), rect2d.getY());
        // The clip is set to the region's own size after translating, so the image cannot spill
        // past the cell. The translate and the clip are both undone in reverse afterwards.
        graphics2d.setClip(0, 0, (int)rect2d.getWidth(), (int)rect2d.getHeight());
        GraphHelper.paintImage(
        		graphics2d, (int)rect2d.getWidth(), (int)rect2d.getHeight(), 
        		image, getLayout4Draw(), 2, 1, -1, -1, compatible);
        graphics2d.translate(-rect2d.getX(), -rect2d.getY());
        graphics2d.setClip(shape);
	}
    
    /**
     * 
     * @param bounds 区域
     * @param compatible 为true时使用不带透明通道的图像
     * @return 纹理画笔
     */
    private Paint createPaint(Shape bounds, boolean compatible){
    	Rectangle2D rect2d=bounds.getBounds2D();
		//如果宽度或高度为0，textpaint无法得到正确的结果
		if ((int)rect2d.getWidth()<=0){
			rect2d.setRect(
				rect2d.getX(), rect2d.getY(), 
				rect2d.getWidth()+PAINT_WIDTH_OFFSET, rect2d.getHeight()
			);
		}
		if ((int)rect2d.getHeight()<=0){
			rect2d.setRect(
				rect2d.getX(), rect2d.getY(), 
				rect2d.getWidth(), rect2d.getHeight()+PAINT_HEIGHT_OFFSET
			);
		}
        // In compatible mode the tile has no alpha channel (TYPE_INT_RGB); otherwise transparency
        // is kept (TYPE_INT_ARGB).
        BufferedImage vessel = new BufferedImage(
        		(int) rect2d.getWidth(), (int) rect2d.getHeight(), 
        		compatible ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB
        );
        Graphics2D g2d = vessel.createGraphics();
        
        // The image is painted into the tile with the same layout code that the PDF path uses, so
        // both paths lay the image out alike.
        GraphHelper.paintImage(g2d, (int) rect2d.getWidth(), (int) rect2d.getHeight(), getImage(), getLayout4Draw(), 2, 1, -1, -1, compatible);
        g2d.dispose();
        dealWithNotDisplayProblemInARGB(g2d, vessel);

        // Anchoring the texture at rect2d aligns the tile's top-left corner with the bounds, and
        // the tile repeats if the filled shape is larger.
        return new TexturePaint(vessel, rect2d);
    }
    
    /**
     * ARGB莫名其妙不显示，所以对绘制第一个小格子就是黑色或透明的图片，自己给它赋个值。
     * @param graphics2d 画笔
     * @param image      图片
     */
	private void dealWithNotDisplayProblemInARGB(Graphics2D graphics2d, BufferedImage image) {
		// This matches class names that end with "PdfGraphics2D", while isPDFExport matches names
		// that merely contain that text.
		if(!graphics2d.getClass().getName().endsWith("PdfGraphics2D")) {
			return ;
		}
		int firstPixel = image.getRGB(0, 0);
		// Example: opaque black 0xFF000000 becomes 0xFF000001 and fully transparent 0x00000000
		// becomes 0x00000001; each is a one-step change in the blue channel of the top-left pixel.
		if(0xFF000000 == firstPixel || 0x00000000 == firstPixel) {
			image.setRGB(0, 0, firstPixel+1);
		}
	}

    /**
     * Draws the image shifted by the scroll offsets with the stored layout rather than
     * layout4Draw. clip() intersects with the existing clip instead of replacing it, and the old
     * clip is put back at the end.
     */
    public void paint4Scroll(Graphics g, Shape bounds, int offSetX, int offSetY) {
        if (getImage() == null) {
            return;
        }
        Rectangle2D rect2d = bounds.getBounds2D();
        Graphics2D g2 = (Graphics2D) g;
        Shape shape = g2.getClip();
        g2.clip(bounds);
        g2.translate(rect2d.getX(), rect2d.getY());
        GraphHelper.paintImageMoved(g2, (int) rect2d.getWidth(), (int) rect2d.getHeight(), getImage(),
                getLayout(), 2, 1, -1, -1, offSetX, offSetY, false);
        g2.translate(-rect2d.getX(), -rect2d.getY());
        g2.setClip(shape);
    }

    public boolean equals(Object obj) {
        if(!(obj instanceof ImageBackground)){
            return false;
        }
        ImageBackground cmp = (ImageBackground) obj;
        // Equality uses only the layout and the image content compared by BaseUtils.imageEquals;
        // layout4Draw, cellPoint and the image format are ignored.
        return this.getLayout() == cmp.getLayout()
                && BaseUtils.imageEquals(this.getImage(), cmp.getImage());
    }

    /****************************JSON方法************************************/

    /**
     * 转成JS的json
     *
     * @return json
     * @throws com.fr.json.JSONException 转换异常
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject json = super.toJSONObject();
        json.put("layout", this.layout);
        json.put("image", Base64.encode(this.getImage(), "png"));
        // The size keys are added only when an image exists. getWidth(null) and getHeight(null)
        // return -1 if the size is not yet known.
        if (this.getImage() != null) {
            json.put("imgWidth", this.getImage().getWidth(null));
            json.put("imgHeight", this.getImage().getHeight(null));
        }
        return json;
    }

    /**
     * 转成json，并带上图片地址
     *
     * @param repository 资源库
     * @param layout 绘制区域的宽高
     * @return json
     */
    public JSONObject toJSONObject(Repository repository, Dimension layout) throws JSONException {
        // Same JSON as toJSONObject() plus a "src" URL from the repository.
        JSONObject jo = toJSONObject();
        jo.put("src", createImageURL(repository));
        return jo;
    }

    public JSONObject toJSONObject(Repository repository) throws JSONException {
        JSONObject jo = toJSONObject();
        jo.put("src", createImageURL(repository));

        return jo;
    }

    public String getBackgroundType() {
        return "ImageBackground";
    }

    public Background readAdditionalAttr(XMLableReader reader) {

        // A missing layout attribute gives 3, which createImageLayoutDescription maps to
        // "no-repeat".
        this.setLayout(reader.getAttrAsInt("layout", 3));

        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                // Each recognised child tag replaces the image, so if several appear the last one
                // wins.
                if (reader.isChildNode()) {
                    if (reader.getTagName().equals("IM")) {
                        Image img = GeneralXMLTools.readImage(reader);
                        ImageBackground.this.setImage(ImageWithSuffix.build(img));
                    } else if ("Image".equals(reader.getTagName())) {
                        // The "Image" tag is read with the deprecated reader, while "IM" uses the
                        // current one.
                        Image img = GeneralXMLTools.deprecatedReadImage(reader);
                        ImageBackground.this.setImage(ImageWithSuffix.build(img));
                     /*

                      CBB中的image可能是动态生成的fineImage或者加密的图片，先判断图片类型为fineImage的情况。
                     */
                    } else if("FineImage".equals(reader.getTagName())){
                        ImageWithSuffix image = new ImageWithSuffix();
                        // readXMLObject fills the fresh ImageWithSuffix, so its format is kept
                        // along with the image.
                        ImageBackground.this.setImage(reader.readXMLObject(image));
                    }
                }
            }
        });
        return this;
    }

    public void writeAdditionalAttr(XMLPrintWriter writer) {
        writer.attr("name", "ImageBackground");
        writer.attr("layout", this.getLayout());
        // The image writes its own XML; nothing is written when there is none, and layout4Draw is
        // never written.
        if (image != null) {
            image.writeXML(writer);
        }
    }

    /**
     * 输出json到js结构，发到客户端用.
     *
     * @return json
     * @throws com.fr.json.JSONException 转换异常
     */
    public JSONObject createJSONConfig(Repository repository) throws JSONException {
        // Uses the stored layout; the width/height overload uses the size-adjusted draw layout
        // instead.
        return createJSONConfig(repository, layout);
    }

    private JSONObject createJSONConfig(Repository repository, int layout) {

        StringBuffer background = new StringBuffer();

        String url = createImageURL(repository);

        // Builds CSS shorthand, e.g. "url(<src>) no-repeat center" for layout 1 or "url(<src>)
        // repeat" for layout 0.
        background.append("url(").append(url).append(") ");
        background.append(createImageLayoutDescription(layout));

        //拉伸、自适应单独处理
        if (layout == 4 || layout == 2) {
            return adjustBackgroundJson(repository, url, background, layout);
        } else {
            return JSONObject.create().put("background", background.toString());
        }
    }

    private String createImageURL(Repository repository) {

        //如果存在会变换img标签显示模式的处理类，则使用这个类进行处理
        BackgroundImageDisplayModeProcessor processor = StableFactory.getMarkedInstanceObjectFromClass("BackgroundImageDisplayModeProcessor", BackgroundImageDisplayModeProcessor.class);
        if (processor != null) {
            return processor.changeDisplayMode(repository, getFineImage(), "image");
        }

        return repository.checkoutObject(getFineImage(), "image");
    }

    private JSONObject adjustBackgroundJson(Repository repository, String url, StringBuffer background, int layout) throws JSONException {
        JSONObject json = JSONObject.create();
        // Old IE gets the AlphaImageLoader filter with sizingMethod 'scale' for both 2 and 4, plus
        // background-image none. Other browsers get CSS background-size: "100% 100%" for 2, and
        // "contain" centered for 4.
        if (repository.getBrowser().isLowIEVersion()) {
            json.put("type", layout);
            json.put("url", url);
            json.put("background", background.toString());
            json.put("background-repeat", "no-repeat");
            json.put("background-image", "none");
            json.put("filter", "progid:DXImageTransform.Microsoft.AlphaImageLoader(" + "src='" + url + "',sizingMethod='scale')");
        } else {
            json.put("background", background.toString());
            switch (layout) {
                case 2:
                    json.put("background-size", "100% 100%");
                    break;
                case 4:
                    json.put("background-size", "contain");
                    json.put("background-position", "center");
                    break;
            }
        }
        return json;
    }

    private static String createImageLayoutDescription(int layout) {
        //先走插件,若有自定义的布局，则取插件值
        ExtraClassManagerProvider manager = (ExtraClassManagerProvider) PluginModule.getAgent(PluginModule.ExtraCore);
        // A non-empty description from an ImageLayoutDescriptionProcessor plugin wins. Otherwise
        // the fixed table applies, and any unlisted code yields an empty string.
        if (manager != null) {
            ImageLayoutDescriptionProcessor processor = (ImageLayoutDescriptionProcessor) manager.getSingle("ImageLayoutDescriptionProcessor");
            if (processor != null) {
                String imageLayoutDescription = processor.getCustomLayoutDescription(layout);
                if (StringUtils.isNotEmpty(imageLayoutDescription)) {
                    return imageLayoutDescription;
                }
            }
        }
        switch (layout) {
            case 0:
                return "repeat";
            case 1:
                return "no-repeat center";
            case 2:
                return "no-repeat center";
            case 3:
                return "no-repeat";
            case 4:
                //等比拉伸
                return "no-repeat";
        }
        return "";
    }

    /**
     * 按给定宽高调整布局后输出json
     *
     * @param repository 资源库
     * @param width 宽度
     * @param height 高度
     * @return json
     * @throws com.fr.json.JSONException 转换异常
     */
    public JSONObject createJSONConfig(Repository repository, int width, int height) throws JSONException {
        // Order matters: layoutDidChange must update layout4Draw before it is read, and the new
        // value stays on this object afterwards.
        layoutDidChange(width, height);
        return createJSONConfig(repository, getLayout4Draw());
    }

	/****************************  序列化相关方法 ******************************/

    private void readObject(ObjectInputStream os) throws ClassNotFoundException,
            IOException {
        // The reads must mirror writeObject: default fields, then the UTF format, then the
        // ImageSerializable.
        os.defaultReadObject();
        String format = os.readUTF();
        Object object = os.readObject();
        // If the object is not an ImageSerializable, the transient image stays null.
        if(object instanceof ImageSerializable){
            setImage(ImageWithSuffix.build(((ImageSerializable)object).getImage(), format));
        }
    }

    private void writeObject(ObjectOutputStream os) throws IOException {
        os.defaultWriteObject();
        // With no image the format is "png" and a 1x1 transparent placeholder is written, so
        // reading back gives that tiny image rather than null.
        String format = image == null ? "png" : image.getFormat();
        os.writeUTF(format);
        Image writeImage = getSerializableTarget(image);
        os.writeObject(new ImageSerializable(writeImage, format));
    }
    
    private Image getSerializableTarget(ImageWithSuffix image){
    	if (image != null && image.getImage() != null) {
    		return image.getImage();
    	}
    	return new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB); 
    }
}
