/*
 * Holds an email attachment as a byte array and a file name, filled from raw bytes, a resource
 * path, an input stream or a File. It hands the bytes to JavaMail as a data source.
 */
package com.fr.base;

import com.fr.io.utils.ResourceIOUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.email.impl.AbstractEmailAttachment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.activation.DataSource;
import javax.mail.util.ByteArrayDataSource;

public class EmailAttachment extends AbstractEmailAttachment {

    private byte[] data;

    private String fileName;

    public EmailAttachment(byte[] data, String fileName) {
        this.data = data;
        this.fileName = fileName;
    }

    /**
     * 支持绝对路径，相对路径，svn路径。
     * @param fileName 绝对路径，相对路径，svn路径
     * @param attachName 附件名
     */
    public EmailAttachment(String fileName, String attachName) {
        this.data = ResourceIOUtils.readBytes(fileName);
        this.fileName = attachName;
    }

    public EmailAttachment(InputStream fileInputStream, String fileName) {
        data = ResourceIOUtils.inputStream2Bytes(fileInputStream);
        try {
            // The stream is closed here after reading, so the caller gives up ownership of it; a
            // close failure is only logged.
            fileInputStream.close();
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        this.fileName = fileName;
    }

    public EmailAttachment(String fileName) {
        this.data = ResourceIOUtils.readBytes(fileName);
        // The attachment name is taken from the path through ResourceIOUtils.getName.
        this.fileName = ResourceIOUtils.getName(fileName);
    }

    /**
     * @param file 仅支持绝对路径
     */
    @Deprecated
    public EmailAttachment(File file, String attachName) {

        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            data = ResourceIOUtils.inputStream2Bytes(fileInputStream);
            fileName = attachName;
        } catch (FileNotFoundException e) {
            // If the file is missing, the error is logged and both data and fileName stay null,
            // because fileName is assigned only after a successful read.
            FineLoggerFactory.getLogger().error("Email attachment file: \"" + file.getAbsolutePath() + "\" not found!", e);
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                }
            }
        }
    }

    /**
     * @param file 仅支持绝对路径
     */
    @Deprecated
    public EmailAttachment(File file) {
        // Uses the file's own name as the attachment name.
        this(file, file.getName());
    }

    @Override
    public byte[] getData() {
        return data;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    @Override
    public DataSource getByteArrayDataSource() {
        // The content type is always application/octet-stream, whatever the file name.
        return new ByteArrayDataSource(data, "application/octet-stream");
    }
}
