/*
 * Keeps one integer lifeCycle setting, defaulting to 60, under the configuration namespace
 * LifecycleConfig, and hands out a shared instance fetched lazily from ConfigContext.
 */
package com.fr.data.impl.config;

import com.fr.config.ConfigContext;
import com.fr.config.Configuration;
import com.fr.config.Identifier;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;

public class LifecycleConfig extends Configuration {
        /**
         * The identifier lifeCycle is the key this value is stored under.
         */
        @Identifier("lifeCycle")
        private Conf<Integer> lifeCycle = Holders.simple(60);
        private static volatile LifecycleConfig lifecycleConfig = null;

        public  String getNameSpace() {
            return "LifecycleConfig";
        }

        /**
         * The first call fetches the instance from ConfigContext; later calls return the one
         * cached in the volatile field.
         */
        public static LifecycleConfig getInstance() {
            if (lifecycleConfig == null) {
                lifecycleConfig = ConfigContext.getConfigInstance(LifecycleConfig.class);
            }
            return lifecycleConfig;
        }
        public int getLifeCycle() {
            return lifeCycle.get();
        }

        public void setLifeCycle(int lifeCycle) {
            this.lifeCycle.set(lifeCycle);
        }


}
