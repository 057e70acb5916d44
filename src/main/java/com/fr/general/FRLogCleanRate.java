/*
 * Lists the allowed log-cleaning intervals, each with a short label and a length in days, looked
 * up either by constant name or by day count.
 */
package com.fr.general;

/**
 * 日志天数清除
 */
public enum FRLogCleanRate {
    ONE_MONTH("ONE", 30),
    TWO_MONTHS("TWO", 60),
    THREE_MONTHS("THREE", 90),
    ONE_WEEK("ONEWEEK", 7),
    ONE_DAY("ONEDAY", 1);

    private String name;
    private int rate;

    FRLogCleanRate(String name, int rate) {
        this.name = name;
        this.rate = rate;
    }

    public static FRLogCleanRate getByName(String name) {
        return valueOf(name);
    }

    public static FRLogCleanRate getByRate(int rate) {
        for (FRLogCleanRate threshold : values()) {
            if (threshold.getRate() == rate) {
                return threshold;
            }
        }
        // Any rate without an exact match, such as 45, falls back to the 90-day THREE_MONTHS.
        return THREE_MONTHS;
    }

    public String getName() {
        return name;
    }

    public int getRate() {
        return rate;
    }
}
