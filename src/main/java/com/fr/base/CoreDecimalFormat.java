/*
 * Formats numbers with a DecimalFormat pattern, rounding half-up through BigDecimal first when the
 * pattern is plain. Constructors and applyPattern store the pattern and call initFormatArr, which
 * sets that flag and splits the pattern at '.'. formatRoundingModeUp then either rounds to the
 * fraction width from getScale before formatting, or formats directly and drops the minus sign
 * from a negative zero.
 */
package com.fr.base;

import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.stable.CommonUtils;
import com.fr.stable.StringUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class CoreDecimalFormat extends DecimalFormat {

    private String pattern;

    /**
     * Transient like useSelfFormat, so after deserialization this is null and the flag is false,
     * which sends formatting down the plain DecimalFormat path.
     */
    private transient String[] formatArr;

    private transient boolean useSelfFormat = false;

    /**
     * Leaves pattern null, so formatRoundingModeUp returns the value's plain string.
     */
    public CoreDecimalFormat() {

    }

    @Deprecated
    public CoreDecimalFormat(DecimalFormat df, String pattern) {
        super(pattern);
        this.pattern = pattern;
        initFormatArr();
    }

    public CoreDecimalFormat(String pattern) {
        super(pattern);
        this.pattern = pattern;
        initFormatArr();
    }

    private void initFormatArr() {
        if (!StringUtils.isEmpty(pattern)) {
            // Patterns with percent, per-mille, exponent or currency signs skip the BigDecimal path and go
            // straight to DecimalFormat.
            useSelfFormat = !pattern.contains("%") && !pattern.contains("\u2030") && !pattern.contains("E") && !pattern.contains("¤");
            if (useSelfFormat) {
                formatArr = pattern.split("\\.");
            }
        }
    }

    /**
     * Counts leading '0' and '#' characters up to the first other one: "00;-0" gives 2.
     */
    private static int getScale(String string) {
        int scale = 0;
        for (int i = 0; i < string.length(); i++) {

            char c = string.charAt(i);
            if (c == '0' || c == '#') {
                scale++;
            } else {
                break;
            }
        }
        return scale;
    }

    @Override
    public String toPattern() {
        return pattern;
    }

    @Override
    public void applyPattern(String pattern) {
        // The superclass applies the pattern first, so a pattern it rejects leaves the stored
        // pattern and flags unchanged.
        super.applyPattern(pattern);
        this.pattern = pattern;
        initFormatArr();
    }

    public String formatRoundingModeUp(Object obj) {
        return formatNumberInJDK1_4(obj);
    }

    private String formatNumberInJDK1_4(Object obj) {
        if (StringUtils.isEmpty(pattern)) {
            return GeneralUtils.objectToString(obj);
        }
        if (useSelfFormat) {
            BigDecimal value = null;

            if (formatArr.length > 1) {
                int scale = getScale(formatArr[1]);
                // With pattern "#,##0.00" the scale is 2, so 2.345 rounds half-up to 2.35 before
                // format is applied.
                value = new BigDecimal(GeneralUtils.objectToString(obj)).setScale(scale, BigDecimal.ROUND_HALF_UP);
            } else if (formatArr.length == 1) {
                value = new BigDecimal(GeneralUtils.objectToString(obj)).setScale(0, BigDecimal.ROUND_HALF_UP);
            }

            return format(value);
        } else {
            String result = format(obj);
            // Under "0.00%", -0.00001 formats as "-0.00%", and the leading minus is removed to
            // give "0.00%".
            if (isNegativeZero(result)) {
                return result.substring(1);
            }
            return result;
        }
    }

    public boolean isNegativeZero(String val) {
        if (val.startsWith("-")) {
            boolean valueIsZero;
            int len = val.length();
            for (int i = 0; i < len; i++) {
                char ch = val.charAt(i);
                if (CommonUtils.isNum(ch) && ch != '0') {
                    valueIsZero = false;
                    return valueIsZero;
                }
            }
            valueIsZero = true;
            return valueIsZero;
        }
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality uses only the stored pattern and the rounding mode.
        return obj instanceof CoreDecimalFormat && ComparatorUtils.equals(((CoreDecimalFormat) obj).pattern, pattern) &&
                ComparatorUtils.equals(((CoreDecimalFormat) obj).getRoundingMode(), getRoundingMode());
    }
}
