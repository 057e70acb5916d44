package com.fr.measure;

public class DBMeterFactory {

    private static DBMeter DBMeter;

    /**
     * Null is ignored, so only remove clears the meter. After that, getMeter throws.
     */
    public static void register(DBMeter meter) {
        if (meter != null) {
            DBMeterFactory.DBMeter = meter;
        }
    }

    public static DBMeter getMeter() {
        if (DBMeter == null) {
            throw new IllegalArgumentException("This DBMeter is not register and cannot be processed.");
        }
        return DBMeter;
    }

    public static void remove(){
        DBMeter = null;
    }
}
