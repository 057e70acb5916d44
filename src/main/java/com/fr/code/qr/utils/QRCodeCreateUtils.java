/*
 * Renders a string as a QR code BufferedImage. The text is encoded as GBK bytes, and a matrix is
 * computed starting at the given version, moving up one version each time calculation throws. Each
 * dark module is then painted as a 2-pixel black square on a white image.
 */
package com.fr.code.qr.utils;

import com.fr.code.qr.QRCode;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.UnsupportedEncodingException;

public class QRCodeCreateUtils {
    private static final char ERROR_CORRECT_LEVEL = 'L';
    private static final char ENCODE_MODE = 'B';
    /**
     * Pixel side of one module, so a 21-module version 1 matrix yields a 42-pixel square image.
     */
    private static final int MODULE_SIZE = 2;

    public static BufferedImage getQRCodeBufferdImage(String src, int version) throws Exception {
        boolean[][] matrix = getCodeOut(src.getBytes("GBK"), version);
        int length = matrix.length * MODULE_SIZE;
        BufferedImage bufferedImage = new BufferedImage(length, length, BufferedImage.TYPE_INT_RGB);
        Graphics2D gs = createGraphics(bufferedImage, length);
        // Here i is the row and j the column, matching the matrix's [column][row] indexing.
        for (int i = 0; i < matrix.length; i++) {
            for (int j = 0; j < matrix.length; j++) {
                if (matrix[j][i]) {
                    gs.fillRect(j * MODULE_SIZE, i * MODULE_SIZE, MODULE_SIZE, MODULE_SIZE);
                }
            }
        }
        // Releases the graphics context once all modules are drawn, and the image keeps its
        // pixels.
        gs.dispose();
        return bufferedImage;
    }

    /**
     * Recursion grows by one level for each rejected version, and the matrix returned comes from
     * the first version whose calculation does not throw.
     */
    private static boolean[][] getCodeOut(byte[] qrcodeData, int version) throws UnsupportedEncodingException {
        QRCode qrCode = createQRCode(version);
        boolean[][] matrix;
        try {
            matrix = qrCode.calQrcode(qrcodeData);
        } catch (Exception e) {
            // 当前版本容纳不下数据时，尝试更高的版本
            matrix = getCodeOut(qrcodeData, version + 1);
        }
        return matrix;
    }

    private static QRCode createQRCode(int version) {
        QRCode qrCode = new QRCode();
        qrCode.setQrcodeErrorCorrect(ERROR_CORRECT_LEVEL);
        qrCode.setQrcodeEncodeMode(ENCODE_MODE);
        qrCode.setQrcodeVersion(version);
        return qrCode;
    }

    private static Graphics2D createGraphics(BufferedImage bufferedImage, int length) {
        Graphics2D gs = bufferedImage.createGraphics();
        gs.setBackground(Color.WHITE);
        // A new TYPE_INT_RGB image starts all black, so it is cleared to white before black is set
        // for the modules.
        gs.clearRect(0, 0, length, length);
        gs.setColor(Color.BLACK);
        return gs;
    }
}
