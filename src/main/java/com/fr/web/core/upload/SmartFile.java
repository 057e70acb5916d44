/*
 * Represents one uploaded file: its name and content type, plus a byte buffer that upload code
 * fills chunk by chunk through append. The size, the input stream and writeTo each take a fresh
 * result of getBytes, so each one reflects everything appended so far. When no buffer or a null
 * buffer is given, an in-memory buffer with initial size 8192 is used.
 */
package com.fr.web.core.upload;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * 上传的文件: 文件名、内容类型及缓冲的内容
 */
public class SmartFile implements Serializable {

    private static final long serialVersionUID = -4862158452137823149L;

    private static final int DEFAULT_SIZE = 8192;

    private String fileName;
    private String contentType;
    /**
     * Transient, so the buffer is null after deserialization; getBytes then returns an empty
     * array.
     */
    private transient ByteArrayBuffer buffer;

    public SmartFile(String fileName, String contentType) {
        this(fileName, contentType, new MemByteArrayBuffer(DEFAULT_SIZE));
    }

    public SmartFile(String fileName, String contentType, ByteArrayBuffer buffer) {
        this.fileName = fileName;
        this.contentType = contentType;
        this.buffer = buffer == null ? new MemByteArrayBuffer(DEFAULT_SIZE) : buffer;
    }

    public String getFileName() {
        return fileName;
    }

    public String getContentType() {
        return contentType;
    }

    /**
     * 追加文件内容
     */
    public void append(byte[] bytes, int offset, int len) {
        buffer.append(bytes, offset, len);
    }

    /**
     * 文件内容
     */
    public byte[] getBytes() {
        return buffer == null ? new byte[0] : buffer.getByteArray();
    }

    public int getSize() {
        return getBytes().length;
    }

    public InputStream getInputStream() {
        return new ByteArrayInputStream(getBytes());
    }

    public void writeTo(OutputStream out) throws IOException {
        out.write(getBytes());
        out.flush();
    }
}
