/*
 * Record sources stored as ints: powers of two from 1 to 16, plus -1 for UNDEFINED.
 */
package com.fr.intelli.record;

/**
 * 记录来源接口
 */
public enum  Original {

    EMBED(1),
    PLUGIN(1<<1),
    UNDEFINED(-1),
    REPORT(1<<2),
    BI(1<<3),
    MOBILE(1<<4);

    private int index;

    Original(int index){
        this.index = index;
    }

    public int toInt(){
        return index;
    }

    /**
     * Searches the codes one by one; an unknown code such as 0 or 3 falls back to EMBED.
     */
    public static Original parse(int index){
        for (Original value : values()) {
            if (value.index == index){
                return value;
            }
        }
        return EMBED;
    }

}
