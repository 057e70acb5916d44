/*
 * File and stream helpers for plugins: rewriting the active flag in an XML file, joining path
 * segments, reading a stream fully into bytes, unzipping after checking that every entry stays
 * inside the target folder, and adding, removing or reading zip entries through zip4j. Each method
 * works on its own. The byte reader is also used by both zip getters, and it closes the stream it
 * is given.
 */
package com.fr.plugin.basic;

import com.fr.zip4j.core.ZipFile;
import com.fr.zip4j.exception.ZipException;
import com.fr.zip4j.model.FileHeader;
import com.fr.zip4j.model.ZipParameters;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 一些基础的工作，多半基于文件整理
 */
public abstract class PluginBaseUtils {

    /**
     * 读取缓冲区大小
     */
    private static final int BUFFER_SIZE = 0x8000;

    /**
     * 将文件中所有active节点写为yes或no
     *
     * @param active     是否激活
     * @param activeFile 要改写的xml文件
     */
    public static void writeActive(boolean active, File activeFile) {
        // A null file does nothing, and any parse or write error is swallowed, so callers get no
        // signal when the flag was not written.
        if (activeFile == null) {
            return;
        }
        try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            // 不解析外部实体
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            Document doc = documentBuilder.parse(activeFile);
            // Every element named active anywhere in the document is set, not only the first one.
            NodeList active_node_list = doc.getElementsByTagName("active");
            for (int i = 0; i < active_node_list.getLength(); i++) {
                Element active_node = (Element) active_node_list.item(i);
                active_node.setTextContent(active ? "yes" : "no");
            }

            final TransformerFactory tf = TransformerFactory.newInstance();
            tf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            Transformer transformer = tf.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");

            DOMSource source = new DOMSource(doc);
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");

            // The document is fully parsed before this stream truncates the same file, so reading
            // and rewriting one file happen in a workable order.
            try (FileOutputStream out = new FileOutputStream(activeFile)) {
                transformer.transform(source, new StreamResult(out));
            }
        } catch (Exception ignore) {
            // 写入失败时忽略
        }
    }
    /**
     * 平台目录结构平台分隔符统一
     *
     * @param array 需要拼接的路径列表
     * @return 路径
     */
    public static String pathJoin(String... array) {
        StringBuilder path = new StringBuilder();
        // A null array gives an empty string, and null entries count as empty segments.
        int length = array != null ? array.length : 0;

        for (int i = 0; i < length; i++) {
            String dir = array[i] == null ? "" : array[i];

            // Example: pathJoin("a/", "/b", "c") strips the leading slash of "/b", adds no
            // separator after "a/" and gives "a/b/c"; the first segment keeps any leading slash.
            if (i > 0 && (dir.startsWith("/") || dir.startsWith("\\"))) {
                dir = dir.substring(1);
            }

            path.append(dir);

            if (i + 1 < length && !dir.endsWith("/") && !dir.endsWith("\\")) {
                path.append("/");
            }
        }

        return path.toString();
    }

    /**
     * 把输入流转成字节流
     *
     * @param in 输入流
     * @return 字节数组
     */
    public static byte[] inputStream2Bytes(InputStream in) {

        ByteArrayOutputStream out = new ByteArrayOutputStream();

        // BUFFER_SIZE is 0x8000, a 32768-byte buffer.
        byte[] buffer = new byte[BUFFER_SIZE];
        int len;

        try {
            // The loop stops when read returns 0 or -1. A short read is copied to a smaller array
            // so that only the bytes actually read are written.
            while ((len = in.read(buffer)) > 0) {
                byte[] buf = buffer.length == len ? buffer : subArray(buffer, len);
                out.write(buf);
            }
        } catch (Throwable e) {
            // Any failure is rethrown unchecked, and the stream is closed in every case.
            throw new RuntimeException(e);
        } finally {
            try {
                in.close();
            } catch (IOException ignore) {
            }
        }
        return out.toByteArray();
    }

    private static byte[] subArray(byte[] srcByte, int len) {
        if (srcByte == null) {
            return null;
        }
        // len is clamped to the range 0 to srcByte.length; for example, len 100 on the 32768-byte
        // buffer copies 100 bytes.
        if (len > srcByte.length) {
            len = srcByte.length;
        }
        len = len > 0 ? len : 0;

        if (len <= 0) {
            return new byte[0];
        }
        byte[] destByte = new byte[len];
        System.arraycopy(srcByte, 0, destByte, 0, len);
        return destByte;
    }

    // 压缩处理
    public static void unzip(final File zipFile, final String location) throws ZipException {
        final ZipFile z = new ZipFile(zipFile);

        // Every entry name is resolved against the canonical target before anything is extracted,
        // so a single entry that lands outside it, such as ../x, rejects the whole archive.
        checkEntriesInside(z, location);
        z.extractAll(location);
    }

    private static void checkEntriesInside(ZipFile z, String location) throws ZipException {
        List<?> headers = z.getFileHeaders();
        if (headers == null) {
            return;
        }
        try {
            String base = new File(location).getCanonicalPath();
            // The trailing separator stops a sibling such as /tmp/outer from passing the prefix
            // test for /tmp/out.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            for (Object header : headers) {
                String name = ((FileHeader) header).getFileName();
                String path = new File(base, name).getCanonicalPath();
                if (!path.equals(base) && !path.startsWith(prefix)) {
                    throw new ZipException("entry outside target folder: " + name);
                }
            }
        } catch (IOException e) {
            throw new ZipException(e);
        }
    }

    /**
     * 将文件压缩到jar内
     *
     * @param file 源文件
     * @throws ZipException 打包失败抛出的异常
     */
    public static void addToJar(ZipFile zipFile, String rootFolder, File file) throws ZipException {
        final ZipParameters parameters = new ZipParameters();
        // Method 8 is deflate in the zip format, and 5 is the deflate level.
        parameters.setCompressionMethod(8);
        parameters.setCompressionLevel(5);
        parameters.setFileNameInZip(file.getName());
        // The file is stored as rootFolder followed by its own file name inside the archive.
        parameters.setRootFolderInZip(rootFolder);

        zipFile.addFile(file, parameters);
    }

    /**
     * 从JAR文件中移除文件
     *
     * @param fileHeader JAR文件中文件的文件头信息
     * @throws ZipException 移除失败抛出的异常
     */
    public static void removeFromJar(ZipFile zipFile, FileHeader fileHeader) throws ZipException {
        zipFile.removeFile(fileHeader);
    }

    public static byte[] getBytes(ZipFile zipFile, FileHeader fileHeader) throws Exception {
        return inputStream2Bytes(zipFile.getInputStream(fileHeader));
    }

    public static byte[] getBytes(ZipFile zipFile, String path) throws Exception {
        return getBytes(zipFile, zipFile.getFileHeader(path));
    }

    /**
     * 删除文件，删除失败时在虚拟机退出时删除
     *
     * @param file 文件
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }

        // If immediate deletion fails, the file is queued for removal when the JVM exits.
        if (!file.delete()) {
            file.deleteOnExit();
        }
    }
}
