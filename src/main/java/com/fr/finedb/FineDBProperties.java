package com.fr.finedb;

import com.fr.log.FineLoggerFactory;
import com.fr.stable.StableUtils;
import com.fr.stable.db.option.DBOption;
import com.fr.workspace.WorkContext;
import com.fr.workspace.Workspace;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Connection options of FineDB, the database holding configurations. They are read from
 * config/db.properties of the workspace; without that file the embedded database under
 * embed/finedb of the workspace is used (the default option).
 */
public class FineDBProperties {

    private static final String CONFIG_FILE = "db.properties";
    private static final String CONFIG_DIR = "config";

    private static final String EMBED_DRIVER = "com.fr.third.org.hsqldb.jdbcDriver";
    private static final String EMBED_DIALECT = "com.fr.third.org.hibernate.dialect.HSQLDialect";
    private static final String EMBED_DIR = "embed";
    private static final String EMBED_NAME = "finedb";
    private static final String EMBED_USER = "sa";

    private static final FineDBProperties INSTANCE = new FineDBProperties();

    /**
     * Null means not loaded yet, or cleared. Volatile for the double-checked load in get.
     */
    private volatile DBOption option;

    /**
     * Written under the lock by load, set and clear, and read without it after get.
     */
    private volatile boolean usingDefaultOption = false;

    private FineDBProperties() {
    }

    public static FineDBProperties getInstance() {
        return INSTANCE;
    }

    /**
     * the options, read on first use and kept until clear
     *
     * @return the options
     */
    public DBOption get() {
        // Read into a local once, so a concurrent clear between the check and the return cannot
        // make this return null.
        DBOption current = option;
        if (current == null) {
            synchronized (this) {
                current = option;
                if (current == null) {
                    current = load();
                    option = current;
                }
            }
        }
        return current;
    }

    /**
     * replaces the options in memory
     *
     * @param option the options
     */
    public synchronized void set(DBOption option) {
        // Options set here never count as the default, even if they point at the embedded
        // database.
        this.option = option;
        this.usingDefaultOption = false;
    }

    /**
     * whether the embedded default database is used, i.e. no db.properties was found
     *
     * @return true for the default option
     */
    public boolean isUsingDefaultOption() {
        get();
        // The get() above forces a load, so this flag is not just its initial false.
        return usingDefaultOption;
    }

    /**
     * forgets the options, so that they are read again on next use
     */
    public synchronized void clear() {
        option = null;
        usingDefaultOption = false;
    }

    private DBOption load() {
        String path = StableUtils.pathJoin(CONFIG_DIR, CONFIG_FILE);
        try {
            // A missing file, an empty file or an IOException all fall back to the embedded
            // default.
            if (WorkContext.getWorkResource() != null && WorkContext.getWorkResource().exist(path)) {
                byte[] bytes = WorkContext.getWorkResource().readFully(path);
                if (bytes != null && bytes.length > 0) {
                    DBOption dbOption = new DBOption().read(new ByteArrayInputStream(bytes));
                    usingDefaultOption = false;
                    return dbOption;
                }
            }
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error("read " + path + " failed, use default FineDB", e);
        }
        usingDefaultOption = true;
        return defaultOption();
    }

    private DBOption defaultOption() {
        Workspace workspace = WorkContext.getCurrent();
        String base = workspace == null ? "" : workspace.getPath();
        // E.g. workspace /opt/ws gives jdbc:hsqldb:file:/opt/ws/embed/finedb/db with HSQLDB's MVCC
        // transaction mode.
        String url = "jdbc:hsqldb:file:" + StableUtils.pathJoin(base, EMBED_DIR, EMBED_NAME, "db") + ";hsqldb.tx=mvcc";
        return new DBOption()
                .driverClass(EMBED_DRIVER)
                .dialectClass(EMBED_DIALECT)
                .url(url)
                .username(EMBED_USER)
                .password("");
    }
}
