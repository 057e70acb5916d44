package com.fr.web.core.upload;

/**
 * 上传内容的字节缓冲
 */
public interface ByteArrayBuffer {

    /**
     * 追加全部字节
     */
    void append(byte[] bytes);

    /**
     * 追加 bytes 中从 offset 开始的 len 个字节
     */
    void append(byte[] bytes, int offset, int len);

    /**
     * 已追加的全部字节
     */
    byte[] getByteArray();
}
