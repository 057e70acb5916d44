/*
 * Wraps a picture held either as encoded bytes or as a decoded java.awt.Image, and converts to the
 * other form only when asked. getImage decodes the stored bytes through
 * GeneralXMLTools.readImageFromData and keeps the result. getImageId builds an ID from the MD5 of
 * the image bytes, prefixed with CACHE_PREFIX. Those bytes are the raw bytes given to the
 * constructor, or the image encoded as PNG when no bytes are held.
 */
package com.fr.general.xml;

import com.fr.base.ImageProvider;
import com.fr.general.IOUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;

import java.awt.Image;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * @Description: image文件
 */

public class FineImage implements ImageProvider {
    public static final String CACHE_PREFIX = "__ImageCache__";
    private static final String ALGORITHM = "MD5";
    public static final String DEFAULT_TYPE = "png";
	private static final int SIGNUM = 1;
	private static final int RADIX = 16;
    private byte[] imageBytes;
    private Image image;
	private String imageId;

    /**
     * Only the bytes are stored; the image is decoded on the first getImage call.
     */
    public FineImage(byte[] imageBytes) {
        this.imageBytes = imageBytes;
    }

    public FineImage(Image image) {
    	// Passing the empty ID makes getImageId compute one from the picture's content.
    	this(image, "");
    }

	public FineImage(Image image, String imageId) {
		this.imageId = imageId;
		this.image = image;
	}

    /**
     * 获得Image
     * @return Image
     */
    @Override
    public Image getImage() {
        // A failed decode leaves image null, so later calls try to decode again.
        if (image == null && imageBytes != null) {
            image = GeneralXMLTools.readImageFromData(imageBytes);
        }

        return image;
    }

    /**
     * 获得图片的Id
     * @return 图片Id
     */
    @Override
    public String getImageId() {
        // An empty result from createImageId is not kept, so it is recomputed on the next call.
        if (StringUtils.isEmpty(imageId)) {
            imageId = createImageId();
        }

        return imageId;
    }

    /**
     * 生成ImageId
     * @return ImageId
     */
    private String createImageId() {
        byte[] imageBytes = getImageBytes();
        if (imageBytes == null) {
            return StringUtils.EMPTY;
        }
        // The result is CACHE_PREFIX followed by an uppercase hex MD5, e.g.
        // "__ImageCache__9A0364B9...".
        return FineImage.CACHE_PREFIX +  getMD5FromBytes(imageBytes);
    }
    private byte[] getBytesFromImage() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if( image == null) {
            return null;
        }
        IOUtils.writeImage(image, DEFAULT_TYPE, baos);
        return baos.toByteArray();

    }
    private byte[] getImageBytes(){
        // Raw bytes take priority; an image built from an Image alone is hashed through its PNG
        // encoding.
        if (imageBytes != null && imageBytes.length>0){
            return imageBytes;
        } else return getBytesFromImage();
    }
    private String getMD5FromBytes (byte[] bs){
        MessageDigest md = null;
        byte[] digest = null;
        try {
            md = MessageDigest.getInstance(ALGORITHM);
            md.update(bs);
            digest = md.digest();
        } catch (NoSuchAlgorithmException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return byte2Hex(digest);
    }
    private String byte2Hex(byte[] bytes){
        // Signum 1 reads the digest as a positive number, so the hex text has no sign and no
        // leading zeros and can be shorter than 32 characters.
        BigInteger bigInteger = new BigInteger(SIGNUM, bytes);
        return bigInteger.toString(RADIX).toUpperCase();
    }

}
