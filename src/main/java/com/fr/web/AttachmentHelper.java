package com.fr.web;

import com.fr.cache.Attachment;
import com.fr.cache.AttachmentFileBase;
import com.fr.cache.AttachmentSource;
import com.fr.cache.factory.AttachmentFileManager;
import com.fr.cache.type.AttachmentScope;
import com.fr.general.CommonIOUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.types.ValueGetter;

import javax.imageio.ImageIO;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 把二进制数据(图片、BLOB等)存为附件, 以附件id供前端取用.
 * 同一类型、同一标识、同一尺寸的数据只存一次.
 */
public class AttachmentHelper {

    private static final String IMAGE_TYPE = "image";
    private static final String DEFAULT_IMAGE_FORMAT = "png";

    /**
     * 类型+唯一标识+尺寸 => 附件id
     */
    private static final Map<String, String> MARKER_IDS = new ConcurrentHashMap<String, String>();

    private AttachmentHelper() {
    }

    /**
     * 缓存二进制数据
     *
     * @param type         类型(模板等)
     * @param uniqueMarker 用于确定数据唯一性的字符串, 同时作为附件的文件名
     * @param value        数据
     * @param scope        附件的范围
     * @return 附件
     */
    public static Attachment addAttachment(String type, String uniqueMarker, byte[] value, AttachmentScope scope) {
        return addAttachment(type, uniqueMarker, new ByteArrayInputStream(value == null ? new byte[0] : value), 0, 0, scope);
    }

    /**
     * 缓存输入流中的数据, 输入流会被关闭
     */
    public static Attachment addAttachment(String type, String uniqueMarker, InputStream in, int width, int height, AttachmentScope scope) {
        String key = markerKey(type, uniqueMarker, width, height);
        Attachment existing = findExisting(key);
        if (existing != null) {
            CommonIOUtils.close((Closeable) in);
            return existing;
        }
        AttachmentFileBase file = AttachmentFileManager.getManager().createFile(null, in, scope);
        if (file == null) {
            return null;
        }
        // 附件id即存储的文件名, 缓存失效时可以由id找回文件
        String id = file.getFileName();
        Attachment attachment = new Attachment(id, type, uniqueMarker, file, width, height,
                scope == null ? AttachmentScope.DEFAULT : scope);
        AttachmentSource.putAttachment(id, attachment);
        if (key != null) {
            MARKER_IDS.put(key, id);
        }
        return attachment;
    }

    /**
     * 缓存取值器得到的数据, 已缓存时不再取值
     */
    public static Attachment addAttachment(String type, String uniqueMarker, ValueGetter<byte[]> getter, int width, int height, AttachmentScope scope) {
        Attachment existing = findExisting(markerKey(type, uniqueMarker, width, height));
        if (existing != null) {
            return existing;
        }
        byte[] value = getter == null ? null : getter.getValue();
        return addAttachment(type, uniqueMarker, new ByteArrayInputStream(value == null ? new byte[0] : value), width, height, scope);
    }

    /**
     * 以png格式缓存图片
     */
    public static Attachment addAttachment(Image image, AttachmentScope scope) {
        return addAttachment(image, DEFAULT_IMAGE_FORMAT, -1, -1, scope);
    }

    /**
     * 缓存图片, 宽高都大于0时缩放到该尺寸
     *
     * @param image  图片
     * @param format 图片格式, 如png
     * @param width  宽
     * @param height 高
     * @param scope  附件的范围
     * @return 附件, 图片无法写出时为null
     */
    public static Attachment addAttachment(Image image, String format, int width, int height, AttachmentScope scope) {
        if (image == null) {
            return null;
        }
        if (format == null) {
            format = DEFAULT_IMAGE_FORMAT;
        }
        try {
            BufferedImage buffered = toBufferedImage(image, width, height);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (!ImageIO.write(buffered, format, out)) {
                ImageIO.write(buffered, DEFAULT_IMAGE_FORMAT, out);
            }
            AttachmentFileBase file = AttachmentFileManager.getManager().createFile(null, new ByteArrayInputStream(out.toByteArray()), scope);
            if (file == null) {
                return null;
            }
            String id = file.getFileName();
            Attachment attachment = new Attachment(id, IMAGE_TYPE, id + "." + format, file,
                    buffered.getWidth(), buffered.getHeight(), scope == null ? AttachmentScope.DEFAULT : scope);
            AttachmentSource.putAttachment(id, attachment);
            return attachment;
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * 由附件id(文件名)找到附件
     */
    public static Attachment getAttachment(String id) {
        return AttachmentSource.getAttachment(id);
    }

    private static String markerKey(String type, String uniqueMarker, int width, int height) {
        if (uniqueMarker == null) {
            return null;
        }
        return type + "\u0000" + uniqueMarker + "\u0000" + width + "x" + height;
    }

    private static Attachment findExisting(String key) {
        if (key == null) {
            return null;
        }
        String id = MARKER_IDS.get(key);
        if (id == null) {
            return null;
        }
        if (AttachmentSource.hasAttachment(id)) {
            Attachment attachment = AttachmentSource.getAttachment(id);
            if (attachment != null) {
                return attachment;
            }
        }
        MARKER_IDS.remove(key);
        return null;
    }

    private static BufferedImage toBufferedImage(Image image, int width, int height) {
        int w = width > 0 && height > 0 ? width : image.getWidth(null);
        int h = width > 0 && height > 0 ? height : image.getHeight(null);
        if (image instanceof BufferedImage && w == ((BufferedImage) image).getWidth() && h == ((BufferedImage) image).getHeight()) {
            return (BufferedImage) image;
        }
        BufferedImage buffered = new BufferedImage(Math.max(w, 1), Math.max(h, 1), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = buffered.createGraphics();
        try {
            g2d.drawImage(image, 0, 0, Math.max(w, 1), Math.max(h, 1), null);
        } finally {
            g2d.dispose();
        }
        return buffered;
    }
}
