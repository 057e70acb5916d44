/*
 * Barcode base whose drawing works in fractional module widths. The integer draw inherited from
 * Barcode is overridden to forward to the abstract double-based draw when the output is an
 * AbstractOutput. For any other output, or when that draw returns null, it draws nothing and
 * reports a size built from getBarcodeWidth and the bar height. Subclasses supply the encoded
 * modules, checksum, pre- and postamble, the width and the fractional draw. The QR fields have
 * only getters here, with defaults of level M, automatic version and two pixels per module.
 */
package com.fr.code;

import com.fr.code.bar.Barcode;
import com.fr.code.bar.BarcodeException;
import com.fr.code.bar.output.AbstractOutput;
import com.fr.code.bar.output.Output;
import com.fr.code.bar.output.OutputException;

import java.awt.Dimension;

/**
 * 条码的基类: 模块宽度与高度可以是小数, 并带有二维码的属性(纠错等级、版本、每个模块的像素数).
 */
public abstract class BarcodeImpl extends Barcode {

    /**
     * 二维码纠错等级: 0 L, 1 M, 2 Q, 3 H
     */
    private int rCodeErrorCorrect = 1;

    /**
     * 二维码版本, 0为按内容自动计算
     */
    private int rCodeVersion = 0;

    /**
     * 二维码每个模块的像素数
     */
    private int rcodeDrawPix = 2;

    protected BarcodeImpl(String data) throws BarcodeException {
        super(data);
    }

    public int getRCodeErrorCorrect() {
        return rCodeErrorCorrect;
    }

    public int getRCodeVersion() {
        return rCodeVersion;
    }

    public int getRcodeDrawPix() {
        return rcodeDrawPix;
    }

    @Override
    protected abstract Module[] encodeData();

    @Override
    protected abstract Module calculateChecksum();

    @Override
    protected abstract Module getPreAmble();

    @Override
    protected abstract Module getPostAmble();

    /**
     * 以给定的模块宽度计算条码的宽度
     *
     * @param defaultModuleWidth 模块宽度
     * @return 条码宽度
     */
    protected abstract double getBarcodeWidth(int defaultModuleWidth);

    /**
     * 绘制条码
     *
     * @param output      输出
     * @param x           左上角x
     * @param y           左上角y
     * @param moduleWidth 最窄的条的宽度
     * @param height      条的高度
     * @return 绘制的大小
     */
    protected abstract Dimension draw(AbstractOutput output, int x, int y, double moduleWidth, double height) throws OutputException;

    @Override
    protected Dimension draw(Output output, int x, int y, int barWidth, int barHeight) throws OutputException {
        if (output instanceof AbstractOutput) {
            // The int bar width and height widen to double without loss, so the fractional draw
            // sees the same values.
            Dimension size = draw((AbstractOutput) output, x, y, (double) barWidth, (double) barHeight);
            if (size != null) {
                return size;
            }
        }
        // The width is rounded up so the reported size covers a partial last pixel. Example: a
        // computed width of 101.3 reports 102.
        return new Dimension((int) Math.ceil(getBarcodeWidth(barWidth)), barHeight);
    }
}
