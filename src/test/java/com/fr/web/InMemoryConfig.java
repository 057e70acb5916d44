package com.fr.web;

import com.fr.config.ConfigContext;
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

    @Override
    protected void before() {
        try { oldEntityDao = DaoContext.getEntityDao(); } catch (IllegalArgumentException e) { oldEntityDao = null; }
        try { oldXmlDao = DaoContext.getXmlEntityDao(); } catch (IllegalArgumentException e) { oldXmlDao = null; }
        try { oldClassDao = DaoContext.getClassHelperDao(); } catch (IllegalArgumentException e) { oldClassDao = null; }
        oldHelper = Configurations.getHelper();
        DaoContext.setEntityDao(new LocalEntityDao());
        DaoContext.setXmlEntityDao(new LocalXmlEntityDao());
        DaoContext.setClassHelperDao(new LocalClassHelperDao());
        Configurations.setHelper(new LocalConfigurationHelper());
        // loading the class registers the plugin extension registry as the ExtraCore agent
        ExtraClassManager.getInstance();
        ConfigContext.resetAllConfig();
    }

    @Override
    protected void after() {
        DaoContext.setEntityDao(oldEntityDao);
        DaoContext.setXmlEntityDao(oldXmlDao);
        DaoContext.setClassHelperDao(oldClassDao);
        Configurations.setHelper(oldHelper);
        ConfigContext.resetAllConfig();
    }
}
