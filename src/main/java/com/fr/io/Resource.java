package com.fr.io;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Every accessor returns null here, so callers must treat null as "no data".
 */
public class Resource {

    /**
     * 获取资源对应的字节数组
     *
     * @return 字节数组
     * @throws IOException 异常
     */
    public byte[] getBytes() throws IOException {
        return null;
    }

    /**
     * 获取资源对应的输入流
     *
     * @return 输入流
     * @throws IOException 异常
     */
    public InputStream getInputStream() throws IOException {
        return null;
    }


    /**
     * 获取资源的URL
     *
     * @return URL
     */
    public java.net.URL getURL() {
        return null;
    }
}
