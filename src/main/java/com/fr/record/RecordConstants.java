/*
 * Column names and JDBC type codes for a record table. Each *_COLUMNNAME constant is paired with
 * the *_COLUMNTYPE that follows it.
 */
package com.fr.record;

import java.sql.Types;

public abstract class RecordConstants {

    public static final String TNAME_COLUMNNAME = "tname";
    /**
     * The types are java.sql.Types codes, not database type names. For example, type is TINYINT,
     * sql is LONGVARCHAR for long text, and memory is NUMERIC.
     */
    public static final int TNAME_COLUMNTYPE = Types.VARCHAR;
    public static final String TYPE_COLUMNNAME = "type";
    public static final int TYPE_COLUMNTYPE = Types.TINYINT;
    public static final String PARAM_COLUMNNAME = "param";
    public static final int PARAM_COLUMNTYPE = Types.VARCHAR;
    public static final String LOGTIME_COLUMNNAME = "logtime";
    public static final int LOGTIME_COLUMNTYPE = Types.TIMESTAMP;
    public static final String IP_COLUMNNAME = "ip";
    public static final int IP_COLUMNTYPE = Types.VARCHAR;
    public static final String USERNAME_COLUMNNAME = "username";
    public static final int USERNAME_COLUMNTYPE = Types.VARCHAR;
    public static final String USERROLE_COLUMNNAME = "userrole";
    public static final int USERROLE_COLUMNTYPE = Types.VARCHAR;
    public static final String TIME_COLUMNNAME = "time";
    public static final int TIME_COLUMNTYPE = Types.INTEGER;
    public static final String SQL_COLUMNNAME = "sql";
    public static final int SQL_COLUMNTYPE = Types.LONGVARCHAR;
    public static final String BROWSER_COLUMNNAME = "browser";
    public static final int BROWSER_COLUMNTYPE = Types.VARCHAR;
    public static final String MEMORY_COLUMNNAME = "memory";
    public static final int MEMORY_COLUMNTYPE = Types.NUMERIC;

}
