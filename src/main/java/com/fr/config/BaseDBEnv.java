package com.fr.config;

import com.fr.stable.db.DBContext;

/**
 * Holds the DBContext of the base database (FineDB) in which configurations are stored; set by
 * BaseDBActivator on start and cleared on stop.
 */
public class BaseDBEnv {

    /**
     * volatile, so a context set on start is seen by other threads without locking. It is null
     * until the first set.
     */
    private static volatile DBContext dbContext;

    private BaseDBEnv() {
    }

    public static DBContext getDBContext() {
        return dbContext;
    }

    public static void setDBContext(DBContext context) {
        dbContext = context;
    }
}
