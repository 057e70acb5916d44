/*
 * Fills or outlines shapes with a Java2D TexturePaint and carries that paint through XML, JSON
 * config and Java serialization. A set of static texture paints is loaded once from classpath
 * GIFs, each tiled at a 58 by 42 anchor. An instance holds one paint, which paint and
 * drawWithGradientLine apply before restoring the caller's previous paint. XML goes through a
 * TexturePaint child element. Java serialization hands the paint to an inner holder that stores
 * the encoded image and the anchor rectangle, because the paint field itself is transient.
 */
package com.fr.base.background;

import com.fr.base.BaseUtils;
import com.fr.base.BaseXMLUtils;
import com.fr.base.GraphHelper;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class TextureBackground extends FillingBackground {
	private static final long serialVersionUID = 1994011909459388705L;

	/**
	 * Transient because writeObject writes it separately through TexturePaintSerializble; while it
	 * is null, paint and drawWithGradientLine do nothing and getImage returns null.
	 */
	private transient TexturePaint texturePaint = null;

	/**
	 * Anchor rectangle shared by every built-in texture: each image is scaled to 58 by 42 and
	 * repeated from the origin, so the tiles line up across shapes wherever each shape starts.
	 */
	private static final Rectangle2D EMBEDDED_IMAGE_RECT = new Rectangle2D.Double(0,
			0,
			58,
			42);

	// 图片宽度
	private static final int IMAGE_WIDTH = 174;
	// 图片高度
	private static final int IMAGE_HEIGHT = 126;
	/**
	 * Built once when the class loads, with its GIF read from the classpath through
	 * createBufferedImage; every constant below follows the same pattern and shares
	 * EMBEDDED_IMAGE_RECT.
	 */
	public static final TexturePaint NEWSPRINT_TEXTURE_PAINT = new TexturePaint(createBufferedImage("/com/fr/base/background/images/Newsprint.gif"),
			EMBEDDED_IMAGE_RECT);
	public static final TexturePaint RECYCLED_PAPER_TEXTURE_PAINT = new TexturePaint(createBufferedImage("/com/fr/base/background/images/RecycledPaper.gif"),
			EMBEDDED_IMAGE_RECT);
	public static final TexturePaint PARCHMENT_TEXTURE_PAINT = new TexturePaint(createBufferedImage("/com/fr/base/background/images/Parchment.gif"),
			EMBEDDED_IMAGE_RECT);
	public static final TexturePaint STATIONERY_TEXTURE_PAINT = new TexturePaint(createBufferedImage("/com/fr/base/background/images/Stationery.gif"),
			EMBEDDED_IMAGE_RECT);
	public static final TexturePaint GREEN_MARBLE_TEXTURE_PAINT = new TexturePaint(createBufferedImage("/com/fr/base/background/images/GreenMarble.gif"),
			EMBEDDED_IMAGE_RECT);
	public static final TexturePaint WHITE_MARBLE_TEXTURE_PAINT = new TexturePaint(createBufferedImage("/com/fr/base/background/images/WhiteMarble.gif"),
			EMBEDDED_IMAGE_RECT);
	public static final TexturePaint BROWN_MARBLE_TEXTURE_PAINT = new TexturePaint(createBufferedImage("/com/fr/base/background/images/BrownMarble.gif"),
			EMBEDDED_IMAGE_RECT);
	public static final TexturePaint GRANITE_TEXTURE_PAINT = new TexturePaint(createBufferedImage("/com/fr/base/background/images/Granite.gif"),
			EMBEDDED_IMAGE_RECT);
	public static final TexturePaint BLUE_TISSUE_PAPER_TEXTURE_PAINT = new TexturePaint(createBufferedImage("/com/fr/base/background/images/BlueTissuePaper.gif"),
			EMBEDDED_IMAGE_RECT);
	public static final TexturePaint PINK_TISSUE_PAPER_TEXTURE_PAINT = new TexturePaint(createBufferedImage("/com/fr/base/background/images/PinkTissuePaper.gif"),
			EMBEDDED_IMAGE_RECT);
	public static final TexturePaint PURPLE_MESH_TEXTURE_PAINT = new TexturePaint(createBufferedImage("/com/fr/base/background/images/PurpleMesh.gif"),
			EMBEDDED_IMAGE_RECT);
	public static final TexturePaint BOUQUET_TEXTURE_PAINT = new TexturePaint(createBufferedImage("/com/fr/base/background/images/Bouquet.gif"),
			EMBEDDED_IMAGE_RECT);
	public static final TexturePaint PAPYRUS_TEXTURE_PAINT = new TexturePaint(createBufferedImage("/com/fr/base/background/images/Papyrus.gif"),
			EMBEDDED_IMAGE_RECT);
	public static final TexturePaint CANVAS_TEXTURE_PAINT = new TexturePaint(createBufferedImage("/com/fr/base/background/images/Canvas.gif"),
			EMBEDDED_IMAGE_RECT);
	public static final TexturePaint DENIM_TEXTURE_PAINT = new TexturePaint(createBufferedImage("/com/fr/base/background/images/Denim.gif"),
			EMBEDDED_IMAGE_RECT);
	public static final TexturePaint WOVEN_MAT_TEXTURE_PAINT = new TexturePaint(createBufferedImage("/com/fr/base/background/images/WovenMat.gif"),
			EMBEDDED_IMAGE_RECT);
	public static final TexturePaint WATER_DROPLETS_TEXTURE_PAINT = new TexturePaint(createBufferedImage("/com/fr/base/background/images/WaterDroplets.gif"),
			EMBEDDED_IMAGE_RECT);
	public static final TexturePaint PAPER_BAG_TEXTURE_PAINT = new TexturePaint(createBufferedImage("/com/fr/base/background/images/PaperBag.gif"),
			EMBEDDED_IMAGE_RECT);
	public static final TexturePaint FISH_FOSSIL_TEXTURE_PAINT = new TexturePaint(createBufferedImage("/com/fr/base/background/images/FishFossil.gif"),
			EMBEDDED_IMAGE_RECT);
	public static final TexturePaint SAND_TEXTURE_PAINT = new TexturePaint(createBufferedImage("/com/fr/base/background/images/Sand.gif"),
			EMBEDDED_IMAGE_RECT);
	public static final TexturePaint CORK_TEXTURE_PAINT = new TexturePaint(createBufferedImage("/com/fr/base/background/images/Cork.gif"),
			EMBEDDED_IMAGE_RECT);
	public static final TexturePaint WALNUT_TEXTURE_PAINT = new TexturePaint(createBufferedImage("/com/fr/base/background/images/Walnut.gif"),
			EMBEDDED_IMAGE_RECT);
	public static final TexturePaint OAK_TEXTURE_PAINT = new TexturePaint(createBufferedImage("/com/fr/base/background/images/Oak.gif"),
			EMBEDDED_IMAGE_RECT);
	public static final TexturePaint MEDIUM_WOOD_TEXTURE_PAINT = new TexturePaint(createBufferedImage("/com/fr/base/background/images/MediumWood.gif"),
			EMBEDDED_IMAGE_RECT);

	public TextureBackground() {
		// Delegates with a null paint, giving a background that draws nothing until
		// setTexturePaint is called.
		this(null);
	}

	public TextureBackground(TexturePaint texturePaint) {
		setTexturePaint(texturePaint);
	}

	/**
	 * 用纹理填充Shape对象
	 * @param g Graphics对象
	 * @param rect 要填充的Shape
	 */
	public void paint(Graphics g, Shape rect) {
		// Does nothing when no paint is set or the shape is null; g must be a Graphics2D, or the
		// cast throws ClassCastException.
		if ((getTexturePaint() != null) && (rect != null)) {
			Graphics2D g2d = (Graphics2D) g;
			// The caller's paint is saved here and put back after filling, so the texture does not
			// carry over into later drawing on the same Graphics.
			Paint oldPaint = g2d.getPaint();
			g2d.setPaint(getTexturePaint());
			g2d.fill(rect);
			g2d.setPaint(oldPaint);
		}
	}

	/**
	 * 用纹理画出Shape对象的轮廓
	 * @param g Graphics对象
	 * @param shape 要画轮廓的Shape
	 */
	public void drawWithGradientLine(Graphics g, Shape shape) {
		// Same guard and paint save-and-restore as paint, but it strokes the outline with the
		// Graphics2D's current stroke instead of filling the shape.
		if ((getTexturePaint() != null) && (shape != null)) {
			Graphics2D g2d = (Graphics2D) g;
			Paint oldPaint = g2d.getPaint();
			g2d.setPaint(getTexturePaint());
			g2d.draw(shape);
			g2d.setPaint(oldPaint);
		}
	}

	public TexturePaint getTexturePaint() {
		return texturePaint;
	}

	public void setTexturePaint(TexturePaint tp) {
		texturePaint = tp;
	}

	public boolean equals(Object object) { 
		// Equal only to another TextureBackground whose paint compares equal to this one under
		// ComparatorUtils.
		return (object instanceof TextureBackground)
				&& ComparatorUtils.equals(((TextureBackground) object).texturePaint,
						texturePaint);
	}

	/**
	 * 输出JSONObject。
	 *
	 * @return JSONObject 返回该对象对应的JSONObject。
	 *
	 * @exception JSONException JSON构造异常。
	 *
	 */
	public JSONObject toJSONObject() throws JSONException {
		// Adds nothing to the parent's JSON.
		return super.toJSONObject();
	}

	/**
	 * 返回当前背景对应的图片
	 * @return 图片
	 */
	public Image getImage() {
		// Returns the paint's tile image, or null when no paint is set.
		if (texturePaint != null) {
			return texturePaint.getImage();
		}
		return null;
	}

	public String getBackgroundType() {
		return "TextureBackground";
	}

	/**
	 * 读取背景.
	 * 
	 * @param reader XML读取流
	 */
	public Background readAdditionalAttr(XMLableReader reader) {
		// Only child elements named TexturePaint are read, and each one replaces the current
		// paint; with no such child the existing paint is kept, and this is returned to the
		// caller.
		reader.readXMLObject(new XMLReadable() {
			public void readXML(XMLableReader reader) {
				if (reader.isChildNode()) {
					if (reader.getTagName().equals("TexturePaint")) {
						setTexturePaint(BaseXMLUtils.readTexturePaint(reader));
					}
				}
			}
		});
		return this;
	}

	/**
	 * 写背景.
	 * 
	 * @param writer XML写出流
	 */
	public void writeAdditionalAttr(XMLPrintWriter writer) { 
		// The name attribute is always written, while the TexturePaint element is written only
		// when a paint is set, which matches what readAdditionalAttr accepts.
		writer.attr("name", "TextureBackground");
		if (getTexturePaint() != null) {
			BaseXMLUtils.writeTexturePaint(writer, getTexturePaint());
		}
	}

	/**
	 * 创建BufferedImage
	 * @param url 图片路径
	 */
	private static BufferedImage createBufferedImage(String url) {
		// Reads the image at the given classpath path and copies it into a BufferedImage, the
		// image type that TexturePaint takes.
		return GraphHelper.createBufferedImageFromImage(BaseUtils.readImage(url));
	}

	public JSONObject createJSONConfig(Repository repository) throws JSONException {
		// 174 by 126 is three tiles across and three down at the 58 by 42 anchor, so the requested
		// image holds a three by three grid of the texture.
		BufferedImage image = paintImage(repository, IMAGE_WIDTH, IMAGE_HEIGHT);

		StringBuffer buffer = new StringBuffer();
		// Builds a CSS-style background value: if checkoutObject returns REF, the string is
		// "url(REF) repeat " with a trailing space, stored under the background key.
		buffer.append("url(")
				.append(repository.checkoutObject(image, "image"))
				.append(")")
				.append(" ")
				.append("repeat")
				.append(" ");

		return JSONObject.create().put("background", buffer.toString());
	}

	private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
		// Default fields are read first and then the extra object that writeObject appended, in
		// the same order; a null or any other type leaves the transient paint null.
		in.defaultReadObject();
		Object o = in.readObject();
		if (o instanceof TexturePaintSerializble) {
			this.setTexturePaint(((TexturePaintSerializble)o).getTexturePaint());
		}
	}

	private void writeObject(java.io.ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		// Null is written as is, so readObject finds no holder and the paint stays null.
		out.writeObject(texturePaint == null ? null : new TexturePaintSerializble(texturePaint));
	}

	/**
	 * TexturePaint 不能直接序列化, 改为保存图片编码和锚点矩形
	 */
	private class TexturePaintSerializble implements Serializable{
		/**
		 * Rebuilt by readObject from the fields below instead of being serialized.
		 */
		private transient TexturePaint texturePaint;
		/**
		 * Image bytes from GeneralXMLTools.imageEncode, decoded again when the object is read.
		 */
		private byte[] imageEncode;
		/**
		 * Anchor rectangle components, which together with the image are enough to rebuild the
		 * paint.
		 */
		private double x, y, width, height;
		/**
		 * tp must be non-null; writeObject creates a holder only when a paint is set.
		 */
		TexturePaintSerializble(TexturePaint tp) {
			this.texturePaint = tp;
			BufferedImage image = tp.getImage();
			Rectangle2D rect2D = tp.getAnchorRect();
			this.imageEncode = GeneralXMLTools.imageEncode(image);
			this.x = rect2D.getX();
			this.y = rect2D.getY();
			this.width = rect2D.getWidth();
			this.height = rect2D.getHeight();
		}

		TexturePaint getTexturePaint() {
			return this.texturePaint;
		}

		private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
			in.defaultReadObject();
			// Runs after defaultReadObject has restored imageEncode and the coordinates; the
			// decoded image is cast to BufferedImage and paired with an anchor rectangle built
			// from the saved x, y, width and height.
			BufferedImage image = (BufferedImage) GeneralXMLTools.imageDecode(this.imageEncode);
			Rectangle2D rect2D = new Rectangle2D.Double(this.x, this.y, this.width, this.height);
			this.texturePaint = new TexturePaint(image, rect2D);
		}

		private void writeObject(java.io.ObjectOutputStream out) throws IOException {
			// Writes only the non-transient fields: the image bytes and the four coordinates.
			out.defaultWriteObject();
		}
	}

}
