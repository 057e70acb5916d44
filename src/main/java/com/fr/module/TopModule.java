/*
 * Performs the base module start. It creates the cloud-center instance, registers XML descriptions
 * for the formula and parameter types, and installs a new calculator provider and the cache
 * provider. It then records itself in the general module context under the TopModule class name.
 * It also supplies default value-converter, tokenizer and writer-finder objects, which subclasses
 * may override, and stop removes the record.
 */
package com.fr.module;

import com.fr.base.BaseObjectTokenizer;
import com.fr.base.Formula;
import com.fr.base.MultiFieldParameter;
import com.fr.base.Parameter;
import com.fr.base.ResultFormula;
import com.fr.base.ScriptFormula;
import com.fr.cache.CacheProvider;
import com.fr.file.CacheManager;
import com.fr.general.BaseObjectXMLWriterFinder;
import com.fr.general.CloudCenter;
import com.fr.general.ManagerFactory;
import com.fr.script.Calculator;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.script.CalculatorProviderContext;
import com.fr.stable.script.ValueConverter;
import com.fr.stable.xml.ObjectTokenizer;
import com.fr.stable.xml.ObjectXMLWriterFinder;

public abstract class TopModule implements com.fr.stable.module.Module {
    private boolean hasLoadLocaleFiles = false;

    @Override
    public void start() {
        // The returned instance is discarded; the call only makes sure it exists before the
        // registrations that follow.
        CloudCenter.getInstance();

        StableFactory.registerXMLDescription("Formula", new Formula());
        StableFactory.registerXMLDescription("ScriptFormula", new ScriptFormula());
        StableFactory.registerXMLDescription("TFC", new ResultFormula());
        StableFactory.registerXMLDescription("Parameter", new Parameter());
        StableFactory.registerXMLDescription("MultiFieldParameter", new MultiFieldParameter());

        // Each start installs a freshly created calculator.
        CalculatorProviderContext.registerCalculatorProvider(Calculator.createCalculator());

        ManagerFactory.registerCacheProvider((CacheProvider) CacheManager.getProviderInstance());

        // The key is TopModule's class name, not the subclass name, so ServerModule adds a second
        // entry under its own name.
        com.fr.general.ModuleContext.registerStartedModule(TopModule.class.getName(), this);
    }

    public ValueConverter valueConverter() {
        return ValueConverter.DEFAULT;
    }

    public ObjectTokenizer startXMLReadObjectTokenizer() {
        return new BaseObjectTokenizer();
    }

    public ObjectXMLWriterFinder startObjectXMLWriterFinder() {
        return new BaseObjectXMLWriterFinder();
    }

    @Override
    public String getRealInternationalName() {
        // Returns the same value as getInterNationalName.
        return getInterNationalName();
    }

    @Override
    public void startFinish() {

    }

    @Override
    public void stop() {
        com.fr.general.ModuleContext.removeStartedModule(TopModule.class.getName());
    }
}
