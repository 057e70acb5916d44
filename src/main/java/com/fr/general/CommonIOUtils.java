/*
 * Static helpers for file and stream I/O: renaming or moving files with a copy-and-delete
 * fallback, recursive copy, zip and delete of directory trees, draining streams into byte arrays
 * or strings, quiet closing, and revealing a path in the desktop file manager. A rename first
 * tries File.renameTo, then a channel copy, then a buffered stream copy, and deletes the source
 * only after a copy has finished. A shared insertion-ordered image cache, guarded by one
 * read-write lock, keeps at most 500 images and drops the oldest entry when a put goes past that.
 * Apart from that cache the class holds no state between calls.
 */
package com.fr.general;

import com.fr.file.TmpFileUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.CommonUtils;
import com.fr.stable.OperatingSystem;
import com.fr.stable.StringUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.channels.Channel;
import java.nio.channels.FileChannel;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class CommonIOUtils {
    /**
     * Used as the read buffer length of 1024 bytes when zipping a file.
     */
    public static final int ONE_MB = 1024;
    /**
     * Buffer length of 32768 elements for inputStream2Bytes and copyCharTo.
     */
    public static final int TW_MB = 32768;
    /**
     * Buffer length of 10240 bytes for the binary copy loops in doRenameTo and copyBinaryTo.
     */
    private static final int TEN_MB = 10240;

    /**
     * The map keeps insertion order because no access-order flag is set. Eviction therefore
     * removes the key that was put first, even if it was read recently. Putting an existing key
     * again keeps that key's original position.
     */
    private static LinkedHashMap<String, BufferedImage> imageMap = new LinkedHashMap<String, BufferedImage>() { //hashMap的大小要可控,超过制定大小就会删除最老的. default = 500
        @Override
        protected boolean removeEldestEntry(Map.Entry entry) {
            // Runs after each put. With the 501st distinct key, size() is 501, so the eldest entry
            // is removed and the map goes back to 500.
            return size() > MAXIMUMIMAGECACHE;
        }
    };

    /**
     * Non-fair lock: cache readers may run together, while put and clear hold the write lock
     * alone.
     */
    private static ReadWriteLock lock = new ReentrantReadWriteLock(false);

    private static final int MAXIMUMIMAGECACHE = 500;


    /**
     * 重命名文件或者目录
     * 说明该方法会吞掉 Exception(如空指针和 IOException),只会返回 false,特此说明
     *
     * @param oldFile 旧文件
     * @param newFile 新文件
     * @return 成功则true,否则返回false
     */
    public static boolean renameTo(File oldFile, File newFile) {
        // Any exception is logged with its message only and turned into false, including the
        // IllegalArgumentException for null arguments.
        try {
            return doRenameTo(oldFile, newFile);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error("error:" + e.getMessage());
        }
        return false;
    }

    /*
     * A file may fail to be renamed, e.g. when the destination is on a different partition.
     *
     * 因此针对不同盘符下进行了一次文件复制并删除旧文件操作.
     */
    public static void renameToUncatchErr(File oldFile, File newFile) throws Exception {
        // Unlike renameTo, exceptions from the null check or from either copy propagate. The
        // boolean result, which is whether the source was deleted, is discarded.
        doRenameTo(oldFile, newFile);
    }

    /**
     * Returns true when both File objects are equal or when a native rename succeeds. Otherwise it
     * returns the result of deleting the source after a copy, so false can mean the data was
     * copied but the source stayed in place.
     */
    private static boolean doRenameTo(File oldFile, File newFile) throws Exception {
        if (oldFile == null || newFile == null) {
            throw new IllegalArgumentException("Argument oldFile or newFile is null");
        }

        // Two File objects with the same abstract pathname count as already renamed, and nothing
        // on disk is touched.
        if (oldFile.equals(newFile)) {
            return true;
        }
        boolean ret = false;

        // If the destination already exists, the native rename is not attempted and the code falls
        // through to copying over it.
        if (!newFile.exists()) {
            ret = oldFile.renameTo(newFile);
        }

        if (ret) {
            return true;
        }

        //当文件夹不存在时，复制文件夹会失败
        CommonUtils.makeSureFileExist(oldFile);
        CommonUtils.makeSureFileExist(newFile);
        // The channel copy is tried first. It reports failure by returning false rather than
        // throwing, and only then does the stream copy below run.
        if (copyUsingFileChannels(oldFile, newFile)) {
            return oldFile.delete();
        }

        // Fallback copy in 10240-byte chunks until read returns a non-positive count. Failures
        // here propagate and leave the source file undeleted.
        byte[] buffer = new byte[TEN_MB];

        try (InputStream in = new FileInputStream(oldFile); OutputStream out = new FileOutputStream(newFile)) {
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            out.flush();
        }

        // The source is deleted only after the whole stream copy has completed, and the method
        // returns the result of that delete.
        return oldFile.delete();
    }

    /**
     * Returns true once every byte up to the source size read at open time has been transferred.
     * Any exception, including failure to open either file, gives false and is never rethrown.
     */
    private static boolean copyUsingFileChannels(File source, File dest) throws IOException {
        try (FileInputStream inputStream = new FileInputStream(source);
             FileOutputStream outputStream = new FileOutputStream(dest);
             FileChannel inChannel = inputStream.getChannel();
             FileChannel outChannel = outputStream.getChannel()) {
            //分块传输，每块最多16M，直到全部内容复制完
            long size = inChannel.size();
            long count;
            long pos = 0;
            while (pos < size) {
                // Chunks are capped at 16 MiB, so a 40 MiB file moves as 16, 16, then 8 MiB, each
                // written at its own position. pos advances by the bytes actually transferred, so
                // a short transfer continues from where it stopped.
                count = Math.min(16 * 1024 * 1024, size - pos);
                pos += outChannel.transferFrom(inChannel, pos, count);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 默认关闭通道
     *
     * @param channel 通道
     */
    @Deprecated
    public static void close(Channel channel) {
        // Null is ignored and an IOException from close is dropped, so the caller gets no sign
        // that closing failed.
        if (null != channel) {
            try {
                channel.close();
            } catch (IOException e) {
                //do nothing
            }
        }
    }

    /**
     * 默认关闭输出流
     *
     * @param out 输出流
     */
    @Deprecated
    public static void close(OutputStream out) {
        if (null != out) {
            try {
                out.close();
            } catch (IOException e) {
                //do nothing
            }
        }
    }

    /**
     * 关闭输入流
     *
     * @param in 输入流
     */
    @Deprecated
    public static void close(InputStream in) {
        if (null != in) {
            try {
                in.close();
            } catch (IOException e) {
                //do nothing
            }
        }
    }

    /**
     * 关闭资源的通用实现
     *
     * @param c c
     */
    public static void close(Closeable c) {
        // The same quiet close applies to any Closeable; the deprecated overloads above behave the
        // same way for their types.
        if (null != c) {
            try {
                c.close();
            } catch (IOException e) {
                //do nothing
            }
        }
    }

    /**
     * 根据file路径 拷贝目录的文件
     *
     * @param src  源文件
     * @param dest 目标文件
     * @throws IOException IO异常
     */
    public static void copyFilesInDirByPath(String src, String dest) throws IOException {
        // Copies the children of src into dest, not src itself. It returns silently on an empty
        // path, a missing source, or a destination directory that cannot be made.
        if (StringUtils.isEmpty(src) || StringUtils.isEmpty(dest)) {
            return;
        }
        File srcFile = new File(src);
        File destFile = new File(dest);
        if (!CommonUtils.mkdirs(destFile) || !srcFile.exists()) {
            return;
        }
        File[] files = srcFile.listFiles();
        for (int i = 0; i < files.length; i++) {
            // Each child goes through copy(File, File), which handles files and subdirectories
            // recursively.
            copy(files[i], destFile);
        }
    }

    /**
     * 文件拷贝
     *
     * @param file    原文件
     * @param destDir 目未文件
     * @throws IOException 从流中读的时候异常
     */
    public static void copy(File file, File destDir) throws IOException {
        // A file is streamed into destDir under its own name. A directory is recreated as
        // destDir/name and copied child by child. A path that is neither, such as a missing one,
        // is ignored.
        if (file.isFile()) {
            if (!StringUtils.equals(file.getAbsoluteFile().getParentFile().getCanonicalPath(), destDir.getCanonicalPath())) {
                // The skip compares the canonical parent path with the canonical destination path.
                copy(new FileInputStream(file), file.getName(), destDir);
            } else {
                // For example, copying /a/b/x.txt into /a/b would write the file onto itself, so
                // the case is only logged.
                FineLoggerFactory.getLogger().error("The src file path: {} is same with the dest file path: {}!", file.getAbsolutePath(), new File(destDir, file.getName()).getAbsolutePath());
            }
        } else if (file.isDirectory()) {
            File dest = new File(destDir, file.getName());
            // If the subdirectory cannot be made, its whole subtree is skipped without error.
            if (CommonUtils.mkdirs(dest)) {
                File[] fList = file.listFiles();
                for (int i = 0; i < fList.length; i++) {
                    copy(fList[i], dest);
                }
            }
        }
    }

    /**
     * 输入流拷贝到文件中
     *
     * @param in       输入流
     * @param fileName 文件名
     * @param destDir  文件目录
     * @throws IOException IOException
     */
    public static void copy(InputStream in, String fileName, File destDir) throws IOException {
        // Overwrites destDir/fileName with the stream's contents.
        File dest = new File(destDir, fileName);
        CommonUtils.makeSureFileExist(dest);

        OutputStream out = new FileOutputStream(dest);
        copyBinaryTo(in, out);
        // Both streams are closed here after a completed copy, including the caller's input
        // stream.
        in.close();
        out.close();
    }

    /**
     * Overwrites newFile with the bytes of sourceFile. A null or missing source, or a null target,
     * does nothing, and an IOException is logged rather than thrown.
     */
    public static void cover(File sourceFile, File newFile) {
        if (sourceFile != null && sourceFile.exists() && newFile != null) {
            try {
                CommonUtils.makeSureFileExist(newFile);
                try (FileOutputStream out = new FileOutputStream(newFile); FileInputStream input = new FileInputStream(sourceFile)) {
                    copyBinaryTo(input, out);
                }
            } catch (IOException e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
    }

    /**
     * copy 输入流到输出流
     *
     * @param in  输入流
     * @param out 输出流
     * @throws IOException IOException
     */
    public static void copyBinaryTo(InputStream in, OutputStream out) throws IOException {
        // Read and write failures end the copy here and are passed on to the caller.
        try {
            // A fresh 10240-byte buffer is allocated on each call. The output is flushed at the
            // end, but neither stream is closed.
            byte[] buffer = new byte[TEN_MB];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            out.flush();
        } catch (IOException e) {
            throw e;
        }
    }

    /**
     * 压缩文件
     *
     * @param out    zip输出流
     * @param target 目标文件
     * @throws Exception Exception
     */
    public static void zip(ZipOutputStream out, File target) throws Exception {
        // A single file becomes one entry named after the file. A directory passes a null name, so
        // its children sit at the archive root with no entry for the directory itself. For
        // example, zipping docs holding a.txt and sub/b.txt gives the entries a.txt, sub/ and
        // sub/b.txt.
        zip(out, target, target.isDirectory() ? null : target.getName());
    }

    /**
     * 压缩文件
     *
     * @param out       zip输出流
     * @param target    目标文件
     * @param entryName 压缩实体名
     * @throws Exception Exception
     */
    private static void zip(ZipOutputStream out, File target, String entryName) throws Exception {
        if (target.isDirectory()) {
            File[] files = target.listFiles();
            if (entryName != null) {
                out.putNextEntry(new ZipEntry(entryName + "/"));
            }
            // A null or empty name gives the children bare names; otherwise each child is prefixed
            // with the parent's name and a slash.
            String nextEntryName = entryName == null || entryName.length() == 0 ? "" : entryName + "/";
            for (int i = 0; i < files.length; i++) {
                zip(out, files[i], nextEntryName + files[i].getName());
            }
        } else {
            FineLoggerFactory.getLogger().info("compress files" + entryName);
            // Opening the next entry closes the previous one, so no closeEntry call is needed
            // here. The caller still owns finishing and closing the ZipOutputStream.
            out.putNextEntry(new ZipEntry(entryName));

            try (FileInputStream in = new FileInputStream(target)) {
                int len = 0;
                byte buffer[] = new byte[ONE_MB];
                while ((len = in.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
            }

            try {// flush is called reflectively; a failure is only logged
                CommonUtils.invokeMethod(out, "flush");
            } catch (Throwable e) {
                FineLoggerFactory.getLogger().info(e.getMessage());
            }
        }
    }

    /**
     * 在系统文件管理器中打开文件所在的位置(仅支持Windows和Mac)。
     *
     * @param path 文件路径
     */
    public static void openWindowsFolder(String path) {
        // A path that does not exist is ignored. On Windows, files and directories are both
        // selected in Explorer inside their parent. On macOS, a file is revealed with -R and a
        // directory is opened itself. Other systems do nothing, and launch failures are ignored.
        File file = new File(path);
        if (!file.exists()) {
            return;
        }

        if (file.isFile()) {
            try {
                if (OperatingSystem.isWindows()) {
                    Runtime.getRuntime().exec("explorer /select, \"" + file.getAbsolutePath() + '\"');
                } else if (OperatingSystem.isMacOS()) {
                    // The argument array keeps a path with spaces as one argument without quoting.
                    // The Windows command string instead wraps the path in double quotes.
                    String[] cmd = new String[]{"/usr/bin/open", "-R", file.getAbsolutePath()};
                    Runtime.getRuntime().exec(cmd );
                }
            } catch (IOException ignore) {
            }
        } else if (file.isDirectory()) {
            try {
                if (OperatingSystem.isWindows()) {
                    String fileAbsolutePath = file.getAbsolutePath();
                    Runtime.getRuntime().exec("explorer /select, \"" + fileAbsolutePath + '\"');
                } else if (OperatingSystem.isMacOS()) {
                    String[] cmd = new String[]{"/usr/bin/open", file.getAbsolutePath()};
                    Runtime.getRuntime().exec(cmd);
                }
            } catch (IOException ignore) {
            }
        }
    }

    /**
     * Return a string based on an input stream.
     *
     * @param in Read string form the stream.
     * @return The string the stream.
     * @throws UnsupportedEncodingException 不支持的编码异常
     */
    public static String inputStream2String(InputStream in) throws UnsupportedEncodingException {
        // Always decodes as UTF-8. inputStream2Bytes reads the stream fully and closes it, so a
        // read error yields a string built from the bytes that arrived before it.
        return new String(CommonIOUtils.inputStream2Bytes(in), "UTF-8");
    }

    /**
     * Return a string based on an input stream.
     *
     * @param in  inputstream
     * @param enc enc
     * @return string
     * @throws UnsupportedEncodingException 不支持的编码异常
     */
    public static String inputStream2String(InputStream in, String enc) throws UnsupportedEncodingException {
        // An unknown charset name throws UnsupportedEncodingException, but only after the stream
        // has already been read and closed.
        return new String(CommonIOUtils.inputStream2Bytes(in), enc);
    }

    /**
     * 将输入流转化为byte数组 占用内存很小 保证不溢出
     *
     * @param in 字节为输入流
     * @return 转换出去的byte数组 如果出错 则返回空byte数组
     */
    public static byte[] inputStream2Bytes(InputStream in) {
        // Null gives an empty array. Otherwise the stream is read to its end and closed in the
        // finally block, and an IOException is logged while the bytes read before it are returned.
        if (in == null) {
            return new byte[0];
        }

        byte[] buffer = new byte[TW_MB];
        ByteArrayOutputStream byteStream =  new ByteArrayOutputStream();
        try {
            int len;
            while ((len = in.read(buffer)) > 0) {
                // A full read writes the shared buffer directly. A short read copies just the
                // first len bytes, so a 100-byte read gives a 100-byte subarray.
                byte[] tmpBuffer = (buffer.length == len) ? buffer : ArrayUtils.subarray(buffer, 0, len);
                byteStream.write(tmpBuffer);
            }
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }

        return byteStream.toByteArray();
    }

    /**
     * 将输入流转化为byte数组 占用内存很小 保证不溢出,配置合理的maxSize,缓冲流
     *
     * 一M限制,是8个M.
     *
     * @param in 字节为输入流
     * @param maxSize 如果不大于0,就不限制，最大8倍
     * @return 转换出去的byte数组 如果出错 则返回空byte数组
     */
    public static byte[] inputStream2Bytes(InputStream in, int maxSize) {
        // maxSize is multiplied by 8 before use, so maxSize 1024 gives a limit of 8192 bytes. Zero
        // or below skips the check entirely.
        int realMaxSize = maxSize * 8;
        if (in == null) {
            return new byte[0];
        }

        byte[] buffer = new byte[TW_MB];
        ByteArrayOutputStream byteStream =  new ByteArrayOutputStream();
        try {
            if (maxSize > 0) {
                int len;
                while ((len = in.read(buffer)) > 0) {
                    byte[] tmpBuffer = (buffer.length == len) ? buffer : ArrayUtils.subarray(buffer, 0, len);
                    // The check runs on the bytes already buffered, before the new chunk is added.
                    // With a limit of 8192, a first 32768-byte chunk is accepted and the next
                    // non-empty read throws. The IllegalArgumentException is not caught, so it
                    // propagates after the finally block closes the stream.
                    if (byteStream.toByteArray().length > realMaxSize) {
                        throw new IllegalArgumentException();
                    }
                    byteStream.write(tmpBuffer);
                }
            } else {
                int len;
                while ((len = in.read(buffer)) > 0) {
                    byte[] tmpBuffer = (buffer.length == len) ? buffer : ArrayUtils.subarray(buffer, 0, len);
                    byteStream.write(tmpBuffer);
                }
            }
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }

        return byteStream.toByteArray();
    }


    /**
     * copy 输入流到输出流
     *
     * @param reader 输入流
     * @param writer 输出流
     * @throws IOException IOException
     */
    public static void copyCharTo(Reader reader, Writer writer) throws IOException {
        // Copies in 32768-char chunks until read returns a non-positive count, then flushes the
        // writer. Neither side is closed, and exceptions propagate.
        char[] buffer = new char[TW_MB];
        int len;
        while ((len = reader.read(buffer)) > 0) {
            writer.write(buffer, 0, len);
        }
        writer.flush();
    }

    /**
     * 从内存中读取图片
     * <p>
     * 可在接下来的过程中重新使用该图片进行处理
     *
     * @param cacheKey 唯一标记
     * @return 之前保存的图片
     */
    public static BufferedImage readCacheImage(String cacheKey) {
        try {
            lock.readLock().lock();
            // Insertion order makes get a pure read, so concurrent lookups under the shared read
            // lock do not reorder the map. An unknown key gives null.
            return imageMap.get(cacheKey);
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * 保存图片到内存
     *
     * @param cacheKey 唯一标记
     * @param image    图片
     * @return 之前相同key的图片
     */
    public static BufferedImage putCacheImage(String cacheKey, BufferedImage image) {
        try {
            lock.writeLock().lock();
            // Returns the image stored before under this key, or null. A new key beyond the 500th
            // evicts the oldest entry during this put.
            return imageMap.put(cacheKey, image);
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * 删除加载的图片
     *
     * @return 删除的个数
     */
    public static int removeAllImageCache() {
        int result = imageMap.size();
        try {
            lock.writeLock().lock();
            imageMap.clear();
        } finally {
            lock.writeLock().unlock();
        }
        // The count is the number of images held just before clearing, so an empty cache gives 0.
        return result;
    }

    /**
     * 读图片
     *
     * @param input 输入流
     * @return 图片
     * @throws IOException io异常
     */
    public static BufferedImage readImage(InputStream input) throws IOException {
        // Returns null when no registered ImageIO reader recognises the data, and the stream is
        // not closed here.
        return ImageIO.read(input);
    }

    /**
     * 删除文件(文件夹)
     *
     * @param file 文件(文件夹)
     */
    public static void deleteFile(File file) {
        // Works depth-first, deleting children before their directory, because a non-empty
        // directory cannot be deleted. The results of delete are ignored, so a failure silently
        // leaves that item and its parents in place.
        if (file != null && file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File[] files = file.listFiles();
                // listFiles returns null when the directory cannot be listed, and the directory
                // delete is still attempted afterwards.
                if (files != null) {
                    for (File obj : files) {
                        deleteFile(obj);
                    }
                }
                file.delete();
            }
        }
    }

    /**
     * 创建临时文件
     *
     * @param clazz     类型class
     * @param urlPrefix 文件名前缀
     * @param urlSuffix 文件后缀
     * @return 临时文件路径
     * @throws Exception Exception
     */
    public static String createTmpFile(Class<?> clazz, String urlPrefix, String urlSuffix) throws Exception {
        // Returns the path that TmpFileUtils.createTmpFile gives for these arguments, with its
        // last argument fixed to true.
        return TmpFileUtils.createTmpFile(clazz, urlPrefix, urlSuffix, true);
    }
}
