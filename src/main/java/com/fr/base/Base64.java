/*
 * Converts between bytes, images and Base64 text by delegating to Base64EncoderDecoder. A static
 * map from image id to encoded text lets images that carry an id be encoded once and reused.
 * Decoding to an image goes through ImageIO and yields null when anything fails.
 */
package com.fr.base;

import com.fr.general.IOUtils;
import com.fr.stable.StringUtils;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class Base64 {
    private static final String CACHE_RESOURCE_PREFIX = "com/fr/web/images";
    private static final String CACHE_RESOURCE_SUFFIX = "png";
    private static final int BUFFER_SIZE = 0x100;
    
    /**
     * Grows with each distinct image id; nothing in this class removes entries.
     */
    private static final Map<String, String> CACHED_RESOURCES = new HashMap<String, String>();
    
    private Base64() {
        
    }
    
    public static String encode(Image image, String type) {
        if (image == null) {
            // A null image encodes to the empty string rather than throwing.
            return "";
        }
        
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        IOUtils.writeImage(image, type, stream);
        
        return encode(stream.toByteArray());
    }
    
    public static String encodeAndCache(ImageProvider provider, String type) {
    	String id = provider.getImageId();
        // Providers without an id are encoded on every call and never cached.
        if (StringUtils.isEmpty(id)) {
        	return encode(provider.getImage(), type);
        }
        
        String result = CACHED_RESOURCES.get(id);
        if (result == null) {
        	synchronized (CACHED_RESOURCES) {
        		// Looked up again under the lock, so two threads that both missed the same id
        		// encode it only once.
        		result = CACHED_RESOURCES.get(id);
        		if (result != null) {
        			return result;
        		}
        		
        		result = encode(provider.getImage(), type);
        		CACHED_RESOURCES.put(id, result);
        	}
        }
        
        return result;
    }
    
    public static String encode(byte[] bytes) {
    	return new String(Base64EncoderDecoder.encodeBase64(bytes));
    }
    
    public static byte[] decode(String base64) {
    	return Base64EncoderDecoder.decodeBase64(base64.getBytes());
    }

    /**
     * 使用BASE64Decoder从BASE64把解析解析成图片.
     * 
     *  @param base64	base64字符串
     * 
     * @return 返回图片。
     */
    public static BufferedImage base64Decoder(String base64){
        BufferedImage res = null;
        try{
            byte[] bytes = Base64.decode(base64);
            for(int i=0; i<bytes.length; i++){
                if(bytes[i]<0){
                    bytes[i] += 256;
                }
            }
            ByteArrayInputStream in = new ByteArrayInputStream(bytes,0,bytes.length);
            // ImageIO.read returns null when no reader recognises the bytes, so a null result
            // means either undecodable data or an exception swallowed below.
            res = ImageIO.read(in);
        }catch(Exception e){
            //Ignore
        }
        return res;
    }
}
