/*
 * Checks that FunctionManager's provider adds, counts and removes custom function definitions by
 * index, while the InMemoryConfig rule holds the configuration in memory. tearDown clears every
 * definition so later tests start with none.
 */
package com.fr.file;

import com.fr.config.InMemoryConfig;
import com.fr.stable.script.FunctionDef;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Custom functions kept in FunctionConfig through the function manager.
 */
public class FunctionConfigTest {

    @Rule
    public final InMemoryConfig config = new InMemoryConfig();

    @After
    public void tearDown() {
        FunctionManager.getProviderInstance().clearAllFunctionDef();
    }

    @Test
    public void functionsAreAddedAndRemovedByIndex() {
        FunctionManagerProvider manager = FunctionManager.getProviderInstance();
        // Cleared first so the count of 2 below is not thrown off by definitions left by earlier
        // code.
        manager.clearAllFunctionDef();
        manager.addFunctionDef(new FunctionDef("FIRST", "one", "com.example.First"));
        manager.addFunctionDef(new FunctionDef("SECOND", "two", "com.example.Second"));
        assertEquals(2, manager.getFunctionDefCount());
        // the stored list keeps no order of its own: index 1 is whichever is listed second
        FunctionDef kept = manager.getFunctionDef(1);
        // After index 0 is removed, the definition that was at index 1 moves to index 0. It is
        // compared by name and class name, not by identity.
        manager.removeFunctionDef(0);
        assertEquals(1, manager.getFunctionDefCount());
        assertEquals(kept.getName(), manager.getFunctionDef(0).getName());
        assertEquals(kept.getClassName(), manager.getFunctionDef(0).getClassName());
    }
}
