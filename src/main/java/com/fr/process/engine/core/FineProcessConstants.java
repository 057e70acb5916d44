/*
 * Holds the error file name and the byte boundaries of a framed message: HEAD is the line
 * separator followed by SIMPLE_HEAD, and TAIL is the line separator alone.
 */
package com.fr.process.engine.core;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class FineProcessConstants {
    public static final String ERROR_INFO = "error.txt";
    public static final String SIMPLE_HEAD = "-ZnGpDtePMx0KrHh";
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    private static final String HEAD = LINE_SEPARATOR + SIMPLE_HEAD;
    private static final String TAIL = LINE_SEPARATOR;

    /**
     * Encoded with the platform default charset; where the line separator is \n, TAIL_ARRAY is the
     * single byte 10, and with \r\n it is two bytes.
     */
    public static final byte[] HEAD_ARRAY = HEAD.getBytes();
    public static final byte[] TAIL_ARRAY = TAIL.getBytes();

    public static final List<Byte> BOUNDARY_HEAD = constructBytes(HEAD_ARRAY);
    public static final List<Byte> BOUNDARY_TAIL = constructBytes(TAIL_ARRAY);

    private static List<Byte> constructBytes(byte[] head) {
        List<Byte> bytes = new LinkedList<Byte>();
        for(byte b : head) {
            bytes.add(b);
        }
        return Collections.unmodifiableList(bytes);
    }
}
