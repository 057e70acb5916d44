/*
 * Hands out shared FU length instances: getInstance and valueOfPix both go through getCache, which
 * returns the two default constants and ZERO directly and otherwise looks up or creates one FU per
 * value in a concurrent map. A lock guards creation so that threads missing the same value
 * together end up sharing one instance. Two FUs are equal only when the other object is also an FU
 * with the same length.
 */
package com.fr.stable.unit;

import com.fr.stable.collections.concurrent.map.LongConcurrentHashMap;
import com.fr.stable.collections.concurrent.map.LongMap;

import java.math.BigDecimal;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The internal coordinate unit, similar to DPI, PPI. Any drawings of
 * grids should be drawn in the FU, transferring to pixels when they
 * are the time to draw on a screen or printer.<br>
 * FU的分辨率为3657600 / inch
 *
 */
public class FU extends UNIT {
    public static final long DEFAULT_WIDTH = 2743200;    // 默认宽
    public static final long DEFAULT_HEIGHT = 723900;    // 默认高
    public static final FU DEFAULT_WIDTH_FU = new FU(DEFAULT_WIDTH);
    public static final FU DEFAULT_HEIGHT_FU = new FU(DEFAULT_HEIGHT);

    /**
     * 单位的长度
     *
     * @return 长度
     */
    public long getLen() {
        return toFU();
    }

    public static FU getInstance(long fu) {
        return getCache(fu);
    }


    public static FU valueOfPix(int pix, int dpi) {
        // There are 3657600 FU per inch, so pixels are multiplied by that and divided by dpi; for
        // example 96 px at 96 dpi gives 3657600. Long division truncates, and a dpi of 0 throws
        // ArithmeticException.
        long fu = pix * 3657600L / dpi;
        return getCache(fu);
    }

    private static LongMap<FU> cache = new LongConcurrentHashMap<FU>(16);
    private static ReentrantLock lock = new ReentrantLock();

    private static FU getCache(long fu) {
        // Default and zero lengths return the preset constants without touching the map, so they
        // never get a second instance.
        if (fu == DEFAULT_WIDTH) {
            return DEFAULT_WIDTH_FU;
        }
        if (fu == DEFAULT_HEIGHT) {
            return DEFAULT_HEIGHT_FU;
        }
        if (fu == 0L){
            return FU.ZERO;
        }
        FU fuR = cache.get(fu);
        if (fuR == null) {
            lock.lock();
            // Looking up again under the lock keeps two threads that both missed from storing
            // different instances for the same value.
            fuR = cache.get(fu);
            if (fuR == null) {
                fuR = new FU(fu);
                cache.put(fu, fuR);
            }
            lock.unlock();
        }
        return fuR;
    }


    protected FU(long fu) {
        super(fu);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof FU) {
            return super.equals(obj);
        }
        return false;
    }

    /**
     * FU is built only through its long constructor, so the scale hooks used by the float
     * constructor of UNIT are not supported here.
     */
    @Override
    protected long getMoreFUScale() {
        throw new UnsupportedOperationException();
    }

    @Override
    protected BigDecimal getScaleNumber() {
        throw new UnsupportedOperationException();
    }
}
