/*
 * Runs the one shared database context for plugin entities. At init it collects every
 * "DBAccessProvider" extension, loads each provider's entities, starts the context from FineDB
 * properties, and then prepares each provider. When a single plugin is installed or uninstalled at
 * runtime, it loads or unloads only that plugin's entities and then reloads, starts or destroys
 * the context. Failures are logged, not thrown. Transactions and DAO sessions come from a session
 * store bound to the same context.
 */
package com.fr.plugin.db;

import com.fr.finedb.FineDBProperties;
import com.fr.log.FineLoggerFactory;
import com.fr.plugin.context.PluginContext;
import com.fr.plugin.db.base.BasePluginDBManager;
import com.fr.plugin.injectable.PluginModule;
import com.fr.stable.db.DBContext;
import com.fr.stable.db.session.DAOSession;
import com.fr.stable.db.session.DAOSessionStore;
import com.fr.stable.db.transaction.TransactionProvider;
import com.fr.stable.plugin.ExtraClassManagerProvider;

import java.util.Set;

public class PluginDBManager extends BasePluginDBManager {

    private static final PluginDBManager instance = new PluginDBManager();

    public static PluginDBManager getInstance() {
        return instance;
    }

    /**
     * The session store below wraps this exact instance. If the field were reassigned, the
     * transactions and sessions would stay tied to the old context.
     */
    private DBContext dbContext = DBContext.create();
    private DAOSessionStore sessionStore = new DAOSessionStore(dbContext);

    private PluginDBManager() {
    }

    @Override
    protected void onInit() {

        // The cast requires the ExtraCore agent to implement ExtraClassManagerProvider; any other
        // type throws ClassCastException here.
        Set<com.fr.db.fun.DBAccessProvider> providers = ((ExtraClassManagerProvider) PluginModule.ExtraCore.getAgent()).getArray("DBAccessProvider");

        // With no providers, the context is not initialized at this point and isDBActive reports
        // its not-yet-initialized running state.
        if (providers.size() > 0) {

            for (com.fr.db.fun.DBAccessProvider provider : providers) {

                // Entities are loaded before dbContext.init, so the context starts with every
                // provider's entity classes already registered.
                loadPluginEntities(provider);

            }

            try {
                dbContext.init(FineDBProperties.getInstance().get());
                for (com.fr.db.fun.DBAccessProvider provider : providers) {
                    prepareDB(provider);
                }
            } catch (Exception e) {
                // If init or any prepareDB throws, the remaining providers are skipped and the
                // manager continues without propagating the error.
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }

    }

    @Override
    protected void onDestroy() {
        dbContext.destroy();
    }

    public boolean isDBActive() {
        return dbContext.isRunning();
    }

    public DBContext getDbContext() {
        return dbContext;
    }

    @Override
    protected void dealDynamicPluginInstall(PluginContext context) {

        // This reads the same key as onInit, but from the installed plugin's own runtime only.
        Set<com.fr.db.fun.DBAccessProvider> providers = context.getRuntime().get("DBAccessProvider");
        if (providers == null || providers.isEmpty()) {
            return;
        }

        for (com.fr.db.fun.DBAccessProvider provider : providers) {

            loadPluginEntities(provider);

        }

        try {
            // A running context is reloaded to take in the newly loaded entities. Otherwise, for
            // example when no plugin had entities at startup or all were uninstalled, it is
            // initialized for the first time.
            if (dbContext.isRunning()) {
                dbContext.reload();
            } else {
                dbContext.init(FineDBProperties.getInstance().get());
            }
            for (com.fr.db.fun.DBAccessProvider provider : providers) {
                prepareDB(provider);
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }

    }

    @Override
    protected void dealDynamicPluginUninstall(PluginContext context) {
        Set<com.fr.db.fun.DBAccessProvider> providers = context.getRuntime().get("DBAccessProvider");
        if (providers == null || providers.isEmpty()) {
            return;
        }

        for (com.fr.db.fun.DBAccessProvider provider : providers) {
            unloadPluginEntities(provider);
        }

        try {
            // If the uninstalled plugin held the last entity classes, the context is destroyed
            // rather than reloaded empty, and a later install takes the init branch above.
            if (dbContext.getEntityClasses().isEmpty()) {
                dbContext.destroy();
            } else {
                dbContext.reload();
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    @Override
    protected DBContext getDBContext() {
        return dbContext;
    }

    @Override
    protected TransactionProvider getTransactionProvider() {
        return sessionStore;
    }

    @Override
    protected DAOSession getDAOSession() {
        return sessionStore.getDAOSession();
    }
}
