package com.fr.stable.unit;

import com.fr.stable.FCloneable;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 统一的单位长度。
 * 不使用double及float，因为浮点数的计算会出现些许误差，用long保存长度以保证精确。
 * <p>
 * FU是FR的最小单位
 *
 */

public abstract class UNIT implements FCloneable, Serializable {

    // Points per inch.
    public final static int PT_PER_INCH = 72;
    //之前惯例，对0的长度使用这个值
    public final static FU ZERO = new FU(0);
    private final long fu;

    /**
     * 创建一个使用long的长度
     *
     * @param fu 长度
     */
    protected UNIT(long fu) {
        this.fu = fu;
    }

    /**
     * The float is turned into a decimal string first so that 30.3f stays 30.3. The value is then
     * scaled and truncated to a long before the extra multiplier is applied.
     */
    protected UNIT(float fu) {
        //先转为String, 不然精度丢失. 比如30.3f会变成30.300000190734863
        this.fu = (new BigDecimal("" + fu)).multiply(getScaleNumber()).longValue() * getMoreFUScale();
    }

    protected abstract BigDecimal getScaleNumber();

    protected abstract long getMoreFUScale();

    /**
     * 将 FU 转换成像素
     *
     * @param dpi 每英寸的像素数量
     * @return 转换后的像素
     */
    public int toPixI(int dpi) {
        // This is fu * dpi / 3657600, split into two divisions. Example: 3657600 FU at 96 dpi
        // gives 96 px. The product is a long, and the result is truncated toward zero.
        return (int) (fu * dpi / 36576 / 100);
    }

    /**
     * 将 FU 转换成像素
     *
     * @param dpi 每英寸的像素数量
     * @return 转换后的像素
     */
    public static int toPixI(long fu, int dpi) {
        return (int) (fu * dpi / 36576 / 100);
    }

    /**
     * 将 FU 转换成像素
     *
     * @param dpi 每英寸的像素数量
     * @return 像素
     */
    public float toPixF(int dpi) {
        return fu * dpi / 100f / 36576f;
    }

    /**
     * 将 FU 转换成像素
     *
     * @param dpi 每英寸的像素数量
     * @return 像素
     */
    public double toPixD(int dpi) {
        return fu * dpi / 100.0 / 36576.0;
    }

    /**
     * 转成一个fu值
     *
     * @return 单位长度
     */
    public long toFU() {
        return fu;
    }

    /**
     * fu是否小于0
     *
     * @return true表示小于
     */
    public boolean less_than_zero() {
        return fu < 0;
    }

    public boolean equal_zero() {
        return fu == 0;
    }

    public boolean more_than_zero() {
        return fu > 0;
    }

    public boolean more_than_or_equal_zero() {
        return fu >= 0;
    }

    public boolean less_than_or_equal_zero() {
        return fu <= 0;
    }

    public boolean not_equal_zero() {
        return fu != 0;
    }

    /**
     * 以厘米为单位，不要使用这个函数计算，只显示，因为丢失了精度，显示最多到0.01
     *
     * @return 厘米长度
     */
    public float toCMValue4Scale2() {
        // 14400 FU per 0.01 cm means 1440000 FU per cm. The integer division drops everything
        // below 0.01 cm before the float step.
        return fu / 14400 / 100f;
    }

    public float toINCHValue4Scale3() {
        // The factor of 10 keeps three decimals of an inch. Example: 3657600 FU gives 1.0.
        return fu * 10 / 36576 / 1000f;
    }

    /**
     * 以毫米为单位，不要使用这个函数计算，只显示，因为丢失了精度,显示最多到0.01
     *
     * @return 毫米长度
     */
    public float toMMValue4Scale2() {
        // 1440 FU per 0.01 mm. Example: 144000 FU gives 1.0 mm.
        return fu / 1440 / 100f;
    }

    /**
     * 以PT为单位，不要使用这个函数计算，只显示，因为丢失了精度,显示最多到0.01
     *
     * @return PT长度
     */
    public float toPTValue4Scale2() {
        // 508 FU per 0.01 pt, because 3657600 / 72 / 100 is 508.
        return fu / 508 / 100f;
    }

    /**
     * 是否相等
     *
     * @param obj 另一个对象
     * @return 相等则返回true
     */
    public boolean equals(Object obj) {
        // Compares only the length, so subclasses that inherit this method compare equal across
        // types.
        return obj instanceof UNIT &&
                ((UNIT) obj).fu == fu;
    }

    public FU add(UNIT o) {
        if (o == null) {
            // A null operand counts as zero; the result is always a cached FU, whatever subclass
            // this is.
            return FU.getInstance(fu);
        }
        // The long sum can overflow silently.
        return FU.getInstance(fu + o.toFU());
    }

    public FU subtract(UNIT o) {
        if (o != null) {
            return FU.getInstance(fu - o.toFU());
        } else {
            return FU.getInstance(fu);
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * 取两个单位中的较大值
     *
     * @param a 单位一
     * @param b 单位二
     * @return 较大的单位
     */
    public static UNIT max(UNIT a, UNIT b) {
        if (a == null || b == null) {
            // If one side is null the other is returned, and null comes back only when both are
            // null.
            return (a == null) ? b : a;
        }
        if (a.toFU() > b.toFU()) {
            return a;
        }
        return b;
    }

    /**
     * 取两个单位中的较小值
     *
     * @param a 单位一
     * @param b 单位二
     * @return 较小的单位
     */
    public static UNIT min(UNIT a, UNIT b) {
        if (a == null || b == null) {
            return (a == null) ? b : a;
        }
        if (a.toFU() > b.toFU()) {
            return b;
        }
        return a;
    }

    @Override
    public int hashCode() {
        // Folds the long into an int the same way Long.hashCode does, plus 10. It is consistent
        // with equals, which compares only fu.
        return 10 + (int) (fu ^ (fu >>> 32));
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(this.getClass().getName()).append("[");
        builder.append("fu=").append(fu).append("]");
        return builder.toString();
    }
}
