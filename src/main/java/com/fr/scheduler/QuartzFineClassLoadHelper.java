/*
 * Quartz class load helper that first tries the cascading Quartz loaders and, when they fail,
 * retries through GeneralUtils.classForName. Any failure from the retry other than
 * ClassNotFoundException is wrapped in a ClassNotFoundException that keeps the original cause.
 */
package com.fr.scheduler;

import com.fr.general.GeneralUtils;
import com.fr.third.v2.org.quartz.simpl.CascadingClassLoadHelper;

public class QuartzFineClassLoadHelper extends CascadingClassLoadHelper {
    @Override
    public Class<?> loadClass(String name) throws ClassNotFoundException {
        try {
            return super.loadClass(name);
        } catch (ClassNotFoundException e) {
            try {
                return GeneralUtils.classForName(name);
            } catch (ClassNotFoundException cnfe) {
                throw cnfe;
            } catch (Throwable t) {
                throw new ClassNotFoundException(String.format("Unable to load class %s by any known loaders.", name), t);
            }
        } catch (Throwable t) {
            throw new ClassNotFoundException(String.format("Unable to load class %s by any known loaders.", name), t);
        }
    }
}
