package com.fr.io.utils;

import com.fr.io.repository.FineFileEntry;
import com.fr.io.repository.ResourceRepository;
import com.fr.io.repository.base.fs.FileSystemRepository;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.Filter;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.nio.charset.Charset;

/**
 * Resource 读写操作工具
 */
@SuppressWarnings("all")
public class ResourceIOUtils implements Serializable {

    /**
     * Static and not synchronized, so the mode is shared by all threads and every ResourceUnit
     * built afterwards. It decides both the repository choice and the root used to resolve paths.
     */
    private static boolean isolationMode = true;

    public static void setIsolationMode(boolean mode) {
        isolationMode = mode;
    }

    public static boolean isIsolationMode() {
        return isolationMode;
    }

    /**
     * Reads and writes are guarded by the class lock. Callers still see whichever repository was
     * set when their ResourceUnit was built.
     */
    private static ResourceRepository underlying = FileSystemRepository.getSingleton();

    /**
     * 设置操作的最底层存储仓库
     *
     * @param metaRepo - 存储仓库 FileSystemRepository / CloudRepository ...
     */
    public static void setUnderlying(ResourceRepository metaRepo) {
        synchronized (ResourceIOUtils.class) {
            underlying = metaRepo;
        }
    }

    public static ResourceRepository getUnderlying() {
        synchronized (ResourceIOUtils.class) {
            return underlying;
        }
    }

    /*****    file entry operator    *****/

    /**
     * 获取路径path真实的路径值
     *
     * @return 真实路径从String
     */
    public static String getRealPath(String path) {
        // Returns the resolved path, after traversal checks and root joining, not the one passed
        // in. It throws on an absolute or over-deep path.
        return ResourceUnit.make(path).getRealPath();
    }

    /**
     * 重命名名为源path代表的目录或文件到新文件path
     *
     * @param source
     * @param target
     * @return true - 成功
     * false -  失败
     */
    public static boolean renameTo(String source, String target) {
        try {
            return ResourceUnit.make(source, target).rename();
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error("Rename " + source + " to " + target + " failed!", e);
            return false;
        }
    }

    /**
     * 关闭 closeable-资源流
     *
     * @param closeable - 资源
     */
    public static void close(Closeable closeable) {
        if (null != closeable) {
            try {
                closeable.close();
            } catch (IOException e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
    }

    /**
     * 拷贝资源文件夹或文件
     *
     * @param source -- 源资源
     * @param target -- 目标资源
     */
    public static void copy(String source, String target) throws IOException {
        try {
            ResourceUnit.make(source, target).copy();
        } catch (Exception e) {
            // Only the message is kept. The original exception and its stack trace are dropped.
            throw new IOException(e.getMessage());
        }
    }

    /**
     * 创建一个新的、空的文件名来自给定的抽象路径名
     *
     * @param path
     * @return true -- 创建成功
     * false -- 创建失败
     */
    public static boolean createFile(String path) {
        // This and the other non-try methods let ResourceUnit exceptions reach the caller. These
        // include a null path, a "../" beyond one level, and an absolute root path.
        return ResourceUnit.make(path).createFile();
    }

    /**
     * 创建抽象路径名指定的目录，包括任何必要的父抽象路径的名称
     *
     * @param path
     * @return true -- 成功
     * false -- 由于异常而失败
     */
    public static boolean createDirectory(String path) {
        return ResourceUnit.make(path).createDirectory();
    }

    /**
     * 是否是文件夹
     *
     * @param path
     * @return true -- 是文件夹
     * false -- 非文件夹
     */
    public static boolean isDirectory(String path) {
        return ResourceUnit.make(path).isDirectory();
    }

    /**
     * 文件名称
     *
     * @param path 文件路径
     * @return       文件名称
     */
    public static String getName(String path) {
        // Pure string work, so it never touches a repository and never throws on path rules.
        return RepositoryUtils.getName(path);
    }

    /**
     * 判断资源是否存在
     *
     * @param path
     * @return true -- 存在
     * false -- 不存在
     */
    public static boolean exist(String path) {
        return ResourceUnit.make(path).exist();
    }

    /**
     * 返回列表所有文件夹/文件名称
     *
     * @param path
     * @return 见方法描述
     */
    public static String[] list(String path) {
        return ResourceUnit.make(path).list();
    }

    /**
     * 返回列表所有文件夹/文件名称(根据过滤器)
     *
     * @param path
     * @param filter
     * @return 见方法描述
     */
    public static String[] list(String path, Filter<String> filter) {
        return ResourceUnit.make(path, filter).list();
    }

    /**
     * 信息实体封装（名称,路径,最后修改时间）
     *
     * @param path
     * @return 见方法描述
     */
    public static FineFileEntry getEntry(String path) {
        return ResourceUnit.make(path).getEntry();
    }

    /**
     * 列出一个目录下面的资源信息
     *
     * @param path
     * @return 见方法描述
     */
    public static FineFileEntry[] listEntry(String path) {
        return ResourceUnit.make(path).listEntry();
    }


    /**
     * 资源对应的文件夹存在
     *
     * @param path
     */
    public static boolean isDirectoryExist(String path) {
        return ResourceUnit.make(path).isDirectoryExist();
    }

    /**
     * 获得资源URL
     *
     * @param path
     */
    public static URL toURL(String path) {
        return ResourceUnit.make(path).getResource();
    }


    /*****    file io operator    *****/

    /**
     * 通过路径获得IO流
     *
     * @param path
     * @return 输入流，读取失败时为 null
     */
    public static InputStream read(String path) {
        // Errors are logged and turned into null, so callers must check for null. The caller owns
        // the returned stream and must close it.
        try {
            return ResourceUnit.make(path).read();
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error("Read '" + path + "' failed: ", e);
            return null;
        }
    }

    /**
     * 读入全部字节
     *
     * @param path
     * @return 读取失败时为空数组
     */
    public static byte[] readBytes(String path) {
        // Any read failure or missing file gives an empty array. An empty file looks the same.
        InputStream in = read(path);
        if (in == null) {
            return ArrayUtils.EMPTY_BYTE_ARRAY;
        }
        byte[] bytes = inputStream2Bytes(in);
        close(in);
        return bytes;
    }

    /**
     * 写入IO流
     *
     * @param path
     */
    public static void write(String path, InputStream in) {
        // Failures are only logged. Use tryWrite when the caller needs to know whether the write
        // succeeded.
        try {
            ResourceUnit.make(path, in).write();
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error("Write failed!", e);
        }
    }

    /**
     * 写入IO流
     *
     * @param path - 文件路径
     * @param in   - 文件数据
     * @return 是否写成功
     */
    public static boolean tryWrite(String path, InputStream in) {
        try {
            ResourceUnit.make(path, in).write();
            return true;
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error("Write failed!", e);
            return false;
        }
    }

    /**
     * 写入字符串，仅文本
     *
     * @param path
     */
    public static void write(String path, String s) {
        // Encodes with the platform default charset. An empty string gives an empty array, which
        // ResourceUnit.write rejects, so nothing is written and only an error is logged.
        write(path, s.getBytes());
    }

    /**
     * 写入字符串，仅文本
     *
     * @param path
     * @return 是否写成功
     */
    public static boolean tryWrite(String path, String s) {
        return tryWrite(path, s.getBytes());
    }

    /**
     * 写入字节流
     *
     * @param path - 文件路径
     * @param data - 文件数据
     */
    public static void write(String path, byte[] data) {
        try {
            ResourceUnit.make(path, data).write();
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error("Write failed!", e);
        }
    }

    /**
     * 写入字节流
     *
     * @param path - 文件路径
     * @param data - 文件数据
     * @return 是否写成功
     */
    public static boolean tryWrite(String path, byte[] data) {
        try {
            ResourceUnit.make(path, data).write();
            return true;
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error("Write failed!", e);
            return false;
        }
    }

    /**
     * 删除path路径指定的文件目录
     *
     * @param path
     * @return true -- 成功
     * false -- 失败
     */
    public static boolean delete(String path) {
        return ResourceUnit.make(path).delete();
    }

    /**
     * 获取path对应的父路径
     * e.g. 'path' = "/xxxx/resources/directory/" --> 'return' = "/xxxx/resources"
     *
     * @return String  - 对应的父路径
     */
    public static String getParent(String path) {
        // Pure string work: "/a/b/" gives "/a". A path with no separator gives null.
        return RepositoryUtils.getParent(path);
    }

    /**
     * inputStream to String 使用平台默认编码
     *
     * @param inputStream 输入流
     */
    public static String inputStream2String(InputStream inputStream) {
        return RepositoryUtils.inputStreamToString(inputStream);
    }

    /**
     * inputStream to String
     *
     * @param inputStream 输入流
     * @param charsetName 字符集名称
     */
    public static String inputStream2String(InputStream inputStream, String charsetName) throws IOException {
        // An unknown charset name throws the unchecked Charset exception before the stream is
        // read, and the stream is then left open.
        return RepositoryUtils.inputStreamToString(inputStream, Charset.forName(charsetName));
    }


    public static byte[] inputStream2Bytes(InputStream inputStream) {
        return RepositoryUtils.inputStreamToByteArray(inputStream);
    }

    /**
     * 获取文件最后修改日期
     *
     * @param path
     * @return 文件最后修改时间的时间戳
     */
    public static long lastModified(String path) {
        return ResourceUnit.make(path).lastModified();
    }

    /**
     * 获取文件大小(e.g. '3298')
     *
     * @param path
     * @return 文件大小(单位为B)
     */
    public static long getLength(String path) {
        return ResourceUnit.make(path).length();
    }

}
