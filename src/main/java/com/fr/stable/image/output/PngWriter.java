/*
 * Writes a PNG stream directly to the given output, one chunk at a time, and each chunk goes
 * through writeChunk, which frames the bytes with a big-endian length and a CRC. writeHeader
 * records the height, writeData loops over that stored height, and writeEnd adds IEND. Called
 * before writeHeader, writeData finds the height still 0 and writes no rows.
 */
package com.fr.stable.image.output;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/**
 * 直接写出PNG文件：文件头、IHDR、IDAT（不做行过滤，zlib压缩）和IEND。
 * 调用顺序为writeHeader、writeData、writeEnd，输出流不会被关闭。
 */
public class PngWriter {

    private static final byte[] SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};

    private static final int COMPRESSION_METHOD = 0;
    private static final int FILTER_METHOD = 0;
    private static final int INTERLACE_METHOD = 0;
    /**
     * 行过滤类型：None
     */
    private static final int FILTER_NONE = 0;

    private final OutputStream out;
    private int height;

    public PngWriter(OutputStream out) {
        this.out = out;
    }

    /**
     * 写出PNG签名和IHDR块
     *
     * @param width     宽度
     * @param height    高度
     * @param bitDepth  每个采样的位数
     * @param colorType 颜色类型，例如6表示带alpha的真彩色
     */
    public void writeHeader(int width, int height, int bitDepth, int colorType) throws IOException {
        this.height = height;
        out.write(SIGNATURE);
        // The IHDR data is always 13 bytes: width and height take four bytes each, followed by
        // five single bytes.
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream(13);
        writeInt(ihdr, width);
        writeInt(ihdr, height);
        ihdr.write(bitDepth);
        ihdr.write(colorType);
        ihdr.write(COMPRESSION_METHOD);
        ihdr.write(FILTER_METHOD);
        ihdr.write(INTERLACE_METHOD);
        writeChunk("IHDR", ihdr.toByteArray());
    }

    /**
     * 写出图像数据，每一行前加上过滤类型字节后整体压缩为一个IDAT块
     *
     * @param pixels   按行排列的像素字节
     * @param rowBytes 每行的字节数
     */
    public void writeData(byte[] pixels, int rowBytes) throws IOException {
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        // A Deflater passed in by the caller is not released when the stream finishes, which is
        // why end() in the finally block frees its native memory.
        Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION);
        try {
            DeflaterOutputStream dos = new DeflaterOutputStream(compressed, deflater);
            for (int row = 0; row < height; row++) {
                dos.write(FILTER_NONE);
                // This reads height * rowBytes bytes, so a shorter pixels array throws
                // IndexOutOfBoundsException. For example, 2 pixels of 8-bit RGBA give rowBytes 8,
                // so 3 rows come to 27 bytes once the filter bytes are added.
                dos.write(pixels, row * rowBytes, rowBytes);
            }
            // finish() writes out the remaining deflated data and the zlib trailer without closing
            // compressed, so the toByteArray call below gets the whole stream.
            dos.finish();
        } finally {
            deflater.end();
        }
        writeChunk("IDAT", compressed.toByteArray());
    }

    /**
     * 写出IEND块并刷新输出流
     */
    public void writeEnd() throws IOException {
        writeChunk("IEND", new byte[0]);
        out.flush();
    }

    private void writeChunk(String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes("US-ASCII");
        // The length counts only the data bytes, which is why IEND's length is 0.
        writeInt(out, data.length);
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        // The CRC covers the type and the data but not the length, and the int cast keeps the low
        // 32 bits of the long value.
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(OutputStream os, int value) throws IOException {
        // Bytes are written big-endian, most significant first, so 13 is written as 00 00 00 0D.
        os.write((value >>> 24) & 0xff);
        os.write((value >>> 16) & 0xff);
        os.write((value >>> 8) & 0xff);
        os.write(value & 0xff);
    }
}
