/*
 * Sets up FineAnalyzer. prepare stores a FineAnalyzerAssemblyFactory as the
 * AnalyzerAssemblyFactory singleton, and start reads it back and initialises FineAnalyzer with it
 * and every AnalyzerConfiguration registered under AnalyzerKey.KEY. stop does nothing.
 */
package com.fr.startup.activators;

import com.fr.module.Activator;
import com.fr.module.extension.Prepare;
import com.fr.record.analyzer.AnalyzerConfiguration;
import com.fr.record.analyzer.AnalyzerKey;
import com.fr.record.analyzer.FineAnalyzer;
import com.fr.record.analyzer.configuration.AnalyzerAssemblyFactory;
import com.fr.record.analyzer.configuration.FineAnalyzerAssemblyFactory;

import java.util.List;

public class FineAnalyzerActivator extends Activator implements Prepare {


    @Override
    public void start() {
        AnalyzerAssemblyFactory factory = createFactory();
        List<AnalyzerConfiguration> configurations = findMutable(AnalyzerKey.KEY);

        // When no configuration list is found, FineAnalyzer is not initialised here.
        if (configurations != null) {
            FineAnalyzer.init(factory, configurations.toArray(new AnalyzerConfiguration[0]));
        }
    }

    @Override
    public void stop() {

    }

    private AnalyzerAssemblyFactory createFactory() {
        // Returns the instance stored by prepare, so prepare must run first.
        return getSingleton(AnalyzerAssemblyFactory.class);
    }

    @Override
    public void prepare() {
        FineAnalyzerAssemblyFactory factory = new FineAnalyzerAssemblyFactory();
        setSingleton(AnalyzerAssemblyFactory.class, factory);
    }
}
