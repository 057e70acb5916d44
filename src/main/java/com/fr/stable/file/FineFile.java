package com.fr.stable.file;

/**
 * 文件类型的值，例如从数据库的二进制字段中读出的文件
 */
public interface FineFile {

    /**
     * @return 文件类型，例如"image"
     */
    String getType();

    /**
     * @return 文件内容
     */
    byte[] getBytes();
}
