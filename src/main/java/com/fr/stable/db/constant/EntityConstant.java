/*
 * Length limits for entity string and text columns, from short strings up to long text.
 * LONG_TEXT_LENGTH is 2^24.
 */
package com.fr.stable.db.constant;

public class EntityConstant {

    public final static int STRING_SHORT_SIZE = 1000;
    public final static int STRING_MEDIUM_SIZE = 3000;
    public final static int STRING_COMMON_SIZE = 4000;
    public final static int STRING_LONG_SIZE = 65536;

    public final static int LONG_TEXT_LENGTH = 16777216;
}
