package com.fr.code.qr.utils;

import com.fr.code.qr.QRCode;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.UnsupportedEncodingException;

public class QRCodeCreateUtils {
    private static final char ERRORCORRENTLEVEL = 'L';
    private static final char ENCODEMODE = 'B';
    private static final int MODULESIZE = 2;

    public static BufferedImage getQRCodeBufferdImage(String src, int qr_version) throws Exception {
        // The text is encoded as GBK here, unlike the UTF-8 bytes used by QRcodeBarcode.
        boolean[][] code_matristic = getCodeOut(src.getBytes("GBK"), qr_version);
        int length = code_matristic.length * MODULESIZE;
        BufferedImage bufferedImage = new BufferedImage(length, length, BufferedImage.TYPE_INT_RGB);
        Graphics2D gs = createGraphics(bufferedImage, length);
        for (int i = 0; i < code_matristic.length; i++) {
            for (int j = 0; j < code_matristic.length; j++) {
                // The matrix is indexed as [column][row], so j is x and i is y.
                if (code_matristic[j][i]) {
                    gs.fillRect(j * MODULESIZE, i * MODULESIZE, MODULESIZE, MODULESIZE);
                }
            }
        }
        gs.dispose();
        return bufferedImage;
    }

    /**
     * Retries with the next version whenever encoding throws, recursing until one fits; there is
     * no upper version bound in this method.
     */
    private static boolean[][] getCodeOut(byte[] qrcodeData, int qr_version) throws UnsupportedEncodingException {
        QRCode qrCode = createQRCode(qr_version);
        boolean[][] code_matristic;
        try {
            code_matristic = qrCode.calQrcode(qrcodeData);
        } catch (Exception e) {
            // 当前版本容纳不下数据时，尝试更高的版本
            code_matristic = getCodeOut(qrcodeData, qr_version + 1);
        }
        return code_matristic;
    }

    private static QRCode createQRCode(int qr_version) {
        QRCode qrCode = new QRCode();
        qrCode.setQrcodeErrorCorrect(ERRORCORRENTLEVEL);
        qrCode.setQrcodeEncodeMode(ENCODEMODE);
        qrCode.setQrcodeVersion(qr_version);
        return qrCode;
    }

    private static Graphics2D createGraphics(BufferedImage bufferedImage, int length) {
        Graphics2D gs = bufferedImage.createGraphics();
        gs.setBackground(Color.WHITE);
        // The image is cleared to white first, because TYPE_INT_RGB starts out black.
        gs.clearRect(0, 0, length, length);
        gs.setColor(Color.BLACK);
        return gs;
    }
}
