/*
 * Jump kinds, each tied to a fixed integer code; toInt returns the code, and parse maps a code
 * back.
 */
package com.fr.message;

public enum MessageJumpType {
    INNER(1),
    OUT(2),
    MODULE(3),
    GROUP(4),
    NONE(0);


    private int type;

    MessageJumpType(int type){
        this.type = type;
    }

    public int toInt(){
        return type;
    }
    /**
     * Scans values() in order; codes with no match fall back to NONE. For example, parse(4) gives
     * GROUP and parse(9) gives NONE.
     */
    public static MessageJumpType parse(int value){
        for (MessageJumpType type : MessageJumpType.values()) {
            if(type.type==value){
                return type;
            }
        }
        return NONE;
    }
}
