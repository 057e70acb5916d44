/*
 * Static entry points for building module trees. parse reads a config tree from a resource path
 * with a new factory whose filter accepts every config, then builds modules from it; it returns
 * null when no config was read and throws when a file path repeats. simpleParse puts the given
 * activators under a virtual root.
 */
package com.fr.module.engine.build;

import com.fr.module.Activator;
import com.fr.module.Module;
import com.fr.module.engine.build.config.ModuleConfig;
import com.fr.module.engine.build.config.ModuleConfigFactory;

public abstract class FineModuleParser {
    public static Module parse(String configPath) {
        ModuleConfig config = ModuleConfigFactory.create().downParse(configPath);
        if (config == null) {
            return null;
        }
        return ModuleBuilder.build(config);
    }

    public static Module simpleParse(Activator... activators) {
        return ModuleBuilder.build(activators);
    }
}
