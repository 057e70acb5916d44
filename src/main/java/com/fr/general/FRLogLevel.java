/*
 * Converts between java.util.logging levels and the bundled log4j levels by comparing integer
 * level values. It also exposes four java levels under the program's own names, with DEBUG
 * standing for CONFIG and ERROR for WARNING.
 */
package com.fr.general;

import java.util.logging.Level;

/**
 * Program Class: 日志优先级
 */
public class FRLogLevel {
    public static Level DEBUG = Level.CONFIG;
    public static Level INFO = Level.INFO;
    public static Level ERROR = Level.WARNING;
    public static Level SEVERE = Level.SEVERE;

    private static final int OLD_DEBUG_LEVEL = 700;
    private static final int OLD_INFO_LEVEL = 800;
    private static final int OLD_WARNING_LEVEL = 900;
    private static final int OLD_SEVERE_LEVEL = 1000;
    private static final int OLD_OFF_LEVEL = Integer.MAX_VALUE;


    public static com.fr.third.apache.log4j.Level convertLevelToLog4j(Level level){
        // The cases match the standard java.util.logging values: CONFIG is 700, INFO 800, WARNING
        // 900, SEVERE 1000 and OFF Integer.MAX_VALUE. Any other level, such as FINE at 500, ends
        // up as WARN.
        switch (level.intValue()){
            case OLD_DEBUG_LEVEL:
                return com.fr.third.apache.log4j.Level.DEBUG;
            case OLD_INFO_LEVEL:
                return com.fr.third.apache.log4j.Level.INFO;
            case OLD_WARNING_LEVEL:
                return com.fr.third.apache.log4j.Level.WARN;
            case OLD_SEVERE_LEVEL:
                return com.fr.third.apache.log4j.Level.ERROR;
            case OLD_OFF_LEVEL:
                return com.fr.third.apache.log4j.Level.OFF;
            default:
                return com.fr.third.apache.log4j.Level.WARN;
        }

    }

    public static Level convertLog4jToJava(com.fr.third.apache.log4j.Level level){
        switch (level.toInt()){
            case com.fr.third.apache.log4j.Level.DEBUG_INT:
                return Level.CONFIG;
            case com.fr.third.apache.log4j.Level.INFO_INT:
                return Level.INFO;
            case com.fr.third.apache.log4j.Level.WARN_INT:
                return Level.WARNING;
            case com.fr.third.apache.log4j.Level.ERROR_INT:
                return Level.SEVERE;
            // FATAL and ERROR both become SEVERE, so converting back with convertLevelToLog4j
            // yields ERROR for either.
            case com.fr.third.apache.log4j.Level.FATAL_INT:
                return Level.SEVERE;
            case com.fr.third.apache.log4j.Level.OFF_INT:
                return Level.OFF;
            // Unknown log4j values become WARNING, matching the WARN fallback in the other
            // direction.
            default:
                return Level.WARNING;
        }
    }

}
