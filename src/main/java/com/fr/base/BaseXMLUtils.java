/*
 * Converts report model pieces to and from XML: formats, fonts, backgrounds, cell styles with
 * borders, texture paints, parameters, rectangles and number lists. Each write method has a read
 * counterpart that expects the same tag and attribute names. Writers skip attributes that hold
 * default values, and readers fall back to those same defaults. readFullStyle is the main style
 * entry: it reads the text attributes, then the padding (rescaled for older file versions), then
 * walks the child nodes and hands them to readFormat, readFRFont, readBackground and
 * readBorderStyle. Every derive or apply call returns a value that is reassigned, so the result
 * must always be kept.
 */
package com.fr.base;

import com.fr.base.background.BackgroundErrorMarker;
import com.fr.base.background.ColorBackground;
import com.fr.general.Background;
import com.fr.general.FRFont;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.log.FineLoggerFactory;
import com.fr.plugin.injectable.PluginModule;
import com.fr.stable.ClassNameParser;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StableUtils;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLFileReader;
import com.fr.stable.xml.XMLObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class BaseXMLUtils {
	/**
	 * Number of comma-separated parts readRectangle requires; any other count leaves the rectangle
	 * at all zeros.
	 */
	private static final int FULL_RECT_NUM = 4;
	/**
	 * Marker written as the name attribute for a null background; parseClazz maps it back to a
	 * null class so readBackground returns null.
	 */
	private static final String NULL_BACKGROUND = "NullBackground";
	/**
	 * Attribute that stores the RoundingMode ordinal of a CoreDecimalFormat.
	 */
	private static final String ROUNDING_MODE_ATTR = "roundingMode";

	private BaseXMLUtils() {
	}

	/**
	 * Decodes the stream as UTF-8 before parsing. Returns null when no reader could be created,
	 * and throws when the root element has no tag name.
	 */
	public static Object readXMLFile(InputStream in, XMLFileReader xr) throws Exception {
		return readXMLFile(new InputStreamReader(in, "UTF-8"), xr);
	}

	private static Object readXMLFile(Reader in, XMLFileReader xr) throws Exception {
		XMLableReader reader = XMLableReader.createXMLableReader(in);
		if (reader != null) {
			if (reader.getTagName() == null) {
				// A root without a tag name is rejected as a broken template rather than read as
				// empty content.
				throw new Exception("Error template file.");
			}

			return xr.readFileContent(reader);
		}

		return null;
	}

	/**
	 * Flushes before closing so buffered output reaches the stream; the writer cannot be used
	 * after this call.
	 */
	public static void writeXMLFile(OutputStream out, XMLWriter write) {
		XMLPrintWriter writer = XMLPrintWriter.create(out);
		write.writeXML(writer);
		writer.flush();
		writer.close();
	}

	/**
	 * Resolves the class through parseClazz, creates it with its no-arg constructor, then lets the
	 * instance read its own attributes; the value returned by readAdditionalAttr replaces the
	 * instance. A missing or inaccessible class yields a BackgroundErrorMarker built from the
	 * reader. Any other exception is logged, and whatever bgd holds at that point is returned.
	 */
	public static Background readBackground(XMLableReader r) {
		Background bgd = null;
		Class clazz = null;
		try {
			clazz = parseClazz(r);
			// A null class comes only from the NullBackground marker, so the result is null.
			if (clazz == null) {
				return bgd;
			}
			// Classes named in the XML that do not implement Background are logged and never
			// instantiated.
			if (!Background.class.isAssignableFrom(clazz)) {
				FineLoggerFactory.getLogger().error("Not a background class: " + clazz.getName());
				return bgd;
			}
			bgd = (Background) clazz.newInstance();
			if (bgd != null) {
				bgd = bgd.readAdditionalAttr(r);
			}
		} catch (ClassNotFoundException e) {
			bgd = BackgroundErrorMarker.build(r);
		} catch (IllegalAccessException e) {
			bgd = BackgroundErrorMarker.build(r);
		} catch (Exception e) {
			FineLoggerFactory.getLogger().error(e.getMessage(), e);
		}
		return bgd;
	}

	/**
	 * First tries the name attribute through the embed parser. If that class cannot be loaded, it
	 * falls back to the class attribute through the compatible parser. A ClassNotFoundException
	 * from the fallback reaches readBackground, which turns it into an error marker.
	 */
	protected static Class<?> parseClazz(XMLableReader r) throws ClassNotFoundException {
		Class<?> clazz;
		try {
			if (NULL_BACKGROUND.equals(r.getAttrAsString("name", null))) {
				clazz = null;
			} else {
				clazz = r.getAttrAsClass("name", createEmbedParser());
			}
		} catch (ClassNotFoundException e) {
			clazz = r.getAttrAsClass("class", createCompatibleParser());
		}
		return clazz;
	}

	/**
	 * Expands short background names into the com.fr.base.background package. ImageBackground and
	 * ImageFileBackground both become ImageFileBackground, and BGBackground becomes
	 * IntervalColorBackground. Any other name, including a fully qualified one or null, is
	 * returned unchanged.
	 */
	protected static ClassNameParser createEmbedParser() {
		return new ClassNameParser() {
			/*
			 * (non-Javadoc)
			 * @see com.fr.stable.ClassNameParser#parse(java.lang.String)
			 */
			public String parse(String className) {
				String pre = "com.fr.base.background.";
				if (className != null && className.equals("ColorBackground")) {
					return pre + "ColorBackground"; // 纯色
				} else if (className != null && className.equals("GradientBackground")) {
					return pre + "GradientBackground"; // 渐变
				} else if (className != null && className.equals("TextureBackground")) {
					return pre + "TextureBackground"; // 纹理
				} else if (className != null && className.equals("PatternBackground")) {
					return pre + "PatternBackground"; // 图案
				} else if (className != null && className.equals("ImageBackground")) { // 图片
					return pre + "ImageFileBackground";
				} else if (className != null && className.equals("ImageFileBackground")) { // 图片
					return pre + "ImageFileBackground";
				} else if (className != null && className.equals("BGBackground")) { // 交叉
					return pre + "IntervalColorBackground";
				}
				return className;
			}
		};
	}

	/**
	 * Moves old package names to the current one, e.g. com.fr.report.background.ColorBackground
	 * becomes com.fr.base.background.ColorBackground.
	 */
	protected static ClassNameParser createCompatibleParser() {
		return new ClassNameParser() {
			/*
			 * (non-Javadoc)
			 * @see com.fr.stable.ClassNameParser#parse(java.lang.String)
			 */
			public String parse(String className) {
				return Utils.replaceAllString(className, "com.fr.report.background", "com.fr.base.background");
			}
		};
	}

	/**
	 * Writes a Format tag with the class attribute. A CoreDecimalFormat also gets its rounding
	 * mode ordinal and its pattern as text, a SimpleDateFormat gets only its pattern, and any
	 * other format is recorded by class alone.
	 */
	public static void writeFormat(XMLPrintWriter writer, Format format) {
		writer.startTAG("Format");
		writer.classAttr(format.getClass());
		if (format instanceof CoreDecimalFormat) {
			writer.attr(ROUNDING_MODE_ATTR, ((CoreDecimalFormat) format).getRoundingMode().ordinal());
			writer.textNode(((CoreDecimalFormat) format).toPattern());
		} else if (format instanceof SimpleDateFormat) {
			writer.textNode(((SimpleDateFormat) format).toPattern());
		}
		writer.end();
	}

	/**
	 * Picks the instance from the class attribute suffix: no class or TextFormat gives the
	 * TextFormat singleton, SimpleDateFormat is read as a SimpleDateFormatThreadSafe, and unknown
	 * classes are created reflectively only if they extend Format. The element text written by
	 * writeFormat is then applied as the pattern.
	 */
	public static Format readFormat(XMLableReader r) {
		String formatStr = null, className = null;
		Format format = null;
		CoreDecimalFormat coreFormat = null;
		if ((className = r.getAttrAsString("class", null)) == null) {
			format = TextFormat.getInstance();
		} else {
			if (className.endsWith(".TextFormat")) {
				format = TextFormat.getInstance();
			} else if (className.endsWith(".CoreDecimalFormat")) {
				format = new CoreDecimalFormat();
			} else if (className.endsWith(".SimpleDateFormat")) {
				format = new SimpleDateFormatThreadSafe();
			} else {
				try {
					Class<?> formatClass = r.getAttrAsClass();
					if (Format.class.isAssignableFrom(formatClass)) {
						format = (Format) formatClass.newInstance();
					} else {
						FineLoggerFactory.getLogger().error("Not a format class: " + formatClass.getName());
					}
				} catch (Exception e) {
					FineLoggerFactory.getLogger().error("Error in read Format", e);
				}
			}
		}
		// When the instance is a DecimalFormat, a separate CoreDecimalFormat around a fresh
		// DecimalFormat is built; it receives the same pattern and rounding mode and is returned
		// in place of the instance.
		if (format instanceof DecimalFormat) {
			coreFormat = new CoreDecimalFormat(new DecimalFormat(), "");
		}
		if (format != null) {
			// A null element value means no pattern was stored, so the format keeps its default
			// pattern.
			if ((formatStr = r.getElementValue()) != null) {
				formatStr = formatStr;
			}
			if (formatStr != null) {
				// The rounding ordinal goes through RoundingMode.valueOf(int). An absent attribute
				// falls back to HALF_EVEN (6), and a stored 4 gives HALF_UP.
				if (format instanceof CoreDecimalFormat) {
					((CoreDecimalFormat) format).applyPattern(formatStr);
					((CoreDecimalFormat) format).setRoundingMode(RoundingMode.valueOf(r.getAttrAsInt(ROUNDING_MODE_ATTR,
							RoundingMode.HALF_EVEN.ordinal())));
				} else if (format instanceof SimpleDateFormat) {
					((SimpleDateFormat) format).applyPattern(formatStr);
				}
				if (coreFormat != null) {
					coreFormat.applyPattern(formatStr);
					coreFormat.setRoundingMode(RoundingMode.valueOf(r.getAttrAsInt(ROUNDING_MODE_ATTR,
							RoundingMode.HALF_EVEN.ordinal())));
				}
			}
		}
		// The CoreDecimalFormat wrapper wins whenever one was built.
		return coreFormat == null ? format : coreFormat;
	}

	/**
	 * A null background is written with the NullBackground name so that reading restores null.
	 * Otherwise the background writes its own attributes inside the tag.
	 */
	public static void writeBackground(XMLPrintWriter writer, Background background) {
		writer.startTAG("Background");
		if (background == null) {
			writer.attr("name", NULL_BACKGROUND).end();
			return;
		}
		background.writeAdditionalAttr(writer);
		writer.end();
	}

	/**
	 * A missing name gives an empty font name, and missing style and size give 0. Each apply call
	 * returns a new font that is reassigned before the next one.
	 */
	public static FRFont readFRFont(XMLableReader r) {
		String fontName_s = "", fontName_cs = "";
		int style = 0, size = 0;
		String fontName_cs_s = null;

		if ((fontName_cs_s = r.getAttrAsString("name", null)) != null) {
			fontName_s = fontName_cs_s;
		}

		style = r.getAttrAsInt("style", 0);
		size = r.getAttrAsInt("size", 0);

        // 旧版本的数据需要把frSize换算成实际size: frSize * 8 * 72 / 96
        if(!r.getXMLVersion().isAfterREPORT_REFECT_FOR65_4_XML_VERSION()) {
            // Integer arithmetic truncates: 12 becomes 12*8*72/96 = 72, and 10 becomes 5760/96 =
            // 60.
            size = size * 8 * 72 / 96;
        }
		// Foreground defaults to black, matching writeFRFont, which omits black.
		FRFont frFont = FRFont.getInstanceFromFRSize(fontName_s, style, size).applyForeground(
				r.getAttrAsColor("foreground", Color.black));

		frFont = frFont.applyUnderline(r.getAttrAsInt("underline", 0));
		frFont = frFont.applyStrikethrough(r.getAttrAsBoolean("isStrikethrough", false));
		frFont = frFont.applyShadow(r.getAttrAsBoolean("isShadow", false));
		frFont = frFont.applySuperscript(r.getAttrAsBoolean("isSuperscript", false));
		frFont = frFont.applySubscript(r.getAttrAsBoolean("isSubscript", false));
		return frFont;
	}

	/**
	 * The size is written as getFRSize, the same unit readFRFont passes to getInstanceFromFRSize.
	 * Optional attributes appear only when they differ from the reader's defaults.
	 */
	public static void writeFRFont(XMLPrintWriter writer, FRFont frFont) {
		writer.startTAG("FRFont").attr("name", frFont.getName()).attr("style", frFont.getStyle())
				.attr("size", frFont.getFRSize());
		// Foreground is stored as an RGB int. It is omitted for null and for black, so a null
		// foreground reads back as black.
		if (frFont.getForeground() != null && !frFont.getForeground().equals(Color.black)) {
			writer.attr("foreground", frFont.getForeground().getRGB());
		}
		if (frFont.getUnderline() != 0) {
			writer.attr("underline", frFont.getUnderline());
		}
		if (frFont.isStrikethrough()) {
			writer.attr("isStrikethrough", frFont.isStrikethrough());
		}
        if (frFont.isShadow()) {
            writer.attr("isShadow", frFont.isShadow());
        }
		if (frFont.isSuperscript()) {
			writer.attr("isSuperscript", frFont.isSuperscript());
		}
		if (frFont.isSubscript()) {
			writer.attr("isSubscript", frFont.isSubscript());
		}
		writer.end();
	}

	/**
	 * Recognizes the older CellFont and ReportFont names as well as FRFont, so readFullStyle reads
	 * fonts under any of the three tags.
	 */
	public static boolean isFRFontTagName(String tagName) {
		if (tagName == null) {
			return false;
		}
		return (tagName.equals("CellFont") || tagName.equals("ReportFont")) || tagName.equals("FRFont");
	}

	/**
	 * Writes the anchor rectangle as a Rectangle2D child, followed by the image, inside one
	 * TexturePaint tag.
	 */
	public static void writeTexturePaint(XMLPrintWriter writer, TexturePaint paint) {
		writer.startTAG("TexturePaint");

		Rectangle2D r2d = paint.getAnchorRect();

		// 纹理的anchor rect
		writer.startTAG("Rectangle2D").attr("x", r2d.getX()).attr("y", r2d.getY()).attr("width", r2d.getWidth())
				.attr("height", r2d.getHeight()).end();
		// 写纹理的图片内容
		GeneralXMLTools.writeImage(writer, paint.getImage());

		writer.end();
	}

	/**
	 * A two-slot holder collects the children: slot 0 gets the anchor rectangle, slot 1 the image.
	 * IM uses the current image encoding and Image the deprecated one. A child that is absent
	 * leaves its slot null when the TexturePaint is built.
	 */
	public static TexturePaint readTexturePaint(XMLableReader reader) {
		XMLObject texturePaintObject = new XMLObject(new Object[2]) {
			public void readXML(XMLableReader reader) {
				if (reader.isChildNode()) {
					String tmpTagName = reader.getTagName();
					if (tmpTagName.equals("Rectangle2D")) {
						// Each coordinate defaults to 0 when its attribute is missing.
						double x = reader.getAttrAsDouble("x", 0);
						double y = reader.getAttrAsDouble("y", 0);
						double width = reader.getAttrAsDouble("width", 0);
						double height = reader.getAttrAsDouble("height", 0);
						((Object[]) obj)[0] = new Rectangle2D.Double(x, y, width, height);
					} else if (tmpTagName.equals("IM")) {
						((Object[]) obj)[1] = GraphHelper.createBufferedImageFromImage(GeneralXMLTools
								.readImage(reader));
					} else if ("Image".equals(reader.getTagName())) {
						((Object[]) obj)[1] = GraphHelper.createBufferedImageFromImage(GeneralXMLTools
								.deprecatedReadImage(reader));
					}
				}
			}
		};
		// readXMLObject drives the callback, and the callback acts only on child nodes, so
		// attributes of the TexturePaint tag itself are ignored.
		reader.readXMLObject(texturePaintObject);
		return new TexturePaint((BufferedImage) ((Object[]) texturePaintObject.getObject())[1],
				(Rectangle2D) ((Object[]) texturePaintObject.getObject())[0]);
	}

	/**
	 * Example: "10,20,300,40" gives x=10, y=20, width=300, height=40. Three or five parts give an
	 * empty rectangle, and a non-numeric part throws NumberFormatException. getRectangleText
	 * produces the same format.
	 */
	public static Rectangle readRectangle(String text) {
		Rectangle r = new Rectangle();
		String[] temp = StableUtils.splitString(text, ",");
		if (temp != null && temp.length == FULL_RECT_NUM) {
			r.x = Integer.parseInt(temp[0]);
			r.y = Integer.parseInt(temp[1]);
			r.width = Integer.parseInt(temp[2]);
			r.height = Integer.parseInt(temp[3]);
		}
		return r;
	}

	public static String getRectangleText(Rectangle r) {
		return r.x + "," + r.y + "," + r.width + "," + r.height;
	}

	/**
	 * Built-in Parameter and MultiFieldParameter children are read first. Plugin providers are
	 * then checked for every child, built-in tags included, and each provider whose xmlTag matches
	 * adds its own new instance. The list keeps document order.
	 */
	public static Parameter[] readParameters(XMLableReader r) {
		final List parameterlist = new ArrayList();

		r.readXMLObject(new XMLReadable() {
			/**
			 * 读取XML
			 * @param reader 读取
			 */
			public void readXML(XMLableReader reader) {
				if (reader.isChildNode()) {
					if (reader.getTagName().equals("Parameter")) {
						parameterlist.add(BaseXMLUtils.readParameter(reader));
					} else if (reader.getTagName().equals("MultiFieldParameter")) {
						parameterlist.add(BaseXMLUtils.readMultiFieldParameter(reader));
					}

					// Without a registered ExtraCore agent only the built-in tags are read.
					ExtraClassManagerProvider impl = (ExtraClassManagerProvider) PluginModule
							.getAgent(PluginModule.ExtraCore);
					if (impl != null) {
						// Each plugin provider acts as a template: newInstance yields a fresh
						// object that reads the child, so the registered one is never filled.
						ParameterProvider[] uipps = impl.getArray("Parameter").toArray(new ParameterProvider[0]);
						for (ParameterProvider uipp : uipps) {
							if (reader.getTagName().equals(uipp.xmlTag())) {
								ParameterProvider provider = (ParameterProvider) uipp.newInstance();
								reader.readXMLObject(provider);
								parameterlist.add(provider);
							}
						}
					}
				}
			}
		});
		Parameter[] ret = new Parameter[parameterlist.size()];
		return (Parameter[]) parameterlist.toArray(ret);
	}

	public static Parameter readParameter(XMLableReader reader) {
		Parameter pra = new Parameter();
		reader.readXMLObject(pra);
		return pra;
	}

	/**
	 * 读取多字段参数
	 * @param reader 读取
	 * @return 参数
	 */
	public static Parameter readMultiFieldParameter(XMLableReader reader) {
		MultiFieldParameter multiPara = new MultiFieldParameter();
		reader.readXMLObject(multiPara);
		return multiPara;
	}

	/**
	 * Both write methods delegate to StableXMLUtils, which must produce the tags readParameters
	 * expects.
	 */
	public static void writeParameters(XMLPrintWriter writer, ParameterProvider[] parameters) {
		StableXMLUtils.writeParameters(writer, parameters);
	}

	public static void writeParameter(XMLPrintWriter writer, ParameterProvider parameter) {
		StableXMLUtils.writeParameter(writer, parameter);
	}

	/**
	 * Only child tags named Parameter become stored procedure parameters; every other child is
	 * skipped.
	 */
	public static StoreProcedureParameter[] readStoreParameters(XMLableReader r) {
		final List parameterlist = new ArrayList();

		r.readXMLObject(new XMLReadable() {
			/**
			 * 读取XML
			 * @param reader 读取
			 */
			public void readXML(XMLableReader reader) {
				if (reader.isChildNode() && reader.getTagName().equals("Parameter")) {
					parameterlist.add(BaseXMLUtils.readStoreParameter(reader));

				}
			}
		});
		StoreProcedureParameter[] ret = new StoreProcedureParameter[parameterlist.size()];
		return (StoreProcedureParameter[]) parameterlist.toArray(ret);

	}

	public static StoreProcedureParameter readStoreParameter(XMLableReader reader) {
		StoreProcedureParameter storePara = new StoreProcedureParameter();
		reader.readXMLObject(storePara);
		return storePara;

	}

	/**
	 * Starts from the default style and, only when isAuthorityEdited is true, swaps in a fixed
	 * pink color background used to mark authority-edited cells.
	 */
	public static Style readAuthorityStyle(XMLableReader r) {
		Style style = Style.getInstance();

		if (r.getAttrAsBoolean("isAuthorityEdited", false)) {
			style = style.deriveBackground(ColorBackground.getInstance(new Color(255, 153, 203)));
		}

		return style;
	}

	/**
	 * A style_name attribute short-circuits everything else and returns a NameStyle, matching
	 * writeStyle, which writes only the name for a NameStyle.
	 */
	public static Style readFullStyle(XMLableReader r) {
		String name = r.getAttrAsString("style_name", null);

		if (name != null) {
			return NameStyle.getInstance(name);
		}

		Style baseStyle = Style.getInstance();
		baseStyle = readTextStyle(r, baseStyle);

		// Files not after the version flag store padding in browser points and are rescaled by
		// compatible654; newer files are read as is.
		if (!r.getXMLVersion().isAfterREPORT_REFECT_FOR65_4_XML_VERSION()) {
			baseStyle = compatible654(r, baseStyle);
		} else {
			baseStyle = readPaddingSpacing(r, baseStyle);
		}

		XMLObject styleObject = null;
		styleObject = new XMLObject(baseStyle) {
			/**
			 * @param reader 读取
			 */
			public void readXML(XMLableReader reader) {
				if (reader.isChildNode()) {
					String tmpTagName = reader.getTagName();
					if (tmpTagName.equals("Format")) {
						obj = ((Style) obj).deriveFormat(BaseXMLUtils.readFormat(reader));
					} else if (BaseXMLUtils.isFRFontTagName(tmpTagName)) {
						obj = ((Style) obj).deriveFRFont(BaseXMLUtils.readFRFont(reader));
					} else if (tmpTagName.equals("Background")) {
						obj = ((Style) obj).deriveBackground(BaseXMLUtils.readBackground(reader));
					}
					// Called for every child, but readBorderStyle acts only on a Border tag and
					// returns the style unchanged for any other tag.
					obj = BaseXMLUtils.readBorderStyle(reader, (Style) obj);
				}
			}

		};
		r.readXMLObject(styleObject);
		return (Style) styleObject.getObject();
	}

	/**
	 * Each attribute is parsed as an int and applied through its derive method. An absent
	 * attribute keeps the base value, and a non-numeric value throws NumberFormatException.
	 */
	private static Style readTextStyle(XMLableReader r, Style baseStyle) {
		String value = null;
		if ((value = r.getAttrAsString("horizontal_alignment", null)) != null) {
			baseStyle = baseStyle.deriveHorizontalAlignment(Integer.parseInt(value));
		}
		if ((value = r.getAttrAsString("vertical_alignment", null)) != null) {
			baseStyle = baseStyle.deriveVerticalAlignment(Integer.parseInt(value));
		}
		if ((value = r.getAttrAsString("textStyle", null)) != null) {
			baseStyle = baseStyle.deriveTextStyle(Integer.parseInt(value));
		}
		if ((value = r.getAttrAsString("isVerticalText", null)) != null) {
			baseStyle = baseStyle.deriveVerticalText(Integer.parseInt(value));
		}
		if ((value = r.getAttrAsString("textDirection", null)) != null) {
			baseStyle = baseStyle.deriveTextDirection(Integer.parseInt(value));
		}
		if ((value = r.getAttrAsString("rotation", null)) != null) {
			baseStyle = baseStyle.deriveRotation(Integer.parseInt(value));
		}
		if ((value = r.getAttrAsString("imageLayout", null)) != null) {
			baseStyle = baseStyle.deriveImageLayout(Integer.parseInt(value));
		}

		return baseStyle;
	}

	private static Style readPaddingSpacing(XMLableReader r, Style baseStyle) {
		String value = null;
		if ((value = r.getAttrAsString("paddingLeft", null)) != null) {
			baseStyle = baseStyle.derivePaddingLeft(Integer.parseInt(value));
		}
		if ((value = r.getAttrAsString("paddingRight", null)) != null) {
			baseStyle = baseStyle.derivePaddingRight(Integer.parseInt(value));
		}
		if ((value = r.getAttrAsString("spacingBefore", null)) != null) {
			baseStyle = baseStyle.deriveSpacingBefore(Integer.parseInt(value));
		}
		if ((value = r.getAttrAsString("spacingAfter", null)) != null) {
			baseStyle = baseStyle.deriveSpacingAfter(Integer.parseInt(value));
		}
		if ((value = r.getAttrAsString("lineSpacing", null)) != null) {
			baseStyle = baseStyle.deriveLineSpacing(Integer.parseInt(value));
		}
		return baseStyle;
	}

	/**
	 * The current attribute name is tried first; the legacy leftIndent or rightIndent is used only
	 * when it is absent, because the short-circuiting or leaves value holding whichever one
	 * matched. Each value is scaled and rounded: 10 becomes 7.5 and then 8, and 2 becomes 1.5 and
	 * then 2.
	 */
	private static Style compatible654(XMLableReader r, Style baseStyle) {
		String value = null;
		// java中1英寸等于72点, 浏览器中1英寸等于96点, 所以旧数据要乘以0.75
		float ratio = 0.75f;
		if ((value = r.getAttrAsString("paddingLeft", null)) != null
				|| (value = r.getAttrAsString("leftIndent", null)) != null) {
			baseStyle = baseStyle.derivePaddingLeft(Math.round(Integer.parseInt(value) * ratio));
		}
		if ((value = r.getAttrAsString("paddingRight", null)) != null
				|| (value = r.getAttrAsString("rightIndent", null)) != null) {
			baseStyle = baseStyle.derivePaddingRight(Math.round(Integer.parseInt(value) * ratio));
		}
		if ((value = r.getAttrAsString("spacingBefore", null)) != null) {
			baseStyle = baseStyle.deriveSpacingBefore(Math.round(Integer.parseInt(value) * ratio));
		}
		if ((value = r.getAttrAsString("spacingAfter", null)) != null) {
			baseStyle = baseStyle.deriveSpacingAfter(Math.round(Integer.parseInt(value) * ratio));
		}
		if ((value = r.getAttrAsString("lineSpacing", null)) != null) {
			baseStyle = baseStyle.deriveLineSpacing(Math.round(Integer.parseInt(value) * ratio));
		}
		return baseStyle;
	}

	/**
	 * Each Top, Left, Bottom or Right child starts from line style 0 and black, then applies
	 * whatever attributes it has. A side with no child keeps the style it already had; the writer
	 * omits a side only when both values are defaults.
	 */
	public static Style readBorderStyle(XMLableReader r, Style style) {
		if (r.isChildNode() && r.getTagName().equals("Border")) {
			XMLObject styleObject = new XMLObject(style) {
				/**
				 * @param reader 读取
				 */
				public void readXML(XMLableReader reader) {
					if (reader.isChildNode()) {
						String tmpTagName = reader.getTagName();

						int style = 0;
						Color color = Color.black;

						if (tmpTagName.equals("Top")) {
							style = BaseXMLUtils.readLineStyle(reader, style);
							color = BaseXMLUtils.readColor(reader, color);
							obj = ((Style) obj).deriveBorderTop(style, color);
						} else if (tmpTagName.equals("Left")) {
							style = BaseXMLUtils.readLineStyle(reader, style);
							color = BaseXMLUtils.readColor(reader, color);
							obj = ((Style) obj).deriveBorderLeft(style, color);
						} else if (tmpTagName.equals("Bottom")) {
							style = BaseXMLUtils.readLineStyle(reader, style);
							color = BaseXMLUtils.readColor(reader, color);
							obj = ((Style) obj).deriveBorderBottom(style, color);
						} else if (tmpTagName.equals("Right")) {
							style = BaseXMLUtils.readLineStyle(reader, style);
							color = BaseXMLUtils.readColor(reader, color);
							obj = ((Style) obj).deriveBorderRight(style, color);
						}
					}
				}

			};

			r.readXMLObject(styleObject);

			return (Style) styleObject.getObject();
		}

		return style;
	}

	// 读取color属性, 没有设置颜色时返回传入的默认颜色
	private static Color readColor(XMLableReader r, Color color) {
		String value = null;
		if ((value = r.getAttrAsString("color", null)) != null) {
			// The color is built with hasalpha set, so the alpha bits of the RGB int written by
			// writeDirectionLine survive.
			color = new Color(Integer.parseInt(value), true);
		}

		return color;
	}

	/**
	 * Returns the passed default when the style attribute is absent.
	 */
	private static int readLineStyle(XMLableReader r, int style) {
		String value = null;
		if ((value = r.getAttrAsString("style", null)) != null) {
			style = Integer.parseInt(value);
		}

		return style;
	}

	public static void writeStyle(XMLPrintWriter writer, Style style) {
		BaseXMLUtils.writeStyle(writer, style, false);
	}

	// hasExpanedNameStyle为true时, NameStyle写出其对应的实际样式而不只是样式名
	public static void writeStyle(XMLPrintWriter writer, Style style, boolean hasExpanedNameStyle) {
		if (style instanceof NameStyle) {
			if (!hasExpanedNameStyle) {
				writer.startTAG("Style").attr("style_name", ((NameStyle) style).getName()).end();
				return;
			}
			style = ((NameStyle) style).getRealStyle();
		}
		writer.startTAG("Style");
		writeTextStyle(writer, style);
		// An image layout of 3 is treated as the default and skipped.
		if (style.getImageLayout() != 3) {
			writer.attr("imageLayout", style.getImageLayout());
		}
		writePaddingAndSpacing(writer, style);
		if (style.getFormat() != null) {
			writeFormat(writer, style.getFormat());
		}
		if (style.getFRFont() != null) {
			writeFRFont(writer, style.getFRFont());
		}
		// The background is always written, with null written as the NullBackground marker, so a
		// null background survives a round trip.
		writeBackground(writer, style.getBackground());
		writeBorderStyle(writer, style);

		writer.end();
	}

	private static void writeTextStyle(XMLPrintWriter writer, Style style) {
		// An alignment of -1 means there is nothing to write.
		if (BaseUtils.getAlignment4Horizontal(style) != -1) {
			writer.attr("horizontal_alignment", BaseUtils.getAlignment4Horizontal(style));
		}
		if (style.getVerticalAlignment() != 0) {
			writer.attr("vertical_alignment", style.getVerticalAlignment());
		}
		if (style.getTextStyle() != 0) {
			writer.attr("textStyle", style.getTextStyle());
		}
		if (style.getVerticalText() != 0) {
			// textDirection is written only together with a non-zero vertical text value, so the
			// reader sees it only in that case.
			writer.attr("isVerticalText", style.getVerticalText()).attr("textDirection", style.getTextDirection());
		}
		if (style.getRotation() != 0) {
			writer.attr("rotation", style.getRotation());
		}
	}

	private static void writePaddingAndSpacing(XMLPrintWriter writer, Style style) {
		// The padding default is 2 and the spacing defaults are 0. Values are written in the
		// current unit, so newer files skip the 0.75 rescaling.
		if (style.getPaddingLeft() != 2) {
			writer.attr("paddingLeft", style.getPaddingLeft());
		}
		if (style.getPaddingRight() != 2) {
			writer.attr("paddingRight", style.getPaddingRight());
		}
		if (style.getSpacingBefore() != 0) {
			writer.attr("spacingBefore", style.getSpacingBefore());
		}
		if (style.getSpacingAfter() != 0) {
			writer.attr("spacingAfter", style.getSpacingAfter());
		}
		if (style.getLineSpacing() != 0) {
			writer.attr("lineSpacing", style.getLineSpacing());
		}
	}

	/**
	 * The color check compares references, so only the Color.BLACK constant itself is skipped;
	 * another Color instance with the same value is still written as its RGB.
	 */
	private static void writeDirectionLine(int style, Color color, String name, XMLPrintWriter writer) {
		// style是与线型或线条粗细相关的
		// color是边框线的颜色
		boolean tmpStyle = (style != 0);
		// 黑色是默认的边框颜色, 不需要写出
		boolean tmpColor = (color != Color.BLACK);
		if (tmpStyle || tmpColor) {
			writer.startTAG(name);
			if (tmpStyle) {
				writer.attr("style", style);
			}
			if (tmpColor) {
				writer.attr("color", color.getRGB());
			}
			writer.end();
		}
	}

	/**
	 * Sides are written in the order top, bottom, left, right; readBorderStyle dispatches on the
	 * tag name, so the order does not matter when reading.
	 */
	public static void writeBorderStyle(XMLPrintWriter writer, Style style) {
		writer.startTAG("Border");
		writeDirectionLine(style.getBorderTop(), style.getBorderTopColor(), "Top", writer);
		writeDirectionLine(style.getBorderBottom(), style.getBorderBottomColor(), "Bottom", writer);
		writeDirectionLine(style.getBorderLeft(), style.getBorderLeftColor(), "Left", writer);
		writeDirectionLine(style.getBorderRight(), style.getBorderRightColor(), "Right", writer);
		writer.end();
	}

	/**
	 * Writes into the tag the caller has opened. The attribute goes out before the text node, and
	 * values are comma-joined, e.g. 5, 7, 9 gives "5,7,9".
	 */
	public static void writeDynamicNumberList(XMLPrintWriter writer, DynamicNumberList dnl) {
		writer.attr("defaultValue", dnl.getDefaultValue());
		StringBuffer sb = new StringBuffer();
		int size = dnl.size();
		for (int i = 0; i < size; i++) {
			if (i != 0) {
				sb.append(',');
			}
			sb.append(dnl.get(i));
		}
		writer.textNode(sb.toString());
	}

	/**
	 * The default value is 10 when the attribute is missing. Each entry is parsed as a double and
	 * truncated, so "12.7" becomes 12. Empty entries are skipped, so that index keeps whatever the
	 * list holds.
	 */
	public static DynamicNumberList readDynamicNumberList(XMLableReader r) {
		String value = null;
		DynamicNumberList dnl = null;
		dnl = new DynamicNumberList(r.getAttrAsInt("defaultValue", 10));
		if (dnl != null && (value = r.getElementValue()) != null) {
			String[] valueArray = StableUtils.splitString(value, ',');
			for (int i = 0; i < valueArray.length; i++) {
				if (valueArray[i] != null && valueArray[i].length() > 0) {
					dnl.set(i, (int) Double.parseDouble(valueArray[i]));
				}
			}
		}
		return dnl;
	}
}
