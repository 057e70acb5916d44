package com.fr.general;

import com.fr.log.FineLoggerFactory;
import com.fr.stable.CodeUtils;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.ImageUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.ResourcePathTransformer;
import com.fr.stable.pinyin.ChineseHelper;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.resource.ResourceLoader;
import com.fr.stable.web.ServletContext;
import com.fr.stable.web.ServletContextAdapter;
import com.fr.third.guava.io.BaseEncoding;
import com.fr.workspace.WorkContext;
import com.fr.zip4j.core.ZipFile;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.channels.Channel;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Tools Methods for File
 */

public class IOUtils {

    static {
        // Cached images are dropped when the servlet stops.
        ServletContext.addServletContextListener(new ServletContextAdapter() {
            @Override
            public void onServletStop() {
                CommonIOUtils.removeAllImageCache();
            }
        });
    }

    /**
     * 重命名
     *
     * @param src 文件
     * @param des 目标
     * @return 是否成功
     */
    public static boolean renameTo(File src, File des) {
        return CommonIOUtils.renameTo(src, des);
    }

    /**
     * 重命名
     *
     * @param src 源
     * @param des 目标
     * @throws Exception 异常
     */
    public static void renameToUncatchErr(File src, File des) throws Exception {
        CommonIOUtils.renameToUncatchErr(src, des);
    }

    /**
     * 关闭Closeable
     *
     * @param closeable 输入输出流
     */
    public static void close(Closeable closeable) {
        CommonIOUtils.close(closeable);
    }

    /**
     * 关闭In
     *
     * @param inputStream 输入流
     */
    @Deprecated
    public static void close(InputStream inputStream) {
        CommonIOUtils.close(inputStream);
    }

    /**
     * 关闭Out
     *
     * @param outputStream 输出流
     */
    @Deprecated
    public static void close(OutputStream outputStream) {
        CommonIOUtils.close(outputStream);
    }

    /**
     * 关闭Channel
     *
     * @param channel 通道
     */
    @Deprecated
    public static void close(Channel channel) {
        CommonIOUtils.close(channel);
    }

    /**
     * 连接文件，主要用于读入js或者css时的加速优化
     *
     * @param fs  files
     * @param chr 间隔
     * @return 获取
     */
    public static String concatFiles(String[] fs, char chr) {
        // The separator goes between items, never after the last. For example, ["a.js","b.js"]
        // with ';' gives "A;B", where A and B are the file contents. A missing resource adds an
        // empty string, and an empty array gives "".
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < fs.length; i++) {
            sb.append(readResourceAsString(fs[i]));
            if (i < fs.length - 1) {
                sb.append(chr);
            }
        }

        return sb.toString();
    }

    /**
     * 复制文件夹
     */
    public static void copyFilesInDirByPath(String fromPath, String toPath) throws IOException {
        CommonIOUtils.copyFilesInDirByPath(fromPath, toPath);
    }

    /**
     * 复制文件
     */
    public static void copy(File in, File out) throws IOException {
        CommonIOUtils.copy(in, out);
    }

    /**
     * 复制文件到本地
     */
    public static void copy(InputStream in, String nm, File out) throws IOException {
        CommonIOUtils.copy(in, nm, out);
    }

    /**
     * 覆盖文件（不存在时新建）
     */
    public static void cover(File in, File out) {
        CommonIOUtils.cover(in, out);

    }

    /**
     * 读二进制
     */
    public static void copyBinaryTo(InputStream source, OutputStream sink)
            throws IOException {
        CommonIOUtils.copyBinaryTo(source, sink);
    }

    /**
     * 输出一个zip流
     *
     * @param os 输出流
     * @return 得到一个Zip输出流
     * @throws Exception 报错
     */
    public static ZipOutputStream toZipOut(OutputStream os) throws Exception {
        // The single entry is left open, so the caller writes its content straight into the
        // returned stream and closes it.
        ZipOutputStream zipOut = new ZipOutputStream(os);
        zipOut.putNextEntry(new ZipEntry(ZIP_ENTRY_NAME));

        return zipOut;
    }

    /**
     * 从一个zip输入流
     *
     * @param is 输入流
     * @return 从zip输入流中提取一个ZIP输入流
     * @throws Exception 报错
     */
    public static ZipInputStream toZipIn(InputStream is) throws Exception {
        // The returned stream is positioned at the start of the fixed entry's data. Null is
        // returned when there is no first entry or its name differs, so data written without
        // toZipOut is rejected.
        ZipInputStream zipIn = new ZipInputStream(is);
        ZipEntry entry = zipIn.getNextEntry();
        if (entry != null && ComparatorUtils.equals(ZIP_ENTRY_NAME, entry.getName())) {
            return zipIn;
        }

        return null;
    }

    /**
     * 压缩
     */
    public static void zip(ZipOutputStream zipOutputStream, File sourceFile) throws Exception {
        zip(zipOutputStream, sourceFile, null);
    }

    /**
     * 压缩
     */
    public static void zip(ZipOutputStream zipOutputStream, File sourceFile, String strEntry) throws Exception {
        zip(createZipOutputStreamAdaptor(zipOutputStream), sourceFile, strEntry);
    }

    public static void zip(org.apache.tools.zip.ZipOutputStream zipOutputStream, File sourceFile) throws Exception {
        zip(zipOutputStream, sourceFile, null);
    }

    /**
     * zip
     *
     * @param zipOutputStream zipOutputStream
     * @param sourceFile      sourceFile
     * @param strEntry        strEntry
     * @throws Exception
     */
    public static void zip(org.apache.tools.zip.ZipOutputStream zipOutputStream, File sourceFile,
                           String strEntry) throws Exception {
        zip(createZipOutputStreamAdaptor(zipOutputStream), sourceFile, strEntry);
    }

    /**
     * zip
     *
     * @param zip       zip
     * @param srcFile   srcFile
     * @param extraName extraName
     * @throws Exception
     */
    private static void zip(ZipOutputStreamAdaptor zip, File srcFile,
                            String extraName) throws Exception {
        // Directories recurse into their children with the entry name as a prefix. Files are
        // copied in 1024-byte chunks.
        int count, bufferLen = 1024;
        byte[] data = new byte[bufferLen];
        if (srcFile.isDirectory()) {
            File[] files = srcFile.listFiles();
            // With a null name the directory gets no entry of its own and its children land at the
            // archive root. An empty name writes a "/" entry with unprefixed children.
            if (extraName != null) {
                zip.putNextEntry(extraName + "/");
            }
            String prefix = extraName == null || extraName.length() == 0 ? "" : extraName + "/";
            // listFiles returns null on an I/O error, and such a directory is skipped silently.
            if (null != files) {
                for (int i = 0; i < files.length; i++) {
                    zip(zip, files[i], prefix + files[i].getName());
                }
            }
        } else {
            FineLoggerFactory.getLogger().info("compress files" + extraName);
            FileInputStream is = null;
            try {
                // A file without a given name is stored under its bare file name.
                zip.putNextEntry(extraName == null ? srcFile.getName() : extraName);
                is = new FileInputStream(srcFile);
                while ((count = is.read(data)) > 0) {
                    zip.write(data, 0, count);
                }

                is.close();
                zip.flush();
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    // nothing
                }
            }
        }
    }

    /**
     * 创建ZipOutputStreamAdaptor
     *
     * @param out org.apache.tools.zip.ZipOutputStream
     * @return ZipOutputStreamAdaptor
     */
    private static ZipOutputStreamAdaptor createZipOutputStreamAdaptor(final org.apache.tools.zip.ZipOutputStream out) {
        return new ZipOutputStreamAdaptor() {

            @Override
            public void putNextEntry(String name) throws IOException {
                out.putNextEntry(new org.apache.tools.zip.ZipEntry(name));
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
            }

            @Override
            public void flush() throws IOException {
                out.flush();
            }
        };
    }

    /**
     * 创建ZipOutputStreamAdaptor
     *
     * @param out ZipOutputStream
     * @return ZipOutputStreamAdaptor
     */
    private static ZipOutputStreamAdaptor createZipOutputStreamAdaptor(final ZipOutputStream out) {
        return new ZipOutputStreamAdaptor() {
            @Override
            public void putNextEntry(String name) throws IOException {
                out.putNextEntry(new ZipEntry(name));
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
            }

            @Override
            public void flush() throws IOException {
                out.flush();
            }
        };
    }

    /**
     * ZipOutputStream适配器
     */
    private interface ZipOutputStreamAdaptor {

        /**
         * putNextEntry
         *
         * @param name name
         * @throws IOException
         */
        void putNextEntry(String name) throws IOException;

        /**
         * write
         *
         * @param b   b
         * @param off off
         * @param len len
         * @throws IOException
         */
        void write(byte[] b, int off, int len) throws IOException;

        /**
         * flush
         *
         * @throws IOException
         */
        void flush() throws IOException;
    }

    /**
     * 解压缩
     *
     * @param fileName 文件名
     * @param outPath  路径
     */
    public static void unzip(File fileName, String outPath) {
        unzip(fileName, outPath, null);
    }

    /***
     * 解压缩
     *
     * @param fileName 要解压的zip文件名
     * @param outPath  指定解压后的目的目录
     */
    public static void unzip(File fileName, String outPath, String charset) {

        try {
            FineLoggerFactory.getLogger().info("start unzip file:" + fileName.getAbsolutePath());
            ZipFile zip = new ZipFile(fileName);
            // The file-name charset is applied only when given. Otherwise zip4j's default decoding
            // of entry names is used.
            if(StringUtils.isNotEmpty(charset)){
                zip.setFileNameCharset(charset);
            }
            zip.extractAll(outPath);

            FineLoggerFactory.getLogger().info("unzip file:" + fileName.getAbsolutePath() + " finished");
        } catch (Exception ex) {
            // Errors are logged and swallowed, and the caller gets no signal of failure.
            FineLoggerFactory.getLogger().error("error when unzip:" + ex.getMessage(), ex);
        }
    }

    /**
     * 打开文件夹
     *
     * @param path 路径
     */
    public static void openWindowsFolder(String path) {
        CommonIOUtils.openWindowsFolder(path);
    }

    /**
     * 流转字符串
     *
     * @param textStream 文本流
     * @return 返回一个utf-8的字符串
     * @throws UnsupportedEncodingException 不支持文本
     */
    public static String inputStream2String(InputStream textStream) throws UnsupportedEncodingException {
        return CommonIOUtils.inputStream2String(textStream);
    }

    /**
     * 流转字符串
     *
     * @param textStream  文本流
     * @param charsetName 编码
     * @return 转换字符串
     * @throws UnsupportedEncodingException 不支持文本
     */
    public static String inputStream2String(
            InputStream textStream, String charsetName) throws UnsupportedEncodingException {
        return CommonIOUtils.inputStream2String(textStream, charsetName);
    }

    /**
     * 流转bits
     *
     * @param stream 输入流
     * @return 返回size个字节
     */
    public static byte[] inputStream2Bytes(InputStream stream) {
        return CommonIOUtils.inputStream2Bytes(stream);
    }

    /**
     * 读字符
     */
    public static void copyCharTo(Reader source, Writer sink) throws IOException {
        CommonIOUtils.copyCharTo(source, sink);
    }

    /**
     * Creates a buffered image from the image source path. If the path is
     * absoluted, it can be a full URL or a file path. Otherwise, the url
     * is relative to some path composed from the context root.
     *
     * @param urlOrKey URL or key
     * @return BufferedImage
     */
    public static BufferedImage readImageWithCache(String urlOrKey) {
        return readImage(urlOrKey, true);
    }

    /**
     * readCacheImage
     *
     * @param key urlOrKey
     * @return BufferedImage
     */
    public static BufferedImage readCacheImage(String key) {
        return CommonIOUtils.readCacheImage(key);
    }

    /**
     * readImage
     *
     * @param imgPath  imgPath
     * @param useCache useCache
     * @return BufferedImage
     */
    private static BufferedImage readImage(String imgPath, boolean useCache) {
        // The cache is consulted only when useCache is set. A cached image is returned without
        // touching the source.
        InputStream in = null;
        BufferedImage bufferedImage = null;
        if (useCache) {
            bufferedImage = readCacheImage(imgPath);
        }
        if (bufferedImage != null) {
            return bufferedImage;
        }
        // Online URLs are opened directly. If that throws, the path is retried with its Chinese
        // characters percent-encoded.
        if (isOnlineUrl(imgPath)) {
            try {
                in = new URL(imgPath).openStream();
            } catch (IOException ex) {
                //兼容网络中路径为中文时，解析路径有误
                in = readFromChinesePath(imgPath);
            }
        } else {
            in = readResource(imgPath);
        }

        // No stream, no image: this yields null, not the blank image.
        if (in == null) {
            return null;
        }
        try {
            bufferedImage = readImage(in);
            in.close();
        } catch (IOException exp) {
            FineLoggerFactory.getLogger().error(exp.getMessage(), exp);
        }
        // Only successfully decoded images are cached, so a decode failure is retried on the next
        // call.
        if (useCache && imgPath != null && bufferedImage != null) {
            CommonIOUtils.putCacheImage(imgPath, bufferedImage);
        }

        // 如果图片读取出错，返回一个无意义的空白图像
        return (bufferedImage != null ? bufferedImage : CoreGraphHelper.createBufferedImage(0, 0));
    }

    /**
     * Lower-casing with Locale.ROOT makes the scheme test case-insensitive and independent of the
     * default locale. Only http, https, ftp and sftp count as online.
     */
    public static boolean isOnlineUrl(String imgPath) {

        if(StringUtils.isEmpty(imgPath)) {
            return false;
        } else {
            imgPath = imgPath.toLowerCase(Locale.ROOT);
            return imgPath.startsWith("http:")
                    || imgPath.startsWith("https:")
                    || imgPath.startsWith("ftp:")
                    || imgPath.startsWith("sftp:");
        }
    }

    /**
     * Only characters ChineseHelper reports as Chinese are escaped, as UTF-8. For example, one
     * such character becomes three %XX groups. Spaces and other characters are left as they are.
     * Failures are logged and return null.
     */
    public static InputStream readFromChinesePath(String imgPath) {
        InputStream in = null;
        try {
            StringBuffer urlBuf = new StringBuffer();
            int length = imgPath.length();
            for (int i = 0; i < length; i++) {
                char ch = imgPath.charAt(i);
                if (ChineseHelper.isChineseCharacter(ch)) {
                    urlBuf.append(URLEncoder.encode(String.valueOf(ch),
                            "UTF-8"));
                } else {
                    urlBuf.append(ch);
                }
            }
            in = new URL(urlBuf.toString()).openStream();
        } catch (Exception exp) {
            FineLoggerFactory.getLogger().error(exp.getMessage(), exp);
        }
        return in;
    }

    /**
     * Creates a buffered image from the URL or key.
     *
     * @param urlOrKey URL or key
     * @return BufferedImage
     */
    public static BufferedImage readImage(String urlOrKey) {
        return readImage(urlOrKey, false);
    }

    /**
     * Creates an icon from the image source path. If the path is absoluted,
     * it can be a full URL or a file path. Otherwise, the url is relative
     * to some path composed from the context root.
     *
     * @param path an icon path
     * @return ImageIcon
     */
    public static Icon readIcon(String path) {
        // A null here means the resource could not be opened. A resource that fails to decode
        // arrives as a 0x0 image and is wrapped as it is.
        BufferedImage img = readImageWithCache(path);
        if (img == null) {
            FineLoggerFactory.getLogger().error(path);
            return new ImageIcon();
        }
        return new ImageIcon(img);
    }

    /**
     * Removes all the images cached on web
     *
     * @return Amount of image be removed
     */
    public static int removeAllImageCache() {
        return CommonIOUtils.removeAllImageCache();
    }

    /**
     * Creates buffered image from image input stream. Be sure that the input
     * stream should be a one containing image data. If it is not a image
     * input stream or an error is thrown, this method will return null.
     *
     * @param imgInputStream image input stream
     * @return Image
     * @throws IOException if an error occurs during reading
     */
    public static BufferedImage readImage(InputStream imgInputStream)
            throws IOException {
        return CommonIOUtils.readImage(imgInputStream);
    }

    /**
     * The suffix test is case-sensitive, so "a.CPT" passes.
     */
    private static boolean checkPrivilege(String path) {
        return path.indexOf("..") == -1
                && !path.endsWith(".xml")
                && !path.endsWith(".cpt");
    }

    /**
     * Gets an input stream from a path. If the path is absoluted, it can be
     * a full URL or a file name. Otherwise, the url is relative to some path
     * composed from the context root.
     *
     * @param rt resource path
     * @return InputStream
     */
    public static InputStream readResource(String rt) {
        // Null and empty paths yield null at once.
        if (rt == null || !(rt.length() > 0)) {
            return null;
        }

        String path = rt;

        // The first transformer that accepts the path decides its replacement. An empty result
        // keeps the original path.
        rt = transformPath(rt);
        if (StringUtils.isNotEmpty(rt)) {
            path = rt;
        }

        InputStream in = null;

        in = LazyResourceReader.getInstance().readResource(path);
        if (in == null) {
            if (path.startsWith("/")) {
                in = getResourceAsStream(path, GeneralUtils.class);
            } else {
                in = getResourceAsStream("/" + path, GeneralUtils.class);
            }
        }

        // A stream found so far is returned only if the path passes checkPrivilege. Paths
        // containing "..", or ending in ".xml" or ".cpt", always go on to the file system or the
        // embedded lookup instead.
        if (in != null && checkPrivilege(path)) {
            return in;
        }
        try {
            // web路径
            File f = new File(path);
            if (f.exists()) {
                in = new FileInputStream(path);
            } else {
                // Missing files go to the work resource, which serves only ".cpt" and ".xml"
                // paths.
                return checkEmbedded(path);
            }
        } catch (SecurityException exec) {
            // A denied file access yields null. Any other failure is rethrown unchecked.
            return null;
        } catch (Exception exp) {
            throw new RuntimeException(exp);
        }
        return in;
    }

    /**
     * The set is a HashSet, so when several transformers accept a path, which one wins is not
     * fixed.
     */
    private static String transformPath(String rt) {
        Set<ResourcePathTransformer> transformerSet = getResourcePathTransformers();
        for (ResourcePathTransformer transformer : transformerSet) {
            if (transformer.accept(rt)) {
                return transformer.transform(rt);
            }
        }
        return rt;
    }

    /**
     * This set is rebuilt on every call from both the extra-class manager and the marked objects.
     * Equal instances are kept once.
     */
    private static Set<ResourcePathTransformer> getResourcePathTransformers() {

        Set<ResourcePathTransformer> transformerSet = new HashSet<ResourcePathTransformer>();

        ExtraClassManagerProvider extraClassManagerProvider = StableFactory.getExtraClassManager();
        if (extraClassManagerProvider != null) {
            transformerSet.addAll(extraClassManagerProvider.getArray("ResourcePathTransformer"));
        }
        transformerSet.addAll(Arrays.asList(StableFactory.getMarkedObjectsFromCollection(
                "ResourcePathTransformer", ResourcePathTransformer.class)));
        return transformerSet;
    }

    /**
     * ".cpt" is read from under "reportlets" and ".xml" from under "resources". Any other path
     * yields null. The bytes are decoded as UTF-8, passed through CodeUtils.passwordEncode, and
     * re-encoded as UTF-8.
     */
    private static InputStream checkEmbedded(String path) {
        ByteArrayInputStream is = null;
        try {
            if (path.endsWith(".cpt")) {
                is = new ByteArrayInputStream(WorkContext.getWorkResource().readFully((StableUtils.pathJoin("reportlets", path))));
            }
            if (path.endsWith(".xml")) {
                is = new ByteArrayInputStream(WorkContext.getWorkResource().readFully((StableUtils.pathJoin("resources", path))));
            }
            if (is == null) {
                return is;
            }
            //默认的转码方式
            String result = CodeUtils.passwordEncode(inputStream2String(is, "UTF-8"));
            return new ByteArrayInputStream(result.getBytes("UTF-8"));
        } catch (Exception e) {
            // On failure this returns whatever stream was built before the error. That is null if
            // the read failed, or the raw bytes if the later conversion failed.
            return is;
        }
    }

    /**
     * Write the image to path corresponding to the format specified if
     * possible, otherwise to JPEG in format writer.
     *
     * @param image  The image to write.
     * @param format The specified format, could be gif/jpg/png.
     * @param out    Where the image be written.
     */
    @Deprecated
    public static void writeImage(Image image, String format, OutputStream out) {
        ImageUtils.writeImage(image, format, out);
    }

    /**
     * 从某一个资源路径读取文件
     *
     * @param urlPath 路径
     * @return 内容
     */
    public static String readResourceAsString(String urlPath) {
        return readResourceAsString(urlPath, "UTF-8");
    }

    public static String readResourceAsString(String urlPath, String charsetName) {
        StringBuffer sb = new StringBuffer();
        InputStream in = readResource(urlPath);
        BufferedReader reader = null;
        if (in != null) {
            try {
                reader = new BufferedReader(new InputStreamReader(in, charsetName));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    // Lines are joined with '\n' and the trailing newline is dropped. Because the
                    // check tests the buffer length, leading empty lines vanish, so "\n\nx" reads
                    // as "x".
                    if (sb.length() > 0) {
                        sb.append('\n');
                    }
                    sb.append(line);
                }
            } catch (UnsupportedEncodingException exp) {
                FineLoggerFactory.getLogger().error(exp.getMessage(), exp);
            } catch (IOException exp) {
                FineLoggerFactory.getLogger().error(exp.getMessage(), exp);
            } finally {
                try {
                    in.close();
                } catch (IOException exp) {
                    FineLoggerFactory.getLogger().error(exp.getMessage(), exp);
                }
            }
        }
        // An unreadable or missing resource yields "", not null.
        return sb.toString();
    }

    /**
     * 从Url下载图片
     *
     * @param imageUrl 图片url
     * @return bufferedimage 返回图片流
     */
    public static BufferedImage downloadImageFromUrl(String imageUrl) {
        try {
            // Any failure, including a bad path type, is logged and turns into null.
            return (BufferedImage) IOUtils.readImageFromPath(imageUrl, true);
        } catch (Exception ex) {
            FineLoggerFactory.getLogger().error(ex.getMessage(), ex);
        }
        return null;
    }

    /**
     * readImageFromPath
     * @param obj obj
     * @param isCache isCache
     * @return Image
     */
    private static Image readImageFromPath(Object obj, boolean isCache) {
        // One trailing "/" or "\" is stripped and the result trimmed before lookup. A non-String
        // argument throws ClassCastException.
        if (((String) obj).endsWith("/") || ((String) obj).endsWith("\\")) {
            obj = ((String) obj).substring(0, ((String) obj).length() - 1);
        }
        BufferedImage imageData = getBufferedImage(isCache, ((String) obj).trim());
        //单体模板相对路径写法
        if (imageData == null && WorkContext.getCurrent() != null && StringUtils.isNotBlank((String) obj)) {
            imageData = getBufferedImage(isCache,
                    StableUtils.pathJoin(new File(WorkContext.getCurrent().getPath()).getParent(),
                    GeneralUtils.objectToString(obj)));
        }
        return imageData;
    }

    /**
     * getBufferedImage
     * @param isCache isCache
     * @param tempString str
     * @return BufferedImage
     */
    private static BufferedImage getBufferedImage(boolean isCache, String tempString) {
        BufferedImage imageData = null;
        // With caching, the cache is checked first and a miss is loaded and stored. Without
        // caching, the image is read fresh each time.
        if (isCache) {
            imageData = readCacheImage(tempString);
            if (imageData != null) {
                return imageData;
            }
            return readImageWithCache(tempString);
        } else {
            return readImage(tempString);
        }
    }

    /**
     * unzip by GBK
     *
     * @param zipName zip pathname
     * @param path    unzip file destination pathname
     * @return success or FAIL
     * @throws Exception exception
     */
    public static boolean unZipFilesGBK(String zipName, String path) throws Exception {
        // This sets a process-wide system property, so it affects every later zip use in the JVM.
        System.setProperty("sun.zip.encoding", System.getProperty("sun.jnu.encoding"));
        org.apache.tools.zip.ZipFile zipFile = null;
        try {
            // The destination is deleted and recreated first, so anything already there is lost
            // even if the unzip then fails.
            StableUtils.deleteFile(new File(path));
            new File(path).mkdirs();
            File testZipFile = new File(zipName);
            zipFile = new org.apache.tools.zip.ZipFile(zipName, "GBK");
            if (testZipFile.exists() || testZipFile.length() > 0) {
                // 开始解压
                org.apache.tools.zip.ZipEntry zipEntry = null;
                // 设置解压目标路径
                String os = new File(path).getAbsolutePath();
                @SuppressWarnings("rawtypes")
                Enumeration entries = zipFile.getEntries();

                // 解压
                while (entries.hasMoreElements()) {
                    zipEntry = (org.apache.tools.zip.ZipEntry) entries.nextElement();
                    String strName = zipEntry.getName();
                    // Every entry is checked before anything is written for it. An entry escaping
                    // the destination aborts the whole run with false, leaving earlier entries in
                    // place.
                    checkEntryInsideDir(os, os + File.separator + strName);
                    if (zipEntry.isDirectory()) {
                        String tmpName = os + File.separator + strName;
                        new File(tmpName).mkdirs();
                    } else {
                        InputStream in = zipFile.getInputStream(zipEntry);
                        BufferedInputStream bufIn = new BufferedInputStream(in);
                        String fullName = zipEntry.getName();
                        String fPath = os + File.separator + fullName;
                        String temp = fullName;
                        // Each "/" marks one parent level, created shallow-to-deep so that
                        // non-recursive mkdir succeeds. For example, "a/b/c.txt" creates "a" and
                        // then "a/b".
                        for (int i = 0; i < temp.length(); i++) {
                            if (temp.substring(i, i + 1).equalsIgnoreCase("/")) {
                                String p = os + File.separator
                                        + temp.substring(0, i);
                                File file = new File(p);
                                if (!file.exists()) {
                                    file.mkdir();
                                }
                            }
                        }
                        // The entry stream is closed here along with the output. The copy is
                        // byte-by-byte, but buffered on both sides.
                        try (InputStream entryIn = bufIn;
                             FileOutputStream out = new FileOutputStream(fPath);
                             BufferedOutputStream bufOut = new BufferedOutputStream(
                                     out)) {
                            int c;
                            while ((c = bufIn.read()) != -1) {
                                bufOut.write((byte) c);
                            }
                        }
                    }
                }
            } else {
                throw new Exception("no zip file!");
            }
        } catch (Exception e) {
            // Any failure, including a missing zip, is reported only as false.
            return false;
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    // nothing
                }
            }
        }
        return true;
    }

    /**
     * zip
     * @param zipFile zipFile
     * @param outPath outPath
     * @param zipEntry zipEntry
     * @throws IOException
     */
    private static void unzipFile(org.apache.tools.zip.ZipFile zipFile, String outPath, org.apache.tools.zip.ZipEntry zipEntry)
            throws IOException {
        // 原名字
        String fullName = zipEntry.getName();
        String fileNamePath = outPath + File.separator + fullName;
        // The entry path is validated before its stream is opened or any directory is made.
        checkEntryInsideDir(outPath, fileNamePath);
        // 包含在原压缩中的流
        InputStream in = zipFile.getInputStream(zipEntry);
        BufferedInputStream bufIn = new BufferedInputStream(in);
        String temp = fullName;
        // 如果包含/，则确定存在该目录
        for (int i = 0; i < temp.length(); i++) {
            if (temp.substring(i, i + 1).equalsIgnoreCase("/")) {
                String path = outPath + File.separator
                        + temp.substring(0, i);
                File file = new File(path);
                if (!file.exists()) {
                    file.mkdir();
                }
            }
        }

        // 写出到目标地址
        try (FileOutputStream out = new FileOutputStream(fileNamePath);
             BufferedOutputStream bufOut = new BufferedOutputStream(out)) {
            int c;
            while ((c = bufIn.read()) != -1) {
                bufOut.write((byte) c);
            }
        }

    }

    /**
     * Both sides are canonicalised so that "..", "." and symlinks are resolved before comparing.
     * The prefix keeps its trailing separator so that a base of "/out" does not accept "/out2/x".
     * A target equal to the base itself is allowed. This covers an entry whose name resolves to
     * the directory, such as "./".
     */
    private static void checkEntryInsideDir(String dir, String targetPath) throws IOException {
        String base = new File(dir + File.separator).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        String target = new File(targetPath).getCanonicalPath();
        if (!target.equals(base) && !target.startsWith(prefix)) {
            throw new IOException("zip entry is outside of the target dir: " + targetPath);
        }
    }

    /**
     * 解码一串base64字符串
     *
     * @param encodeToString base64字符串
     * @return bytes
     */
    public static byte[] base64Decode(String encodeToString) {
        // This uses the standard base64 alphabet. Invalid input makes BaseEncoding throw
        // IllegalArgumentException.
        return BaseEncoding.base64().decode(encodeToString);
    }

    /**
     * getResourceUtil
     * @param resourceName resourceName
     * @param c c
     * @return URL
     */
    public static URL getResource(String resourceName, Class<?> c) {
        return ResourceLoader.getResource(resourceName, c);
    }

    /**
     * 获取资源包
     *
     * @param baseName 相对路径
     * @param loc locale
     * @param c class
     * @return ResourceBundle
     */
    public static ResourceBundle getBundle(String baseName, Locale loc, Class<?> c) {
        return ResourceLoader.getBundle(baseName, loc, c);
    }

    /**
     * 相对路径
     *
     * @param resourceName resource路径
     * @param c            class
     * @return 资源输入流
     */
    public static InputStream getResourceAsStream(String resourceName, Class<?> c) {
        return ResourceLoader.getResourceAsStream(resourceName, c);
    }

    /**
     * 从这个class寻找一个资源
     *
     * @param name  名字
     * @param clazz 某个类
     * @return URL的枚举
     * @throws IOException 报错
     */
    public static Enumeration<URL> getResources(String name, Class<?> clazz) throws IOException {
        return ResourceLoader.getResources(name, clazz);
    }

    /**
     * Both toZipOut and toZipIn depend on this exact entry name.
     */
    private static final String ZIP_ENTRY_NAME = "finereport_cpt";
    public static final int ONE_MB = 1024;
    /**
     * This evaluates to 32 * 1024 = 32768.
     */
    public static final int TW_MB = 32 * ONE_MB;
}
