/*
 * Plugin extension point that supplies a RepositoryFactoryProvider for one config type; KEY is
 * derived from this interface's fully qualified name, and MARK_STRING is the mark implementations
 * report.
 */
package com.fr.io.fun;

import com.fr.io.base.provider.RepositoryFactoryProvider;
import com.fr.io.config.RepositoryConfig;
import com.fr.stable.fun.mark.Mutable;
import com.fr.stable.script.CalculatorKey;

public interface ResourceRepositoryFactoryProvider<T extends RepositoryConfig> extends Mutable {

    CalculatorKey KEY = CalculatorKey.createKey(ResourceRepositoryFactoryProvider.class.getName());
    String MARK_STRING = "ResourceRepositoryFactoryProvider";

    RepositoryFactoryProvider<T> getFactory();

}
