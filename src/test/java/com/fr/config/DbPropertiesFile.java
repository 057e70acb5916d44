package com.fr.config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Writes the workspace's config/db.properties, which points FineDB at a database as on a
 * configured server.
 */
public final class DbPropertiesFile {

    /**
     * Not instantiable; write is the only entry point.
     */
    private DbPropertiesFile() {
    }

    /**
     * An HSQLDB database at url, user sa with no password.
     *
     * @param more further keys and values, in pairs; a key given here replaces the one above
     */
    public static void write(File workspace, String url, String... more) throws IOException {
        Properties db = new Properties();
        db.setProperty("hibernate.connection.driver_class", "com.fr.third.org.hsqldb.jdbcDriver");
        db.setProperty("hibernate.dialect", "com.fr.third.org.hibernate.dialect.HSQLDialect");
        db.setProperty("hibernate.connection.url", url);
        db.setProperty("hibernate.connection.username", "sa");
        db.setProperty("hibernate.connection.password", "");
        // Pairs are read in order, so a later pair replaces an earlier one and the defaults above.
        // An odd trailing key has no value and is dropped, since the loop stops once i + 1 reaches
        // the length.
        for (int i = 0; i + 1 < more.length; i += 2) {
            db.setProperty(more[i], more[i + 1]);
        }
        File config = new File(workspace, "config");
        // The result of mkdirs is ignored. A config directory that could not be made shows up as
        // the FileOutputStream failing.
        config.mkdirs();
        OutputStream out = new FileOutputStream(new File(config, "db.properties"));
        try {
            // With a null comment, store writes no comment line of its own.
            db.store(out, null);
        } finally {
            out.close();
        }
    }
}
