/*
 * Path-string helpers and in-memory stream helpers for the resource IO layer. Path methods accept
 * both '/' and '\' as separators, take the path style from whichever appears first, strip one
 * trailing separator, and use a root-prefix length so roots such as "/", "C:\" or a UNC start are
 * not split. The other methods wrap bytes in a single-entry zip archive and back, and drain an
 * InputStream into a byte array or a String through a private StringBuilder-backed Writer, logging
 * failures and closing the stream they are given.
 */
package com.fr.io.utils;

import com.fr.log.FineLoggerFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

@SuppressWarnings("all")
public class RepositoryUtils {

    private static final int ONE_KB = 1024;

    private static final int DEFAULT_BUFFER_SIZE = 1024 * 4;

    private static final int EOF = -1;

    /**
     * Returns the directory part, or null when there is no separator or nothing follows the root.
     * Examples: "/a/b/" normalises to "/a/b" and gives "/a"; for "/a" the last separator sits
     * inside the 1-char prefix, so "/" is returned; "/" alone is not longer than its prefix, so
     * null; "C:\a\b" gives "C:\a".
     */
    protected static String getParent(String path) {

        path = normalize(path);

        int index = getLastIndexOfSeparator(path);

        if (index == -1) {
            return null;
        }

        int preLength = getPrefixLength(path);

        if (index < preLength) {

            return ((preLength > 0) && (path.length() > preLength)) ? path.substring(0, preLength) : null;

        }

        return path.substring(0, index);

    }

    /**
     * The style comes from the first separator only. With '/' it is 1 for a leading slash, else 0,
     * so "C:/x" gets 0. With '\' it is 2 for a UNC start "\\", 1 for one leading backslash, 3 for
     * "C:\", 2 for a bare "C:" not followed by a backslash, else 0.
     */
    private static int getPrefixLength(String path) {

        if (path.length() == 0) {
            return 0;
        }

        String separator = getPathSeparator(path);

        if (separator == null) {
            return 0;
        }

        if (separator.equals("/")) {
            return path.charAt(0) == '/' ? 1 : 0;
        }

        char backslash = '\\';
        int length = path.length();
        char ch0 = path.charAt(0);
        char ch1 = path.charAt(1);

        if (ch0 == backslash) {

            if (ch1 == backslash) {
                return 2; //referring UNC
            }

            return 1; //referring \   path \xxx
        } else if (isLetter(ch0) && ch1 == ':') {

            if (length > 2 && path.charAt(2) == backslash) {
                return 3;   //referring windows absolutePath  example:C:\
            }

            return 2;  //referring windows Drive   example:C:

        }

        return 0;

    }

    private static boolean isLetter(char ch0) {
        return (ch0 >= 'a' && ch0 <= 'z') || (ch0 >= 'A' && ch0 <= 'Z');
    }

    /**
     * Drops exactly one trailing separator of the first-found kind and keeps one-character paths
     * such as "/": "a/b//" becomes "a/b/", while "a\b/" is unchanged because its first separator
     * is a backslash.
     */
    private static String normalize(String path) {

        String separator = getPathSeparator(path);

        if (StringUtils.isNotEmpty(separator) && (path.length() > 1) && path.endsWith(separator)) {
            path = path.substring(0, path.length() - 1);
        }

        return path;
    }

    /**
     * With no separator the whole string is the name, so "C:\" normalises to "C:" and returns
     * that; a separator inside the root prefix returns what follows the prefix, as "C:\x" gives
     * "x" and "/a" gives "a".
     */
    protected static String getName(String path) {

        path = normalize(path);

        int index = getLastIndexOfSeparator(path);

        if (index == -1) {
            return path;
        }

        int preLength = getPrefixLength(path);

        if (index < preLength) {
            return path.substring(preLength);
        }

        return path.substring(index + 1);

    }

    /**
     * The stream must be closed before toByteArray so the entry trailer and central directory
     * reach the buffer. Any exception, including a null array, is logged and null returned.
     */
    protected static byte[] zip(byte[] bytes) {

        byte[] zipByte = null;

        try {

            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            ZipOutputStream out = new ZipOutputStream(baos);

            ZipEntry zipEntry = new ZipEntry("zip");

            zipEntry.setSize(bytes.length);

            out.putNextEntry(zipEntry);

            out.write(bytes);

            out.closeEntry();

            out.close();

            zipByte = baos.toByteArray();

            baos.close();

        } catch (Exception e) {

            FineLoggerFactory.getLogger().error(e.getMessage(), e);

        }

        return zipByte;

    }

    /**
     * Each entry is read into a fresh buffer that replaces the previous result, so only the last
     * entry's bytes are returned; with no entries the result is null.
     */
    protected static byte[] unZip(byte[] bytes) {

        byte[] unZipByte = null;

        try {

            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);

            ZipInputStream in = new ZipInputStream(bais);


            while (in.getNextEntry() != null) {

                byte[] buffer = new byte[ONE_KB];

                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                int count;

                while ((count = in.read(buffer, 0, buffer.length)) != -1) {
                    baos.write(buffer, 0, count);
                }

                unZipByte = baos.toByteArray();

                baos.flush();

                baos.close();
            }

            in.close();

            bais.close();

        } catch (Exception e) {

            FineLoggerFactory.getLogger().error(e.getMessage(), e);

        }

        return unZipByte;

    }

    /**
     * Returns the first '\' or '/' as a one-character string, or null for null, empty or
     * separator-free input.
     */
    protected static String getPathSeparator(String url) {

        String urlName = null;

        if (StringUtils.isNotEmpty(url)) {

            char[] urlCharArray = url.toCharArray();

            for (char urlChar : urlCharArray) {

                if (urlChar == '\\' || urlChar == '/') {

                    urlName = String.valueOf(urlChar);

                    break;

                }

            }

        }

        return urlName;

    }

    private static int getLastIndexOfSeparator(String url) {

        int index = -1;

        if (StringUtils.isNotEmpty(url)) {

            char[] urlName = url.toCharArray();

            for (int i = urlName.length - 1; i >= 0; i--) {

                char urlNameChar = urlName[i];

                if (urlNameChar == '\\' || urlNameChar == '/') {
                    index = i;
                    break;

                }

            }

        }

        return index;

    }

    /**
     * True only when the first separator is a backslash: "C:\a/b" counts, "a/b\c" does not.
     */
    public static boolean isWindowsPath(String path) {
        String separator = getPathSeparator(path);
        return separator != null && separator.equals("\\");
    }

    /**
     * A null stream and a read error both give an empty array, since partial output is discarded;
     * a non-null stream is always closed.
     */
    static byte[] inputStreamToByteArray(InputStream is) {

        byte[] result = new byte[0];

        if (is != null) {

            ByteArrayOutputStream os = new ByteArrayOutputStream();

            byte[] b = new byte[DEFAULT_BUFFER_SIZE];

            int len;

            try {

                while ((len = is.read(b)) != -1) {
                    os.write(b, 0, len);
                }

                result = os.toByteArray();

            } catch (IOException e) {

                FineLoggerFactory.getLogger().error(e.getMessage(), e);

            } finally {

                try {

                    is.close();
                    os.close();

                } catch (IOException e) {
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                }

            }

        }

        return result;

    }

    /**
     * Uses the platform default charset; read errors are logged and yield "", and close errors on
     * the input are ignored.
     */
    static String inputStreamToString(InputStream is) {
        String str = "";
        if (is != null) {
            try (StringBuilderWriter sw = new StringBuilderWriter()) {
                copy(is, sw, Charset.defaultCharset());
                str = sw.toString();
            } catch (IOException e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            } finally {
                close(is);
            }
        }
        return str;
    }

    private static void close(Closeable... closeables) {
        if (ArrayUtils.isNotEmpty(closeables)) {
            for (Closeable closeable : closeables) {
                try {
                    closeable.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Unlike the one-argument overload, read and decode errors reach the caller; the stream is
     * still closed and only a close failure is logged.
     */
    static String inputStreamToString(InputStream is, Charset charset) throws IOException {

        String str = "";

        if (is != null) {

            StringBuilderWriter sw = new StringBuilderWriter();

            try {

                copy(is, sw, charset);

                str = sw.toString();

            } finally {

                try {

                    is.close();
                    sw.close();

                } catch (IOException e) {

                    FineLoggerFactory.getLogger().error(e.getMessage(), e);

                }

            }

        }

        return str;

    }

    /**
     * Falls back to the default charset for null and copies 4096-char blocks until -1; it does not
     * close the reader, so callers close the underlying stream.
     */
    private static void copy(InputStream is, Writer writer, Charset charset) throws IOException {

        Charset usedCharset = (charset == null) ? Charset.defaultCharset() : charset;

        InputStreamReader reader = new InputStreamReader(is, usedCharset);

        char[] bs = new char[DEFAULT_BUFFER_SIZE];

        int len = 0;

        while (EOF != (len = reader.read(bs))) {

            writer.write(bs, 0, len);

        }

    }

    /**
     * Writer over an in-memory StringBuilder; flush and close do nothing, so toString still
     * returns the full text after close, and the base Writer methods not overridden here route
     * into write(char[], int, int).
     */
    private static class StringBuilderWriter extends Writer implements Serializable {

        private static final long serialVersionUID = -146927496096066153L;

        StringBuilderWriter() {
        }

        private final StringBuilder builder = new StringBuilder();

        @Override
        public Writer append(char value) {
            builder.append(value);
            return this;
        }

        @Override
        public Writer append(CharSequence value) {
            builder.append(value);
            return this;
        }

        @Override
        public Writer append(CharSequence value, int start, int end) {
            builder.append(value, start, end);
            return this;
        }

        @Override
        public void close() {
        }

        @Override
        public void flush() {
        }

        @Override
        public void write(String value) {
            if (value != null) {
                builder.append(value);
            }
        }

        @Override
        public void write(char[] cbuf, int off, int len) {
            if (cbuf != null) {
                builder.append(cbuf, off, len);
            }
        }

        public StringBuilder getBuilder() {
            return builder;
        }

        @Override
        public String toString() {
            return builder.toString();
        }

    }

}
