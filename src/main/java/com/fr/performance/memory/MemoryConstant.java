/*
 * Holds fixed per-object memory sizes and a set of check-count masks, all as int constants.
 */
package com.fr.performance.memory;

public class MemoryConstant {
    public static final int MEMORY_PER_REPORT_CELL = 200;
    public static final int MEMORY_PER_EXCEL2007_CELL = 800;
    public static final int MEMORY_PER_EXCEL2003_CELL = 180;
    public static final int MEMORY_PER_DATA_VALUE = 65;
    public static final int MEMORY_PER_GROUP_OBJECT = 50;
    public static final int MEMORY_PER_BOXCE_OBJECT = 120;
    public static final int MEMORY_PER_BE_OBJECT = 84;

    /**
     * Each check-count value is a run of low one bits, 2^n − 1. For example, 0b111 is 7,
     * 0b1111111111111 is 8191 and 0b1111111111111111 is 65535. As a mask, count & 0b111 equals 0
     * once every 8 counts.
     */
    public static final int MEMORY_CHECK_COUNT_7 = 0b111;
    public static final int MEMORY_CHECK_COUNT_127 = 0b1111111;
    public static final int MEMORY_CHECK_COUNT_255 = 0b11111111;
    public static final int MEMORY_CHECK_COUNT_511 = 0b111111111;
    public static final int MEMORY_CHECK_COUNT_1023 = 0b1111111111;
    public static final int MEMORY_CHECK_COUNT_4095 = 0b111111111111;
    public static final int MEMORY_CHECK_COUNT_1W = 0b1111111111111;
    public static final int MEMORY_CHECK_COUNT_6W = 0b1111111111111111;
    /**
     * 16M
     */
    public static final int MEMORY_CHECK_COUNT_16MB = 0b111111111111111111111111;
}
