/*
 * Base class for backgrounds whose look comes from the subclass's two-argument paint(Graphics,
 * Shape). The Repository-aware paint forwards to it, and every image made here is painted into an
 * offscreen ARGB BufferedImage of the requested size whose drawing shape starts at 0,0. These
 * images are then either Base64-encoded into JSON or checked into the Repository, which returns a
 * reference used as a CSS url. XML reading and writing go through the readAdditionalAttr and
 * writeAdditionalAttr hooks, which subclasses override to carry their own state.
 */
package com.fr.base.background;

import com.fr.base.Base64;
import com.fr.general.Background;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.bridge.ObjectHolder;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.Browser;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

public abstract class AbstractBackground implements Background, XMLable {
	/**
	 * Edge length in pixels of the square tile built by createJSONConfig(Repository);
	 * GradientBackground also uses it for its JSON preview image.
	 */
	public static final int DEFAULT_SIZE = 160;
	private static final long serialVersionUID = 383043117498931335L;
	
	/**
	 * 画背景
	 * @param g 画笔
	 * @param shape 图形
	 * @param repository 存放背景图
	 */
	@Override
	public void paint(Graphics g, Repository repository, Shape shape) {
		// The repository is ignored by default. paintImage and createJSONConfig(Repository, int,
		// int) call this three-argument form, so overriding it changes what they render.
		paint(g, shape);
	}

	@Override
	public void layoutDidChange(int componentWidth, int componentHeight) {
	}

    /**
     * 修正hashCode，默认原样返回
     * @param hashCode 所有的hashCode
     * @return 改变后的
     */
	@Override
	public int fixHashCode(int hashCode) {
		return hashCode;
	}
    
    /**
     * 克隆对象
     *
     * @return 克隆后的对象
     * @throws java.lang.CloneNotSupportedException
     *          克隆不支持
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

	/**
	 * 创建Background的json
	 * @return 返回json
	 * @throws JSONException JSONException
	 */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        
        // Subclasses call this first and then add their own keys to the returned object.
        jo.put("backgroundType", this.getBackgroundType());
        
        return jo;
    }

    /**
     *
     * @param repository 仓库库
     * @return json
     * @throws JSONException json异常
     */
    @Override
	public JSONObject toJSONObject(Repository repository) throws JSONException {
		return toJSONObject();
	}

    /**
     *
     * @param repository 仓库库
     * @param size 图片宽高
     * @return json
     * @throws JSONException json异常
     */
    public JSONObject toJSONObject(Repository repository, Dimension size) throws JSONException {
    	JSONObject jo = this.toJSONObject();

    	// A zero width or height makes createBufferedImage return null, and then neither image key
    	// is written. ColorBackground's override also returns null, so its JSON never carries an
    	// image.
    	BufferedImage bi = this.createBufferedImage(size.width, size.height);
    	if (bi != null) {
    		// The same image is stored twice: inline as Base64 PNG data under image, and as a
    		// repository reference under src.
    		jo.put("image",  Base64.encode(bi, "png"));
    		jo.put("src", repository.checkoutObject(bi, "image"));
    	}

    	return jo;
    }
    
    protected BufferedImage createBufferedImage(int width, int height) {
    	// A BufferedImage cannot be built with a zero side, so null stands for "no image" here.
    	if (width == 0 || height == 0){
    		return null;	
    	}
    	BufferedImage tmp = CoreGraphHelper.createBufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    	Graphics2D g = tmp.createGraphics();
    	// The shape covers the whole image, so the background fills it edge to edge; the
    	// repository-free paint is used.
    	this.paint(g, new Rectangle2D.Double(0, 0, width, height));
    	tmp.flush();
    	// Disposing the Graphics frees its resources; the image stays valid and is returned.
    	g.dispose();
    	
    	return tmp;
    }
    
	/**
	 * 读取背景
	 * @param reader Reader流
	 * @return 背景
	 */
	@Override
	public Background readAdditionalAttr(XMLableReader reader) {
		// Subclasses may return a different instance than this, for example ColorBackground
		// returns its shared instance for the colour.
		return this;
	}

	/**
	 * 将自己写成xml
	 * @param writer Writer流
	 */
	@Override
	public void writeAdditionalAttr(XMLPrintWriter writer) {
		// Only the concrete class is recorded; subclasses with state override this to add their
		// attributes.
		writer.classAttr(this.getClass());
	}
	
	/**
	 * 导出时使用的背景，默认返回自身
	 * @param holderContainer 对象容器
	 * @return 导出用的Background
	 */
	@Override
	public Background traverseForExport(ObjectHolder holderContainer) {
		return this;
	}
	
	/**
	 * 导出前预处理背景，默认不处理
	 * @param g 画笔
	 * @param repository  存放背景图
	 * @param paperSize 纸张位置
	 * @param pageHeight 页高
	 * @param currentPage 当前页
	 */
	@Override
	public void preDealBackground(Graphics g, Repository repository, Point paperSize, int pageHeight,
			int currentPage) {

	}

	/**
	 * 创建json配置
	 * @param repository 存放图片
	 * @return json配置
	 * @throws JSONException
	 */
	public JSONObject createJSONConfig(Repository repository) throws JSONException {
		// Example: a 160 by 160 tile is checked into the repository, giving a value like url(ref)
		// repeat, so the tile repeats across the area.
		BufferedImage tbgimg = paintImage(repository, DEFAULT_SIZE, DEFAULT_SIZE);
		StringBuffer back = new StringBuffer();
		back.append("url(").append(repository.checkoutObject(tbgimg, "image")).append(") ");
		back.append("repeat ");
		//单元格样式
		return JSONObject.create().put("background", back.toString());
	}
	
	/**
	 * 画背景图
	 * @param repository
	 * @param cellWidth
	 * @param cellHeight
	 * @return
	 */
	public BufferedImage paintImage(Repository repository, int cellWidth, int cellHeight) {
		// Sizes go straight to image creation with no zero check, so callers pass positive width
		// and height.
		BufferedImage tmp = CoreGraphHelper.createBufferedImage(cellWidth, cellHeight,
				BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = tmp.createGraphics();
		paint(g, repository, new Rectangle2D.Double(0, 0, cellWidth, cellHeight));
		tmp.flush();
		g.dispose();
		return tmp;
	}

	/**
	 * 读当前实例
	 * @param reader Reader流
	 */
	@Override
	public void readXML(XMLableReader reader) {
		readAdditionalAttr(reader);
	}
	
	/**
	 * 将自己写入XML流
	 * @param writer Writer流
	 */
	@Override
	public void writeXML(XMLPrintWriter writer) {
		writeAdditionalAttr(writer);
	}
	/**
	 * Returns an empty object when either side is zero. Otherwise it paints a cell-sized image
	 * with the repository-aware paint and lets writeImageBackground fill in the CSS keys.
	 */
	public JSONObject createJSONConfig(Repository repository, int cellWidth, int cellHeight) throws JSONException {
		//单元格样式
		JSONObject jo = new JSONObject();
		if (cellWidth == 0 || cellHeight == 0){
			return jo;
		}
		BufferedImage tmp = CoreGraphHelper.createBufferedImage(cellWidth, cellHeight, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = tmp.createGraphics();
		this.paint(g, repository, new Rectangle2D.Double(0, 0, cellWidth, cellHeight));
		tmp.flush();
		g.dispose();
		
		writeImageBackground(jo, tmp, repository);
		return jo;
	}
	
	

	/**
	 * 写入图片背景
	 * @param jo JSONObject
	 * @param textImage image
	 * @param repository Repository
	 */
	private static void writeImageBackground(JSONObject jo, Image textImage, Repository repository) {
		String url;
		//有注册的处理器时由其处理背景图片
		BackgroundImageDisplayModeProcessor bidmp = StableFactory.getMarkedInstanceObjectFromClass(BackgroundImageDisplayModeProcessor.XML_TAG, BackgroundImageDisplayModeProcessor.class);
		if (bidmp != null) {
			url = bidmp.changeDisplayMode(repository, textImage, "image");
		} else {
			url = repository.checkoutObject(textImage, "image");
		}

		// The cast needs the repository's browser to be a Browser.
		Browser browser = (Browser)repository.getBrowser();
        // Mobile devices get the bare URL under background. Other devices get CSS background-image
        // with no-repeat, and low-IE quirks mode also gets an AlphaImageLoader filter that scales
        // the same URL.
        if (repository.getDevice().isMobile()) {
            jo.put("background", url);
        } else {
            jo.put("background-image", "url(" + url + ")");
            jo.put("background-repeat", "no-repeat");
            //低版本IE用滤镜加载图片
            if (browser.isLowIEVersionQuicksModel()) {
                jo.put("filter", "progid:DXImageTransform.Microsoft.AlphaImageLoader(src='" + url + "',sizingMethod='scale')");
            }
        }
	}
}
