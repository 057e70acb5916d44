package com.fr.file;

import com.fr.config.ConfigContext;
import com.fr.config.dao.ClassHelperDao;
import com.fr.config.dao.DaoContext;
import com.fr.config.dao.EntityDao;
import com.fr.config.dao.XmlEntityDao;
import com.fr.config.dao.impl.LocalClassHelperDao;
import com.fr.config.dao.impl.LocalEntityDao;
import com.fr.config.dao.impl.LocalXmlEntityDao;
import com.fr.stable.script.FunctionDef;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Custom functions kept in FunctionConfig through the function manager.
 */
public class FunctionConfigTest {

    private EntityDao oldEntityDao;
    private XmlEntityDao oldXmlEntityDao;
    private ClassHelperDao oldClassHelperDao;

    @Before
    public void setUp() {
        try {
            oldEntityDao = DaoContext.getEntityDao();
            oldXmlEntityDao = DaoContext.getXmlEntityDao();
            oldClassHelperDao = DaoContext.getClassHelperDao();
        } catch (IllegalArgumentException notStarted) {
            // the configuration layer was not started
        }
        DaoContext.setEntityDao(new LocalEntityDao());
        DaoContext.setXmlEntityDao(new LocalXmlEntityDao());
        DaoContext.setClassHelperDao(new LocalClassHelperDao());
    }

    @After
    public void tearDown() {
        FunctionManager.getProviderInstance().clearAllFunctionDef();
        DaoContext.setEntityDao(oldEntityDao);
        DaoContext.setXmlEntityDao(oldXmlEntityDao);
        DaoContext.setClassHelperDao(oldClassHelperDao);
        ConfigContext.destroyAllConfig();
    }

    @Test
    public void functionsAreAddedAndRemovedByIndex() {
        FunctionManagerProvider manager = FunctionManager.getProviderInstance();
        manager.clearAllFunctionDef();
        manager.addFunctionDef(new FunctionDef("FIRST", "one", "com.example.First"));
        manager.addFunctionDef(new FunctionDef("SECOND", "two", "com.example.Second"));
        assertEquals(2, manager.getFunctionDefCount());
        // the stored list keeps no order of its own: index 1 is whichever is listed second
        FunctionDef kept = manager.getFunctionDef(1);
        manager.removeFunctionDef(0);
        assertEquals(1, manager.getFunctionDefCount());
        assertEquals(kept.getName(), manager.getFunctionDef(0).getName());
        assertEquals(kept.getClassName(), manager.getFunctionDef(0).getClassName());
    }
}
