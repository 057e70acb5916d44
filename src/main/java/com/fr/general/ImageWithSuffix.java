package com.fr.general;

import com.fr.base.ImageProvider;
import com.fr.base.background.ImageSerializable;
import com.fr.general.xml.FineImage;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.ImageCapabilities;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * This class maintenance a image and a image suffix name
 */
public class ImageWithSuffix extends BufferedImage implements XMLable, Serializable {
    /**
     * Element name written by writeXML and matched by readXML to pick up the format attribute.
     */
    public static final String XML_TAG = "FineImage";

    public static final String XML_TAG_FORMAT_IMAGE = "fm";

    /**
     * Transient because writeObject and readObject carry the pixels as an ImageSerializable
     * instead of default serialization.
     */
    private transient ImageProvider frImage;

    private String format;

    /**
     * This (Image image) convert to (FineImage frImage)
     *
     * @param image a image
     */
    public ImageWithSuffix(Image image, String format) {
        // The image is wrapped in a FineImage, so every Image method of this class reads from that
        // wrapper rather than from the BufferedImage superclass raster.
        this(new FineImage(image), format);
    }

    /**
     * This (Image image) convert to (FineImage frImage), suffix is "png"
     *
     * @param image a image
     */
    public ImageWithSuffix(Image image) {
        this(image, "png");
    }

    /**
     * Create an instance of ImageSuffix.
     * This (Image image) convert to (FineImage frImage)
     *
     * @param image a image
     * @return An instance of ImageSuffix
     */
    public static ImageWithSuffix build(Image image) {
        return build(image, "png");
    }

    /**
     * 通过一个ImageProvider 生成一个 ImageWithSuffix
     *
     * @param image 被包装为ImageWithSuffix里面的image的image
     * @return ImageWithSuffix
     */
    public static ImageWithSuffix build(ImageProvider image) {
        return build(image, "png");
    }

    /**
     * 通过一个Image 生成一个 ImageWithSuffix
     *
     * @param format 生成的image的后缀名
     * @param image  被包装为ImageWithSuffix里面的image
     * @return ImageWithSuffix
     */
    public static ImageWithSuffix build(Image image, String format) {
        if (image == null) {
            return null;
        }
        // An existing ImageWithSuffix is returned unchanged, so the format argument is ignored for
        // it.
        if (image instanceof ImageWithSuffix) {
            return (ImageWithSuffix) image;
        }
        return new ImageWithSuffix(image, format);
    }

    /**
     * 通过一个Image 生成一个 ImageWithSuffix
     *
     * @param format 生成的image的后缀名
     * @param image  被包装为ImageWithSuffix里面的image
     * @return ImageWithSuffix
     */
    public static ImageWithSuffix build(ImageProvider image, String format) {
        if (image == null) {
            return null;
        }
        Image tempImage = image.getImage();
        // Unwraps a nested ImageWithSuffix so the new instance holds the inner image, not another
        // wrapper; the format argument replaces the inner one.
        if (tempImage instanceof ImageWithSuffix) {
            return new ImageWithSuffix(((ImageWithSuffix) tempImage).getImage(), format);
        } else {
            return new ImageWithSuffix(image, format);
        }
    }

    /**
     * Create an instance of ImageSuffix with a 1x1 image.
     * This (Image image) convert to (FineImage frImage)
     *
     * @param format image suffix
     */
    public ImageWithSuffix(String format) {
        // A 1x1 transparent image acts as the placeholder when no image is given.
        this(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB), format);
    }

    /**
     * Create an instance of ImageSuffix.
     * This (Image image) convert to (FineImage frImage)
     * default value is "png";
     */
    public ImageWithSuffix() {
        this("png");
    }

    /**
     * This (ImageProvider image) convert to (FineImage frImage)
     *
     * @param image  a image
     * @param format format
     */
    private ImageWithSuffix(ImageProvider image, String format) {
        // The superclass raster only gets the size; pixels live in frImage, and getWidth and the
        // other overrides below delegate there. It throws if image or its image is null.
        super(image.getImage().getWidth(null), image.getImage().getHeight(null), BufferedImage.TYPE_4BYTE_ABGR);
        // Keeps the provider's image id so the copy still refers to the same resource.
        this.frImage = new FineImage(CoreGraphHelper.toBufferedImage(image.getImage()), image.getImageId());
        this.format = format;
    }


    /**
     * The Image-level overrides below delegate to the held image, so the BufferedImage superclass
     * raster is never drawn or read through them.
     */
    @Override
    public int getWidth(ImageObserver observer) {
        return getImage().getWidth(observer);
    }

    @Override
    public int getHeight(ImageObserver observer) {
        return getImage().getHeight(observer);
    }

    @Override
    public ImageProducer getSource() {
        return this.getImage().getSource();
    }

    @Override
    public Graphics getGraphics() {
        // Drawing goes to the held image, not the superclass raster.
        return getImage().getGraphics();
    }

    @Override
    public Object getProperty(String name, ImageObserver observer) {
        return getImage().getProperty(name, observer);
    }

    @Override
    public Image getScaledInstance(int width, int height, int hints) {
        return getImage().getScaledInstance(width, height, hints);
    }

    @Override
    public ImageCapabilities getCapabilities(GraphicsConfiguration gc) {
        return getImage().getCapabilities(gc);
    }

    @Override
    public float getAccelerationPriority() {
        return getImage().getAccelerationPriority();
    }

    /**
     * Get a image that this class maintenance
     *
     * @return A image
     */
    public Image getImage() {
        return frImage.getImage();
    }

    /**
     * Get a FineImage that this class maintenance
     *
     * @return A FineImage
     */
    public ImageProvider getFineImage() {
        return frImage;
    }

    /**
     * Create an instance of FineImage to set the ImageSuffix member variable frImage
     *
     * @param frImage a image provider
     */
    private void setFineImage(ImageProvider frImage) {
        this.frImage = frImage;
    }


    /**
     * Get a image suffix that this class maintenance
     *
     * @return A image suffix
     */
    public String getFormat() {
        return format;
    }

    /**
     * Create an instance of format to set the ImageSuffix member variable format
     *
     * @param format format
     */
    private void setFormat(String format) {
        this.format = format;
    }


    /**
     * If reader XML has a tag 'IM', the value set to ImageSuffix's FRImage
     * if reader XML has a FineImage tag, it has a attr 'fm', we will read it's name
     * for suffix name otherwise we will set it 'png'.
     *
     * @param reader XMLableRead
     */
    public void readXML(XMLableReader reader) {
        // Called once per element; the format attribute comes from the FineImage element and the
        // pixels from a child "IM" element, in either order.
        String tagName = reader.getTagName();

        if (XML_TAG.equals(tagName)) {
            // A missing "fm" attribute falls back to "png".
            this.setFormat(reader.getAttrAsString(XML_TAG_FORMAT_IMAGE, "png"));
        }

        if (reader.isChildNode()) {
            if ("IM".equals(tagName)) {
                this.setFineImage(GeneralXMLTools.readFRImage(reader));
            }
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG)
                .attr(XML_TAG_FORMAT_IMAGE, format);

        // The image is written with the same format that was written as the attribute, so reading
        // it back restores both.
        GeneralXMLTools.writeImage(writer, getImage(),format);

        writer.end();

    }

    /**
     * Does not copy; returns this instance.
     *
     * @return this object
     * @throws CloneNotSupportedException
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Returns the same instance, so a "clone" shares its image and format with the original.
        return this;
    }

    /**
     * The order must match writeObject: default fields first, then the ImageSerializable.
     */
    private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
        in.defaultReadObject();
        Object image = in.readObject();
        // Anything other than an ImageSerializable leaves frImage null after deserialization.
        if (image instanceof ImageSerializable) {
            setFineImage(new FineImage(((ImageSerializable) image).getImage()));
        }
    }

    /**
     * A null image is replaced by a 1x1 placeholder before writing, which also changes this
     * instance.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        if(getImage() == null) {
            setFineImage(new FineImage(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB)));
        }
        out.writeObject(new ImageSerializable(getImage()));
    }
}
