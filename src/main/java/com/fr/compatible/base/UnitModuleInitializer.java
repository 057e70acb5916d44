/*
 * Scans the impl.unit package on the class path and loads and instantiates each candidate class
 * found there. This runs each class's static initializers and no-arg constructor, and the
 * resulting instances are discarded.
 */
package com.fr.compatible.base;

import com.fr.log.FineLoggerFactory;
import com.fr.third.springframework.beans.factory.config.BeanDefinition;
import com.fr.third.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import com.fr.third.springframework.core.type.classreading.MetadataReader;
import com.fr.third.springframework.core.type.classreading.MetadataReaderFactory;
import com.fr.third.springframework.core.type.filter.TypeFilter;

import java.io.IOException;
import java.util.Set;

public abstract class UnitModuleInitializer {

    private static final String PACKAGE_PATH = "com.fr.compatible.impl.unit";

    /**
     * The private constructor together with the abstract modifier prevents instantiation, leaving
     * only the static init.
     */
    private UnitModuleInitializer() {
    }

    public static void init() {
        // Passing false disables the default annotation filters, so only the filter added below
        // selects classes.
        ClassPathScanningCandidateComponentProvider provider = new ClassPathScanningCandidateComponentProvider(false);
        TypeFilter filter = new TypeFilter() {
            @Override
            public boolean match(MetadataReader metadataReader, MetadataReaderFactory metadataReaderFactory) throws IOException {
                // Accepting every reader means a class needs no annotation to be picked up. The
                // provider's own candidate checks still apply.
                return true;
            }
        };
        provider.addIncludeFilter(filter);
        Set<BeanDefinition> definitions = provider.findCandidateComponents(PACKAGE_PATH);
        for (BeanDefinition definition : definitions) {
            classForName(definition.getBeanClassName());
        }
    }

    private static void classForName(String className) {
        try {
            // The true flag initializes the class so its static initializers run, and then
            // newInstance calls the no-arg constructor.
            Class.forName(className, true, UnitModuleInitializer.class.getClassLoader()).newInstance();
        } catch (Exception exception) {
            // A failure on one class, such as a missing no-arg constructor, is logged at debug
            // level and the loop moves on to the next class.
            FineLoggerFactory.getLogger().debug(exception.getMessage(), exception);
        }
    }

}
