/*
 * Runs against an in-memory configuration that the rule resets for each test, and shows that
 * settings a licence gates either take no effect or are dropped. The SMS test first proves its
 * settings were saved, so the later false result can only come from the licence check. The
 * connection test tries to save a connection and then finds none stored.
 */
package com.fr.regist;

import com.fr.base.sms.SMSManager;
import com.fr.config.InMemoryConfig;
import com.fr.config.MarketConfig;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.file.ConnectionConfig;
import com.fr.transaction.Configurations;
import com.fr.transaction.WorkerFacade;
import org.junit.Rule;
import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * With no licence registered, what the licence opens stays shut.
 */
public class LicenceRefusesTest {

    @Rule
    public final InMemoryConfig config = new InMemoryConfig();

    @Test
    public void smsStaysOffWhenSwitchedOnAndSetUp() {
        // update returns true here, so the worker's three writes were committed before the checks
        // below.
        assertTrue(Configurations.update(new WorkerFacade(MarketConfig.class) {
            @Override
            public void run() {
                MarketConfig.getInstance().setSMSOpen(true);
                MarketConfig.getInstance().setSmsAppKey("key");
                MarketConfig.getInstance().setSmsAppSecret("secret");
            }
        }));
        // switched on and set up: only the licence keeps it off
        assertTrue(MarketConfig.getInstance().isSMSOpen() && MarketConfig.getInstance().isSMSAppEnable());
        assertFalse(SMSManager.isSMSEnable());
    }

    @Test
    public void noDataConnectionCanBeAdded() {
        // The update result is not asserted here; the test checks only that nothing was stored.
        Configurations.update(new WorkerFacade(ConnectionConfig.class) {
            @Override
            public void run() {
                ConnectionConfig.getInstance().addConnection("cfg-test", new NameDatabaseConnection("db"));
            }
        });
        // Both the named lookup and the whole list are checked, so the connection is absent
        // however it is looked up.
        assertNull(ConnectionConfig.getInstance().getConnection("cfg-test"));
        assertTrue(ConnectionConfig.getInstance().getConnections().isEmpty());
    }
}
