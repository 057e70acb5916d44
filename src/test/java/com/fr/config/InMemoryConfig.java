package com.fr.config;

import com.fr.config.dao.ClassHelperDao;
import com.fr.config.dao.DaoContext;
import com.fr.config.dao.EntityDao;
import com.fr.config.dao.XmlEntityDao;
import com.fr.config.dao.impl.LocalClassHelperDao;
import com.fr.config.dao.impl.LocalEntityDao;
import com.fr.config.dao.impl.LocalXmlEntityDao;
import com.fr.plugin.ExtraClassManager;
import com.fr.transaction.ConfigurationHelper;
import com.fr.transaction.Configurations;
import com.fr.transaction.LocalConfigurationHelper;
import org.junit.rules.ExternalResource;

/**
 * Runs the configuration layer in memory (the program's Local*Dao and standalone transaction
 * helper) for one test, and puts back whatever was there before.
 */
public class InMemoryConfig extends ExternalResource {

    private EntityDao oldEntityDao;
    private XmlEntityDao oldXmlDao;
    private ClassHelperDao oldClassDao;
    private ConfigurationHelper oldHelper;

    /**
     * Puts the in-memory daos and helper in place, keeping the ones there were.
     */
    public void start() {
        // Each getter is guarded for IllegalArgumentException, and that case is kept as null.
        // stop() then sets null back instead of a dao from another test.
        try { oldEntityDao = DaoContext.getEntityDao(); } catch (IllegalArgumentException e) { oldEntityDao = null; }
        try { oldXmlDao = DaoContext.getXmlEntityDao(); } catch (IllegalArgumentException e) { oldXmlDao = null; }
        try { oldClassDao = DaoContext.getClassHelperDao(); } catch (IllegalArgumentException e) { oldClassDao = null; }
        // Taken before any replacement, so stop() restores the helper that was in place on entry.
        oldHelper = Configurations.getHelper();
        DaoContext.setEntityDao(new LocalEntityDao());
        DaoContext.setXmlEntityDao(new LocalXmlEntityDao());
        DaoContext.setClassHelperDao(new LocalClassHelperDao());
        Configurations.setHelper(new LocalConfigurationHelper());
        // loading the class registers the plugin extension registry as the ExtraCore agent
        ExtraClassManager.getInstance();
        // Reset last, once the in-memory daos and helper are already in place.
        ConfigContext.resetAllConfig();
    }

    /**
     * Puts back the daos and helper there were, and drops the values configurations read meanwhile.
     */
    public void stop() {
        // Every value kept by start() goes back, including a null one.
        DaoContext.setEntityDao(oldEntityDao);
        DaoContext.setXmlEntityDao(oldXmlDao);
        DaoContext.setClassHelperDao(oldClassDao);
        Configurations.setHelper(oldHelper);
        // Dropped after the old daos and helper are back in place.
        ConfigContext.destroyAllConfig();
    }

    @Override
    protected void before() {
        start();
    }

    @Override
    protected void after() {
        stop();
    }
}
