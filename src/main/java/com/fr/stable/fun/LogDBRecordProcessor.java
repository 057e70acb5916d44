/*
 * Gives connection settings for a log database, an original and a new charset, an enabled flag,
 * and start and showdown hooks; showdown receives the open Connection.
 */
package com.fr.stable.fun;

import com.fr.stable.fun.mark.Immutable;

import java.sql.Connection;

public interface LogDBRecordProcessor extends Immutable {

    public final static String XML_TAG = "LogDBRecordProcessor";
    public final static int CURRENT_LEVEL = 1;

    public String driver();

    public String url();

    public String username();

    public String password();

    public String originalCharset();

    public String newCharset();

    public boolean isEnabled();

    public void start();

    public void showdown(Connection connection);

}
