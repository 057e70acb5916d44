/*
 * Static helpers that move XMLable objects, images, byte arrays and tokenized objects into and out
 * of XML through XMLPrintWriter and XMLableReader. Reading an XMLable takes the class name from
 * the element's "class" attribute, passes it through makeCompatibleBecauseOfTransferPackage to
 * remap package names, instantiates it and lets it read itself. Images are written as an "IM"
 * element whose text is the encoded image bytes, and are read back through readByteArray and
 * imageDecode. Generic objects go through the shared Object_Tokenizer and
 * Object_XML_Writer_Finder. The deprecated image routines use a raw four-bytes-per-pixel layout
 * checked against width and height.
 */
package com.fr.general.xml;

import com.fr.base.BaseObjectTokenizer;
import com.fr.base.ImageProvider;
import com.fr.general.BaseObjectXMLWriterFinder;
import com.fr.general.ComparatorUtils;
import com.fr.general.IOUtils;
import com.fr.locale.InterProviderFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.plugin.injectable.PluginModule;
import com.fr.stable.ClassNameParser;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.TransferPackageProvider;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.xml.ObjectTokenizer;
import com.fr.stable.xml.ObjectXMLWriter;
import com.fr.stable.xml.ObjectXMLWriterFinder;
import com.fr.stable.xml.XMLEncodeUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.third.javax.xml.stream.XMLStreamException;
import com.fr.xml.XMLErrorMarkerException;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Set;

/**
 * @Description: 常用的XML读取工具，读取对象、类、相关图片等等
 */

@SuppressWarnings("rawtypes")
public class GeneralXMLTools {

    /**
     * Public and not final, so reassigning it changes how every readObject call tokenizes values.
     */
    public static ObjectTokenizer Object_Tokenizer = new BaseObjectTokenizer();
    /**
     * Shared by every writeObject call; reassigning it changes which writer is chosen for each
     * object.
     */
    public static ObjectXMLWriterFinder Object_XML_Writer_Finder = new BaseObjectXMLWriterFinder();
	public static final String DEFAULT_IMAGE_FORMAT = "png";
    private static final int ZERO = 0xff;
    private static final int FOUR = 4;
    private static final int EIGHT = 8;
    private static final int SIXTEEN = 16;
    private static final int TWENTYFOUR = 24;
    private static final int RED = 0xff0000;
    private static final int GREEN = 0xff00;
    private static final int BLUE = 0xff;
    private static final int ALPHA = 0xff000000;


    /**
     * 将一个XMLable对象封装为一个字符串
     *
     * @param xmlable   XMLable对象
     * @return  字符串
     */
    public static String writeXMLableAsString(XMLWriter xmlable) {
        StringWriter sw = new StringWriter();
        XMLPrintWriter xmlPW = XMLPrintWriter.create(sw, false);
        // The class attribute on the "R" root is what readStringAsXMLable(String) later uses to
        // pick the class; a null argument yields an empty "R" element.
        xmlPW.startTAG("R");

        if (xmlable != null) {
            xmlPW.classAttr(xmlable.getClass());
            xmlable.writeXML(xmlPW);
        }
        xmlPW.end();
        xmlPW.flush();
        xmlPW.close();
        return sw.getBuffer().toString();
    }

    /**
     * 指定一个XMLable对象来读取字符串
     *
     * @param xmlString 字符串
     * @param newXMLable    指定XMLable对象
     * @return  该XMLable对象
     */
    public static XMLReadable readStringAsXMLable(String xmlString, XMLReadable newXMLable) {

        // A parse error is logged, and the caller gets back the same object, possibly only partly
        // filled.
        try {
            XMLableReader reader = XMLableReader.createXMLableReader(xmlString);
            reader.readXMLObject(newXMLable);
        } catch (XMLStreamException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return newXMLable;
    }

    /**
     * 一个字符串分析XMLable
     *
     * @param xmlString  XMLString
     * @return  XMLable
     */
    public static XMLReadable readStringAsXMLable(String xmlString) {
		// Null or empty input returns null without logging.
		if(StringUtils.isEmpty(xmlString)){
			return null;
		}
        XMLable newXMLable = null;
        try {
            XMLableReader reader = XMLableReader.createXMLableReader(xmlString);
            // A root without a non-blank class attribute gives null without an error.
            if (StringUtils.isNotBlank(reader.getAttrAsString("class",""))) {
                Class xmlClass = reader.getAttrAsClass(new ClassNameParser() {
                    @Override
                    public String parse(String className) {
                        return makeCompatibleBecauseOfTransferPackage(className);
                    }
                });
                // The class needs an accessible no-argument constructor. Because newXMLable is
                // assigned before readXMLObject, a failure while reading returns the partly read
                // object rather than null.
                newXMLable = (XMLable) xmlClass.asSubclass(XMLable.class).newInstance();

                reader.readXMLObject(newXMLable);
            }
        } catch (Exception localXMLStreamException) {
            FineLoggerFactory.getLogger().error(localXMLStreamException.getMessage(), localXMLStreamException);
        }
        return newXMLable;
    }

    /**
     * 向一个打印写入器写入一个XMLable对象
     *
     * @param xmlPW 打印写入器
     * @param xmlable   一个XMLable对象
     * @param tagName   标签名
     */
    public static void writeXMLable(XMLPrintWriter xmlPW, XMLable xmlable, String tagName) {
        // A null object writes nothing, not even the tag.
        if (xmlable == null) {
            return;
        }
        xmlPW.startTAG(tagName).classAttr(xmlable.getClass());
        xmlable.writeXML(xmlPW);
        xmlPW.end();
    }

    /**
     * 读一个XMLable
     *
     * @param reader 读取器
     * @return  一个XMLable对象
     */
    public static XMLable readXMLable(XMLableReader reader) {
        XMLable xmlable = null;

        // Without a class attribute the element is skipped and null is returned.
        if (reader.getAttrAsString("class", null) != null) {
            try {
                Class xmlClass = reader.getAttrAsClass(new ClassNameParser() {
                    @Override
                    public String parse(String className) {
                        return makeCompatibleBecauseOfTransferPackage(className);
                    }
                });
                xmlable = (XMLable) xmlClass.asSubclass(XMLable.class).newInstance();

                reader.readXMLObject(xmlable);
            } catch (XMLErrorMarkerException xee){
                throw xee;
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
        return xmlable;
    }

    /**
     * Maps a stored class name to the one to load; the first matching rule wins. For example,
     * "com.fr.chart.plot.Bar" becomes "com.fr.chart.chartattr.Bar".
     * "com.fr.chart.condition.AttrColor" hits the Attr rule before the general condition rule and
     * becomes "com.fr.chart.base.AttrColor".
     */
    private static String makeCompatibleBecauseOfTransferPackage(String className) {
        if (className == null){
            return className;
        }

        if (className.endsWith(".CustomAttr")){
            return "com.fr.chart.chartglyph.CustomAttr";
        } else if (className.endsWith(".ConditionAttr")){
            return "com.fr.chart.chartglyph.ConditionAttr";
        } else if (className.startsWith("com.fr.chart.plot")) {
            return className.replaceAll("com.fr.chart.plot", "com.fr.chart.chartattr");
        } else if (className.startsWith("com.fr.chart.condition.Attr")) {
            return className.replaceAll("com.fr.chart.condition", "com.fr.chart.base");
        } else if (className.startsWith("com.fr.chart.condition")) {
            return className.replaceAll("com.fr.chart.condition", "com.fr.chart.chartglyph");
        } else if (className.startsWith("com.fr.privilege.filter") && !ComparatorUtils.equals(className,"com.fr.privilege.filter.AuthorityControlFilter")) {
			return className.replaceAll("com.fr.privilege.filter", "com.fr.fs.privilege.auth");
		} else {
            // Plugin providers are consulted only when no built-in rule matched; the first
            // accepting provider in the set's iteration order decides. With no manager or no
            // providers the name is returned unchanged.
            ExtraClassManagerProvider pluginManager = (ExtraClassManagerProvider) PluginModule.getAgent(PluginModule.ExtraCore);
            if (pluginManager != null) {
                Set<TransferPackageProvider> transferProviderSet = pluginManager.getArray("TransferPackageProvider");
                if (transferProviderSet != null) {
                    for (TransferPackageProvider transferPackageProvider : transferProviderSet) {
                        if (transferPackageProvider.accept(className)) {
                            return transferPackageProvider.transfer(className);
                        }
                    }
                }
            }
        }

        return className;
    }

    /**
     * 获得元素值
     *
     * @param reader 根据读元素值
     * @return  元素值
     */
    public static String elementValue(XMLableReader reader) {
        // A missing value becomes the empty string, so callers never get null.
        String elementValue = reader.getElementValue();
        if (elementValue == null) {
            elementValue = StringUtils.EMPTY;
        }
		//先把换行符去掉
	    elementValue = elementValue.replaceAll("\\n", StringUtils.EMPTY);
	    return elementValue;
    }


    /**
     * 读取一个图片
     *
     * @param reader 读取器
     * @return  一个图片
     */
    public static Image readImage(XMLableReader reader) {
        byte[] data = readByteArray(reader);
        return readImageFromData(data);
    }

    /**
     * 编码一个图片
     *
     * @param image 图片
     * @return  编码的内容
     */
    public static byte[] imageEncode(Image image) {
		String format = DEFAULT_IMAGE_FORMAT;// 默认PNG
		return imageEncode(image, format);
     }

	/**
	 * The format string goes straight to IOUtils.writeImage; the returned array holds whatever
	 * bytes it wrote.
	 */
	public static byte[] imageEncode(Image image, String format) {
		ByteArrayOutputStream boas = new ByteArrayOutputStream();
	    IOUtils.writeImage(image, format, boas);
	    try {
	        boas.flush();
	        boas.close();
	    } catch (IOException localIOException) {
	        FineLoggerFactory.getLogger().error(localIOException.getMessage(), localIOException);
	    }
	    return boas.toByteArray();
	}

    /**
     * 解码一个图片
     *
     * @param data  数据
     * @return  图片
     */
    public static Image imageDecode(byte[] data){
        // An IOException is logged and gives null; runtime exceptions, such as one from null data,
        // propagate here but are caught by readImageFromData.
        try {
            return IOUtils.readImage(new ByteArrayInputStream(data));
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * 读取一个弃用的图片
     *
     * @param reader 读取器
     * @return  图片
     */
    public static Image deprecatedReadImage(XMLableReader reader) {
        // Missing width or height default to 0, which only passes the length check when the data
        // is empty.
        int width = reader.getAttrAsInt("width", 0);
        int height = reader.getAttrAsInt("height", 0);
        byte[] data = readByteArray(reader);
        try {
            return deprecatedDecodeImage(width, height, data);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return null;
    }


    /**
     * Waits until the image is loaded so its width and height are known, then writes four bytes
     * per pixel in R, G, B, A order. For example, pixel 0x80FF0010 gives bytes FF 00 10 80. The
     * alpha shift is signed, but write keeps only the low 8 bits, so the byte is still 0x80.
     */
    private static byte[] deprecatedEncodeImage(Image img) {

        CoreGraphHelper.waitForImage(img);
        int width = img.getWidth(null);
        int height = img.getHeight(null);
        int[] pixels = grabImagePixelsArray(img, width, height);
        ByteArrayOutputStream boas = new ByteArrayOutputStream();
        for (int value : pixels) {
            int r = (value & RED) >> SIXTEEN;
            int g = (value & GREEN) >> EIGHT;
            int b = value & BLUE;
            int a = (value & ALPHA) >> TWENTYFOUR;
            boas.write((byte) r);// 写入r
            boas.write((byte) g);// 写入g
            boas.write((byte) b);// 写入b
            boas.write((byte) a);// 写入a
        }
        return boas.toByteArray();
    }

    public static Image deprecatedDecodeImage(int width, int height, byte[] data)
            throws Exception {
        // The data must hold exactly four bytes per pixel; for example, width 2 and height 3 need
        // 24 bytes, and anything else throws with the localized message and both sizes.
        if (width * height * 4 != data.length) {
            throw new Exception(
					StableUtils.join(new String[]{InterProviderFactory.getProvider().getLocText("Fine-Core_EX_Image_Stored_Is_Broken"), ":", String.valueOf(width), "*",
                            String.valueOf(height), "*4=",
                            String.valueOf(width * height * 4), "!=",
                            String.valueOf(data.length)}));
        }
		int[] pixels = new int[width * height];
        int j = 0;
        int k = 0;
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                // Masking with 0xff turns each signed byte into 0–255 before the bytes are
                // repacked as ARGB. For example, FF 00 10 80 becomes 0x80FF0010, the layout
                // MemoryImageSource's default RGB color model expects.
                int r = data[(j++)] & ZERO;
                int g = data[(j++)] & ZERO;
                int b = data[(j++)] & ZERO;
                int a = data[(j++)] & ZERO;
				pixels[(k++)] = (a << TWENTYFOUR | r << SIXTEEN | g << EIGHT | b);
            }
        }
        Image img = Toolkit.getDefaultToolkit().createImage(
                new MemoryImageSource(width, height, pixels, 0, width));
        return img;
    }

    private static int[] grabImagePixelsArray(Image image, int width, int height) {
        int[] pixels2 = new int[width * height];
        // Scan size width fills the array row-major; after an interruption the array is returned
        // as it stands.
        PixelGrabber pg = new PixelGrabber(image, 0, 0, width, height, pixels2, 0,
                width);
        try {
            pg.grabPixels();
        } catch (InterruptedException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return pixels2;
    }

    /**
     * 读取一个字节的数组
     *
     * @param reader 读取器
     * @return  字节的数组
     */
    public static byte[] readByteArray(XMLableReader reader) {
        String str = reader.getElementValue();
        // Counterpart of writeByteArray: it reads the element's text back into the bytes that
        // method encoded.
        return XMLEncodeUtils.decodeStringAsBytes(str);
    }

    /**
     * 写入一个图片
     *
     * @param xmlWriter 打印写入器
     * @param image 图片
     */
    public static void writeImage(XMLPrintWriter xmlWriter, Image image) {
        writeImage(xmlWriter, image, DEFAULT_IMAGE_FORMAT);
    }

	public static void writeImage(XMLPrintWriter xmlWriter, Image image, String format) {
        // A null image writes no "IM" element at all.
        if (image == null) {
            return;
        }
        // readImage and readFRImage expect the reader to be on this element, whose text holds the
        // encoded bytes.
        xmlWriter.startTAG("IM");
	    byte[] data = imageEncode(image, format);
        writeByteArray(xmlWriter, data);
        xmlWriter.end();
    }

    /**
     * 写入一个字节数组
     *
     * @param xmlWriter 打印写入器
     * @param bs    字节数组
     */
    public static void writeByteArray(XMLPrintWriter xmlWriter, byte[] bs) {
        xmlWriter.textNode(XMLEncodeUtils.encodeBytesAsString(bs));
    }

    /**
     * 读取一个对象
     *
     * @param reader 读取器
     * @return  对象
     */
    public static Object readObject(XMLableReader reader) {
        return readObject(reader, false);
    }

    public static Object readObject(XMLableReader reader, boolean needReturnNull) {
        String objectType = "String";
        // Without a "t" attribute the value is tokenized as type "String".
        String type = reader.getAttrAsString("t", null);

        if (type != null) {
            objectType = type;
        }

        return Object_Tokenizer.tokenizerObject(reader, needReturnNull, objectType, null);
    }

    /**
     * 写入一个对象
     *
     * @param xmlWriter 打印写入器
     * @param o 一个对象
     * @param tagName   标签名
     */
    public static void writeObject(XMLPrintWriter xmlWriter, Object o, String tagName) {
        if (o == null) {
            return;
        }

        // The finder picks a writer for the object's runtime type; "t" and "class" are written
        // only when non-blank, and readObject treats a missing "t" as "String".
        ObjectXMLWriter writer = Object_XML_Writer_Finder.as(o);
        String type = writer.type();
        String className = writer.className();
        xmlWriter.startTAG(tagName);
        if (StringUtils.isNotBlank(type)) {
            xmlWriter.attr("t", type);
        }
        if (StringUtils.isNotBlank(className)) {
            xmlWriter.attr("class", className);
        }
        writer.writeXML(xmlWriter);
        xmlWriter.end();
    }

    //使用XMLPrintWriter来写入object，标签名为O
    public static void writeObject(XMLPrintWriter xmlWriter, Object o) {
        // "O" is the tag name used when none is given.
        writeObject(xmlWriter, o, "O");
    }

    /**
     * 读取图片的数据
     * @param data 图片属性
     * @return  Image
     */
    public static Image readImageFromData(byte[] data) {
        // Catches every exception from decoding, including runtime ones, so callers such as
        // FineImage.getImage get null instead of an exception.
        try {
            return imageDecode(data);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * 读取一个图片
     *
     * @param reader 读取器
     * @return  ImageProvider
     */
    public static ImageProvider readFRImage(XMLableReader reader) {
        // Only the raw bytes are kept; FineImage decodes them when getImage is first called.
        byte[] data = readByteArray(reader);
        return new FineImage(data);
    }
}
