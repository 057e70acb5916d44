/*
 * Draws text as a QR code onto a Graphics2D. The constructor stores the data as UTF-8 bytes. The
 * first call to draw, getWidth or getHeight applies the error-correction level and version and
 * computes the module matrix. That matrix is cached for every later call, and each dark module is
 * painted as a filled square getRcodeDrawPix pixels wide.
 */
package com.fr.code.qr;

import com.fr.code.BarcodeImpl;
import com.fr.code.Module;
import com.fr.code.bar.BarcodeException;
import com.fr.code.bar.output.AbstractOutput;
import com.fr.code.bar.output.GraphicsOutput;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.pinyin.ChineseHelper;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.io.UnsupportedEncodingException;

public class QRcodeBarcode extends BarcodeImpl {

    /**
     * Stays null if getBytes throws, because the constructor only logs the exception.
     */
    private byte[] dataBytes = null;
    /**
     * Null until getPaintRect first computes it and never reset afterwards, so it keeps the level
     * and version read at that moment.
     */
    private boolean[][] paintRect = null;
    private QRCode qrcode = new QRCode();

    public QRcodeBarcode(String data) throws BarcodeException {
        super(data);
        // These are starting values: initQRCodeAttr overwrites the level and version before the
        // matrix is computed, while byte mode 'B' set here remains.
        qrcode.setQrcodeErrorCorrect('M');  //纠错等级
        qrcode.setQrcodeEncodeMode('B');    //定义编码模式
        qrcode.setQrcodeVersion(7);              //设置版本
        try {
            dataBytes = data.getBytes("UTF-8");  //转化成utf8编码
        } catch (UnsupportedEncodingException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * A nonzero code is used as the version unchanged, and zero means it is estimated from the
     * data length. That estimate is doubled when the data contains Chinese, so 30 characters at
     * level code 1 give 3, or 6 with Chinese.
     */
    protected int QRCodeversiontoint(int code) {
        if(code!=0){
            return code;
        }
        int aChar= ChineseHelper.containChinese(data)?2:1;
        return versionForLength()*aChar;
    }

    /**
     * Divides the length by the characters per step, rounds to the nearest integer and adds one:
     * 30 characters at 13 per step give round(2.31) + 1 = 3.
     */
    private int versionForLength() {
        return (int) Math.round(data.length()*1.0/charsPerVersionStep(getRCodeErrorCorrect()))+1;
    }

    /**
     * Each higher error-correction code allows 3 fewer characters per version step: 0 gives 16, 1
     * gives 13, 2 gives 10 and 3 gives 7.
     */
    private int charsPerVersionStep(int code) {
        return 16-code*3;
    }

    /**
     * Codes 0 to 3 map to L, M, Q and H, and any other code falls back to M.
     */
    private char errorCorrectLevelChar(int code) {
        char type = 'M';
        switch (code) {
            case 0:
                type = 'L';
                break;
            case 1:
                type = 'M';
                break;
            case 2:
                type = 'Q';
                break;
            case 3:
                type = 'H';
                break;
        }
        return type;
    }

    public void draw(Graphics2D g,int x,int y) {
        //先设置二维码的颜色
        g.setBackground(Color.WHITE);
        // Only dark modules are filled, and setBackground affects only later clearRect calls, so
        // light modules show whatever is already on g.
        g.setColor(Color.BLACK);
        //对于二维码的每一个黑块，用绘图命令fillRect在相应的位置画一个同样大小的黑块
        int pix=getRcodeDrawPix();
        // For empty data the method returns before the matrix is ever computed.
        if (ArrayUtils.isEmpty(dataBytes)) {
            return;
        }
        boolean[][] rect = getPaintRect();
        // The matrix is square, so its length bounds both loops. The first index is the column and
        // the second the row, so module (2,5) with pix 3 is painted at (x+6, y+15).
        for (int j = 0; j< rect.length; j++) {
            for (int i = 0; i< rect.length; i++) {
                if (rect[i][j]) {
                    g.fillRect(x+ i*pix, y+ j*pix,pix,pix);
                }
            }
        }
    }

    /**
     * Must run before calQrcode so the matrix uses the current level and version, and getPaintRect
     * calls it first.
     */
    private void initQRCodeAttr() {
        qrcode.setQrcodeErrorCorrect(errorCorrectLevelChar(getRCodeErrorCorrect()));  //纠错等级
        qrcode.setQrcodeVersion(QRCodeversiontoint(getRCodeVersion()));        //设置版本

    }

    /**
     * Computes the matrix on the first call only and returns the cached array on later calls.
     */
    private boolean[][] getPaintRect() {
        if(paintRect==null){
            initQRCodeAttr();
            paintRect=qrcode.calQrcode(dataBytes);
        }
        return paintRect;
    }

    protected Dimension draw(GraphicsOutput output, int x, int y, double moduleWidth, double height) {
        return null;
    }

    protected Dimension draw(AbstractOutput output, int x, int y, double moduleWidth, double height) {
        return null;
    }

    /**
     * Gives the side length in pixels as module count times pixel size, so a version 7 matrix of
     * 45 modules at 4 pixels is 180. getHeight returns the same value because the code is square.
     */
    public int getWidth() {
        return getPaintRect().length*getRcodeDrawPix();
    }

    public int getHeight() {
        return getPaintRect().length*getRcodeDrawPix();
    }

    protected Module calculateChecksum() {
        return null;
    }

    protected Module[] encodeData() {
        return null;
    }

    protected double getBarcodeWidth(int defaultModuleWidth) {
        return 0;
    }

    protected Module getPostAmble() {
        return null;
    }

    protected Module getPreAmble() {
        return null;
    }
}
