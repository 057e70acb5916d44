/*
 * Holds one process-wide DBMeter in a static field. register replaces it unless given null,
 * getMeter throws IllegalArgumentException while none is set, and remove clears it.
 */
package com.fr.measure;

public class DBMeterFactory {

    private static DBMeter meter;

    public static void register(DBMeter meter) {
        if (meter != null) {
            DBMeterFactory.meter = meter;
        }
    }

    public static DBMeter getMeter() {
        if (meter == null) {
            throw new IllegalArgumentException("This DBMeter is not register and cannot be processed.");
        }
        return meter;
    }

    public static void remove(){
        meter = null;
    }
}
