package com.fr.general;

import com.fr.general.doubleparse.NumberParser;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.stable.ArrayProvider;
import com.fr.stable.AssistUtils;
import com.fr.stable.Primitive;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.pinyin.ChineseHelper;
import com.fr.stable.pinyin.PinyinHelper;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Utils for compare
 */
public class ComparatorUtils {

    /**
     * Static helpers only; no instances are made.
     */
    private ComparatorUtils() {
    }

    /**
     * Check the equality of the input string.
     *
     * @param s1 String to be compared.
     * @param s2 String to be compared.
     * @return Return true if the strings are identical otherwise false.
     */
    public static boolean equals(String s1, String s2) {
        return StringUtils.equals(s1, s2);
    }

    /**
     * Boxed types whose longValue() is exact, so they can be widened to BigInteger or BigDecimal
     * without going through their text.
     */
    private static Class[] commonIntNumberType = new Class[]{Integer.class, Long.class, Short.class, Byte.class};

    private static boolean isCommonIntNumber(Number number) {
        return isBelongTypeArray(commonIntNumberType, number);
    }

    private static Class[] commonDecimalNumberType = new Class[]{Double.class, Float.class};

    private static boolean isBelongTypeArray(Class[] classArray, Number number) {
        for (int index = 0; index < classArray.length; index++) {
            if (classArray[index].isInstance(number)) {
                return true;
            }
        }
        return false;
    }

    /*
      * 空值总是小于非空值
      */

    public static int compare(Object o1, Object o2) {
        // Null sorts before any value. Non-null values with no date or number handling are ordered
        // by lower-cased text.
        return compare(o1, o2, new Comparator() {

            public int compare(Object o1, Object o2) {
                return o1.toString().toLowerCase().compareTo(o2.toString().toLowerCase());
            }
        });
    }

    /**
     * Compare two object
     * Return an integer less than 0 if the first object is less than the second,
     * zero if they are equal, and a value greater than 0 if the first object is
     * greater than the second. Dates are compared by value.
     *
     * @param o1 one object
     * @param o2 another object
     * @return An integer less than 0 if the first object is less than the second,
     * zero if they are equal, and a value greater than 0 if the first object is
     * greater than the second.
     */
    public static int compare(Object o1, Object o2,
                              Comparator comparator) {
        if (o1 == null || o2 == null) {
            // Two nulls give 0; a single null is the smaller side.
            return o1 == null && o2 == null ? 0 : (o1 == null ? -1 : 1);
        }

        // One Date is enough to compare both sides as instants. A side that converts to null
        // counts as 0 millis, the same as the epoch.
        if (o1 instanceof Date || o2 instanceof Date) {
            Date date1 = DateUtils.object2Date(o1, true);
            Date date2 = DateUtils.object2Date(o2, true);

            long t1 = (date1 == null) ? 0L : date1.getTime();
            long t2 = (date2 == null) ? 0L : date2.getTime();

            return t1 < t2 ? -1 : (t1 == t2 ? 0 : 1);
        }

        // A Number against anything else makes the other side numeric when its text parses. So 5
        // against "10" gives -1 instead of the text order. Text that does not parse stays as it is
        // and drops to the text comparison below.
        if (o1 instanceof Number && !(o2 instanceof Number)) {
            o2 = parseDouble(o2);
        }
        if (o2 instanceof Number && !(o1 instanceof Number)) {
            o1 = parseDouble(o1);
        }

        if (o1 instanceof Number && o2 instanceof Number) {
            return compareNumber((Number) o1, (Number) o2);
        } else {
            // Both sides are lower-cased first, so the given comparator only ever sees lower-case
            // text.
            return comparator.compare(o1.toString().toLowerCase(), o2.toString().toLowerCase());
        }
    }

    private static int compareNumber(Number o1, Number o2) {
        // This check runs before the BigDecimal branch because an infinite Double has the text
        // "Infinity", which the BigDecimal constructor rejects.
        if (isInfinite(o1, o2)) {
            return compare(o1.doubleValue(), o2.doubleValue());
        }
        // BigDecimal takes precedence over BigInteger, so a mix of the two is compared exactly as
        // decimals. Everything else falls back to doubles with the tolerant compare at the end of
        // the class.
        if (o1 instanceof BigDecimal || o2 instanceof BigDecimal) {
            return compareIfHasBigDecimal(o1, o2);
        } else if (o1 instanceof BigInteger || o2 instanceof BigInteger) {
            return compareIfHasBigInteger(o1, o2);
        } else {
            return compare(o1.doubleValue(), o2.doubleValue());
        }
    }

    private static int compareIfHasBigInteger(Number o1, Number o2) {
        if (o1 instanceof BigInteger && o2 instanceof BigInteger) {
            return ((BigInteger) o1).compareTo((BigInteger) o2);
        }
        if (o1 instanceof BigInteger) {
            BigInteger bigO1 = (BigInteger) o1;
            return compareBigIntegerWithOther(bigO1, o2);
        } else {
            // The arguments are swapped for the helper, so the sign is flipped back.
            return -compareBigIntegerWithOther((BigInteger) o2, o1);
        }
    }

    private static int compareIfHasBigDecimal(Number o1, Number o2) {
        if (o1 instanceof BigDecimal && o2 instanceof BigDecimal) {
            return ((BigDecimal) o1).compareTo((BigDecimal) o2);
        }
        if (o1 instanceof BigDecimal) {
            BigDecimal bigO1 = (BigDecimal) o1;
            return compareBigDecimalWithOther(bigO1, o2);
        } else {
            // Same swap and sign flip as for BigInteger.
            return -compareBigDecimalWithOther((BigDecimal) o2, o1);
        }
    }

    private static boolean isInfinite(Number o1, Number o2) {
        return ((o1 instanceof Double && ((Double) o1).isInfinite()) ||
                (o2 instanceof Double && ((Double) o2).isInfinite()));
    }

    private static int compareBigDecimalWithOther(BigDecimal bigDecimal, Number other) {
        if (isCommonIntNumber(other)) {
            return bigDecimal.compareTo(new BigDecimal(other.longValue()));
        } else {
            // Going through toString keeps the short decimal form, so Double 0.1 compares as
            // exactly 0.1 rather than as its binary expansion.
            return bigDecimal.compareTo(new BigDecimal(other.toString()));
        }
    }

    private static int compareBigIntegerWithOther(BigInteger bigInteger, Number other) {
        if (isCommonIntNumber(other)) {
            return bigInteger.compareTo(BigInteger.valueOf(other.longValue()));
        } else {
            return new BigDecimal(bigInteger).compareTo(new BigDecimal(other.toString()));
        }
    }

    /**
     * Ranks in order: Java null first, then Primitive.NULL, then the rest by compareIfNotNull,
     * which throws IllegalArgumentException for types it does not handle.
     */
    public static int compareSQLType(Object o1, Object o2) throws IllegalArgumentException {
        if (o1 == null || o2 == null) {
            return compareIfHasNull(o1, o2);
        }
        if (o1 == Primitive.NULL || o2 == Primitive.NULL) {
            return compareIfHasPrimitiveNull(o1, o2);
        }
        return compareIfNotNull(o1, o2);
    }

    /**
     * Works like compareSQLType with two extra ranks. The StringUtils.EMPTY instance, matched by
     * identity and not by content, sorts below other values. When either side parses as a number,
     * numbers come before non-numbers, so "abc" against 3 gives 1.
     */
    public static int compareCommonType(final Object o1, final Object o2) {
        if (o1 == null || o2 == null) {
            return compareIfHasNull(o1, o2);
        }
        if (o1 == Primitive.NULL || o2 == Primitive.NULL) {
            return compareIfHasPrimitiveNull(o1, o2);
        }
        if (o1 == StringUtils.EMPTY || o2 == StringUtils.EMPTY) {
            return compareIfHasEmpty(o1, o2);
        }
        if (hasNumberType(o1, o2)) {
            Object parseO1 = parseDouble(o1);
            Object parseO2 = parseDouble(o2);
            return compareIfHasNumber(parseO1, parseO2);
        }

        // Text that is not numeric on either side is ordered per character, using pinyin for
        // Chinese.
        if (o1 instanceof String && o2 instanceof String) {
            return compareStringIfNotNull((String) o1, (String) o2);
        }

        return compareIfNotNull(o1, o2);
    }

    /**
     * Callers make sure at least one side is a Number; a non-number side is always the greater.
     */
    private static int compareIfHasNumber(Object o1, Object o2) {
        if (!(o1 instanceof Number)) {
            return 1;
        }
        if (!(o2 instanceof Number)) {
            return -1;
        }
        return compareNumber((Number) o1, (Number) o2);
    }

    private static int compareStringIfNotNull(String o1, String o2) {

        // Equal strings return at once without the per-character walk.
        if (o1.compareTo(o2) == 0) {
            return 0;
        }

        int len1 = o1.length();
        int len2 = o2.length();
        int minLen = Math.min(len1, len2);

        for (int i = 0; i < minLen; i++) {
            String s1 = String.valueOf(o1.charAt(i));
            String s2 = String.valueOf(o2.charAt(i));
            int compare = 0;
            // Pinyin is used only when both characters are Chinese. Two characters with the same
            // pinyin give 0 and the walk moves on. Any other pair goes to compareIfNotNull, which
            // orders digits as numbers ahead of other characters and the rest by code point.
            if (ChineseHelper.isChinese(s1) && ChineseHelper.isChinese(s2)) {
                compare = compareIfNotNull(PinyinHelper.parseCNToPinyin(s1), PinyinHelper.parseCNToPinyin(s2));
            } else {
                compare = compareIfNotNull(s1, s2);
            }
            if (compare != 0) {
                return compare;
            }
        }
        // All shared positions are equal, so the shorter string sorts first: "ab" against "abc"
        // gives -1.
        return len1 - len2;
    }

    /**
     * The identity test also covers the both-null case.
     */
    private static int compareIfHasNull(Object o1, Object o2) {
        if (o1 == o2) {
            return 0;
        }
        return o1 == null ? -1 : 1;
    }

    /**
     * NULL视为比任何数字都小。
     */
    private static int compareIfHasPrimitiveNull(Object o1, Object o2) {
        // Only reached when neither side is Java null.
        if (o1 == o2) {
            return 0;
        }
        return o1 == Primitive.NULL ? -1 : 1;
    }

    private static int compareIfHasEmpty(Object o1, Object o2) {
        if (o1 == o2) {
            return 0;
        }
        return o1 == StringUtils.EMPTY ? -1 : 1;
    }

    /**
     * Both sides must be non-null.
     */
    private static int compareIfNotNull(Object o1, Object o2) {
        if (o1 == o2) {
            return 0;
        }
        if (o1.equals(o2)) {
            return 0;
        }
        // Numeric strings become Doubles first, so "10" against "9" is ordered as numbers and
        // gives 1.
        if (o1 instanceof String && StableUtils.isNumber((String) o1)) {
            o1 = parseDouble(o1);
        }
        if (o2 instanceof String && StableUtils.isNumber((String) o2)) {
            o2 = parseDouble(o2);
        }

        if (o1 instanceof Number || o2 instanceof Number) {
            return compareIfHasNumber(o1, o2);
        }

        if (o1 instanceof String && o2 instanceof String) {
            return ((String) o1).compareTo((String) o2);
        }

        // Delegates to compare(Object, Object), which turns both sides into dates.
        if (o1 instanceof Date || o2 instanceof Date) {
            return compare(o1, o2);
        }

        // Booleans, and whatever they meet, are ordered by text, so false sorts before true.
        if (o1 instanceof Boolean || o2 instanceof Boolean) {

            return (o1.toString().compareTo(o2.toString()));
        }

        throw new IllegalArgumentException("Unknown comparable type:" + o1.getClass() + " " + o2.getClass());
    }

    /**
     * True when either side is a Number or text that parses as one.
     */
    private static boolean hasNumberType(Object o1, Object o2) {
        Object parseO1 = parseDouble(o1);
        Object parseO2 = parseDouble(o2);
        return parseO1 instanceof Number || parseO2 instanceof Number;
    }

    /**
     * 是否x在y中
     *
     * @param x
     * @param y
     * @return 是否x在y中
     */
    public static boolean arg1InArg2(Object x, Object y) {
        // When y is a list, x matches any element, or any entry of an element that is a JSONArray,
        // searched one level deep. An entry that cannot be read is skipped.
        if (y instanceof ArrayProvider) {
            boolean result = false;
            ArrayProvider array = (ArrayProvider) y;
            for (int i = 0, len = array.length(); i < len; i++) {
                if (array.elementAt(i) instanceof JSONArray) {
                    JSONArray ja = (JSONArray) array.elementAt(i);
                    for (int j = 0, ja_len = ja.length(); j < ja_len; j++) {
                        try {
                            if (ComparatorUtils.equals(x, ja.get(j))) {
                                result = true;
                                break;
                            }
                        } catch (JSONException jsonex) {
                        }
                    }
                    if (result) {
                        return result;
                    }
                }
                if (ComparatorUtils.equals(x, array.elementAt(i))) {
                    result = true;
                    break;
                }
            }
            return result;
        } else if (x instanceof String && y instanceof String) {
            // Two strings: substring test.
            return y.toString().indexOf(x.toString()) >= 0;
        } else if (x instanceof Number && y instanceof Number) {
            // Two numbers: x counts as in y when y is at least x, so arg1InArg2(3, 5) is true.
            return (Double) parseDouble(y) >= (Double) parseDouble(x);
        } else {
            try {
                // Mixed number and text: the substring test on the text runs first, then the
                // numeric one. So 5 is in "15" by text, and 5 is in "7" by value. Text that does
                // not parse as a number gives false.
                if (x instanceof Number && y instanceof String || y instanceof Number && x instanceof String) {
                    return arg1InArg2(x.toString(), y.toString()) || arg1InArg2(Double.valueOf(x.toString()), Double.valueOf(y.toString()));
                }
            } catch (NumberFormatException ex) {
                //这里捕获数字转化错误的异常
                return false;
            }
            if (ComparatorUtils.equals(x, y)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Compare two object
     * Return an integer less than 0 if the first object is less than the second,
     * zero if they are equal, and a value greater than 0 if the first object is
     * greater than the second. Dates are compared by value.
     *
     * @param collator 比较器
     * @param o1       one object
     * @param o2       another object
     * @return An integer less than 0 if the first object is less than the second,
     * zero if they are equal, and a value greater than 0 if the first object is
     * greater than the second.
     */
    public static int compare(Comparator collator, Object o1, Object o2) {
        // Only a Collator is used, and only for two non-null values. It sees lower-cased text and
        // skips the date and number handling. Any other comparator is ignored in favour of the
        // default case-insensitive order.
        if ((collator instanceof Collator) && (o1 != null) && (o2 != null)) {
            return collator.compare(o1.toString().toLowerCase(), o2.toString().toLowerCase());
        }
        return ComparatorUtils.compare(o1, o2);
    }

    /**
     * 判断两个字符串是否相等, 此方法忽略大小写
     *
     * @param o1 要判断的字符串1
     * @param o2 要判断的字符串2
     * @return 两个字符串是否相同
     */
    public static boolean equalsIgnoreCase(@Nullable String o1, @Nullable String o2) {
        return (o1 == null) ? (o2 == null) : o1.equalsIgnoreCase(o2);
    }

    /**
     * Check the equality of two objects, nulls are handled correctly.
     *
     * @param o1 one object
     * @param o2 another object
     * @return Returns true if the two objects are equal; false otherwise.
     */
    public static boolean equals(Object o1, Object o2) {
        // Looser than Object.equals: numbers compare by value across types, Dates by instant, and
        // numeric text equals the matching number.
        if (o1 == o2) {
            return true;
        } else if (o1 == null || o2 == null) {
            return o1 == null && o2 == null;
        } else if (o1 instanceof Primitive || o2 instanceof Primitive) {
            // Primitive values match only themselves.
            return o1 == o2;
        }

        if (o1 instanceof String && o2 instanceof String) {
            // Two strings compare exactly, case included, with no numeric parsing, so "1.0" and
            // "1" differ.
            return o1.equals(o2);
        }
        if (o1 instanceof Date || o2 instanceof Date) {
            // When either side is a Date, both are compared as instants after converting the other
            // side.
            return compare(o1, o2) == 0;
        }
        try {
            // BigDecimal类compare与equals方法不一致，0.0 compareTo 0 为0，0.0 equals 0为false
            if (o1 instanceof String && o2 instanceof BigDecimal) {
                return ((BigDecimal) o2).compareTo(new BigDecimal((String) o1)) == 0;
            } else if (o2 instanceof String && o1 instanceof BigDecimal) {
                return ((BigDecimal) o1).compareTo(new BigDecimal((String) o2)) == 0;
            }
        } catch (Exception e) {
            // Text that BigDecimal cannot parse makes the values unequal.
            return false;
        }
        // A number only equals text that parses as a number; otherwise the result is false.
        if (o1 instanceof Number && !(o2 instanceof Number)) {
            o2 = parseDouble(o2);
            if (!(o2 instanceof Number)) {
                return false;
            }
        }

        if (o2 instanceof Number && !(o1 instanceof Number)) {
            o1 = parseDouble(o1);
            if (!(o1 instanceof Number)) {
                return false;
            }
        }

        return otherEquals(o1, o2);
    }

    private static boolean otherEquals(Object o1, Object o2) {
        if (o1 instanceof Number && o2 instanceof Number) {
            // Integer 1, Long 1 and Double 1.0 are all equal here.
            return compareNumber((Number) o1, (Number) o2) == 0;
        } else if (o1 instanceof Boolean || o2 instanceof Boolean) {
            // Boolean.TRUE equals the string "true".
            return o1.toString().equals(o2.toString());
        } else if (o1.getClass().isArray() && o2.getClass().isArray()) {
            return arrayEquals(o1, o2);
        } else if (o1 instanceof List && o2 instanceof List) {
            //it treats as equals if the whole elements, including its orders, are the same.
            return equals((List) o1, (List) o2);
        } else if (o1 instanceof Set && o2 instanceof Set) {
            //it treats as equals if the whole elements, including its orders, are the same.
            return equals((Set) o1, (Set) o2);
        } else {
            return o1.equals(o2);
        }
    }

    /**
     * Works through reflection, so arrays of different element types can be equal: int[]{1} and
     * long[]{1} are compared element by element with the rules above.
     */
    private static boolean arrayEquals(Object o1, Object o2) {
        int o1L = Array.getLength(o1);
        int o2L = Array.getLength(o2);
        if (o1L != o2L) {
            return false;
        }
        for (int i = 0; i < o1L; i++) {
            if (!equals(Array.get(o1, i), Array.get(o2, i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sizes match before the walk, so iter2 never runs out first. Elements are paired in iteration
     * order.
     */
    private static boolean equals(Set o1, Set o2) {
        if (o1.size() != o2.size()) {
            return false;
        }
        Iterator iter1 = o1.iterator();
        Iterator iter2 = o2.iterator();
        while (iter1.hasNext()) {
            if (!equals(iter1.next(), iter2.next())) {
                return false;
            }
        }
        return true;
    }

    private static boolean equals(List o1, List o2) {
        if (o1.size() != o2.size()) {
            return false;
        } else {
            for (int i = 0; i < o1.size(); i++) {
                if (!equals(o1.get(i), o2.get(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 比较两个对象是否完全相等, 对于日期型的比较是比较的毫秒数相等
     *
     * @param o1 One object to be compared.
     * @param o2 Another object to be compared.
     * @return Return true if the objects are identical otherwise false.
     */
    public static boolean equals_exactly(Object o1, Object o2) {
        // Stricter than equals: there is no text parsing or conversion. Numbers still compare as
        // doubles, so Integer 1 and Double 1.0 match.
        if ((o1 == null) || (o2 == null)) {
            return (o1 == null) && (o2 == null);

        } else if ((o1 instanceof Date) && (o2 instanceof Date)) {//日期型
            return ((Date) o1).getTime() == ((Date) o2).getTime();
        } else if ((o1 instanceof Number) && (o2 instanceof Number)) {//数值型
            return AssistUtils.equals(((Number) o1).doubleValue(), ((Number) o2).doubleValue());
        } else {
            return o1.equals(o2);
        }
    }

    /**
     * 比较两个字段名是否相等,此方法忽略大小写
     *
     * @param o1 要判断的字符串1
     * @param o2 要判断的字符串2
     * @return 两个字符串是否相同
     */
    public static boolean tableDataColumnNameEquals(String o1, String o2) {
        if ((o1 == null) || (o2 == null)) {
            return (o1 == null) && (o2 == null);
        }
        // An exact match first skips the case-folding compare.
        if (o1.equals(o2)) {
            return true;
        }
        return o1.equalsIgnoreCase(o2);
    }

    /**
     * Check the equality of the input iterators.
     *
     * @param iter1 One iterator to be compared.
     * @param iter2 Another iterator to be compared.
     * @return Return if the two iterators contain equal objects.
     */
    public static boolean equals(Iterator iter1, Iterator iter2) {
        // A null iterator counts as empty, so null equals an empty iterator.
        if (iter1 == null) {
            iter1 = Collections.EMPTY_LIST.iterator();
        }
        if (iter2 == null) {
            iter2 = Collections.EMPTY_LIST.iterator();
        }
        boolean hasNext1 = iter1.hasNext(), hasNext2 = iter2.hasNext();
        while (hasNext1 && hasNext2) {
            if (!equals(iter1.next(), iter2.next())) {
                return false;
            }
            hasNext1 = iter1.hasNext();
            hasNext2 = iter2.hasNext();
        }
        // True only if both ran out together; a longer side gives false.
        return hasNext1 == hasNext2;
    }

    /**
     * Check the equality of the input objects.
     *
     * @param o1 Object array to be compared.
     * @param o2 Another object array to be compared.
     * @return Return true if the input arrays are identical otherwise false.
     */
    public static boolean equals(Object[] o1, Object[] o2) {
        if (o1 == null || o2 == null) {
            return o1 == null && o2 == null;
        }

        if (o1.length != o2.length) {
            return false;
        }

        for (int i = 0; i < o1.length; i++) {
            if (!equals(o1[i], o2[i])) {
                return false;
            }
        }

        return true;
    }

    /**
     * Check the equality of the input array.
     *
     * @param o1 one int array
     * @param o2 another int array
     * @return Return true if the input arrays are identical otherwise false.
     */
    public static boolean equals(int[] o1, int[] o2) {
        if (o1 == null || o2 == null) {
            return o1 == null && o2 == null;
        }

        if (o1.length != o2.length) {
            return false;
        }

        for (int i = 0; i < o1.length; i++) {
            if (o1[i] != o2[i]) {
                return false;
            }
        }

        return true;
    }

    /**
     * Check the equality of the input array.
     *
     * @param o1 one long array
     * @param o2 another long array
     * @return Return true if the input arrays are identical otherwise false.
     */
    public static boolean equals(long[] o1, long[] o2) {
        if (o1 == null || o2 == null) {
            return o1 == null && o2 == null;
        }

        if (o1.length != o2.length) {
            return false;
        }

        for (int i = 0; i < o1.length; i++) {
            if (o1[i] != o2[i]) {
                return false;
            }
        }

        return true;
    }

    /**
     * Check the equality of the input array.
     *
     * @param o1 one double array
     * @param o2 another double array
     * @return Return true if the input arrays are identical otherwise false.
     */
    public static boolean equals(double[] o1, double[] o2) {
        if (o1 == null || o2 == null) {
            return o1 == null && o2 == null;
        }

        if (o1.length != o2.length) {
            return false;
        }

        for (int i = 0; i < o1.length; i++) {
            // Compares bits, so NaN equals NaN while 0.0 and -0.0 differ.
            if (Double.doubleToLongBits(o1[i]) != Double.doubleToLongBits(o2[i])) {
                return false;
            }
        }

        return true;
    }

    /**
     * Check the equality of the input array.
     *
     * @param o1 one byte array
     * @param o2 another byte array
     * @return Return true if the input arrays are identical otherwise false.
     */
    public static boolean equals(byte[] o1, byte[] o2) {
        if (o1 == null || o2 == null) {
            return o1 == null && o2 == null;
        }

        if (o1.length != o2.length) {
            return false;
        }

        for (int i = 0; i < o1.length; i++) {
            if (o1[i] != o2[i]) {
                return false;
            }
        }

        return true;
    }

    /**
     * Check the equality of the input array.
     *
     * @param o1 one char array
     * @param o2 another char array
     * @return Return true if the input arrays are identical otherwise false.
     */
    public static boolean equals(char[] o1, char[] o2) {
        if (o1 == null || o2 == null) {
            return o1 == null && o2 == null;
        }

        if (o1.length != o2.length) {
            return false;
        }

        for (int i = 0; i < o1.length; i++) {
            if (o1[i] != o2[i]) {
                return false;
            }
        }

        return true;
    }

    /**
     * Check the equality of the input array.
     *
     * @param o1 one boolean array
     * @param o2 another boolean array
     * @return Return true if the input arrays are identical otherwise false.
     */
    public static boolean equals(boolean[] o1, boolean[] o2) {
        if (o1 == null || o2 == null) {
            return o1 == null && o2 == null;
        }

        if (o1.length != o2.length) {
            return false;
        }

        for (int i = 0; i < o1.length; i++) {
            if (o1[i] != o2[i]) {
                return false;
            }
        }

        return true;
    }

    /**
     * 针对字符串做一下处理
     *
     * @param o
     * @return
     */
    private static Object parseDouble(Object o) {
        // Returns a Double when the text of o is a number, else o itself; callers test for
        // instanceof Number. o must be non-null.
        Object result = o;
        // An FArray with more than one element is returned unchanged rather than parsed from its
        // text.
        if (o instanceof FArray && ((FArray) o).length() > 1) {
            return o;
        }
        String string = result.toString();
        if (StableUtils.isNumber(string)) {
            NumberParser parser = NumberParser.readJavaFormatString(string);
            if (parser != NumberParser.EMPTY) {
                result = new Double(parser.doubleValue());
            }
        }
        return result;
    }

    /**
     * Values that AssistUtils.equals treats as equal give 0; otherwise plain ordering applies.
     */
    public static int compare(double d1, double d2) {
        if (AssistUtils.equals(d1, d2)) {
            return 0;
        }
        return d1 > d2 ? 1 : -1;
    }
}
