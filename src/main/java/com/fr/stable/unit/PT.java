package com.fr.stable.unit;

/**
 * 磅（point），1英寸等于72磅
 */
public final class PT {

    private PT() {
    }

    /**
     * 把磅转换成像素
     *
     * @param pt  磅数
     * @param dpi 每英寸的像素数量
     * @return 像素，例如12磅在96dpi下是16像素
     */
    public static double pt2pix(double pt, int dpi) {
        // pt is a double, so the division is done in double and small results are not truncated.
        return pt * dpi / UNIT.PT_PER_INCH;
    }
}
