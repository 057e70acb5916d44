/*
 * Contract to resolve a class by name; KEY is one shared StableKey typed to this interface.
 */
package com.fr.invoke;

import com.fr.module.BaseStableKey;
import com.fr.module.StableKey;

public interface ClassFinder {

    StableKey<ClassFinder> KEY = new BaseStableKey<ClassFinder>();

    Class<?> classForName(String name) throws ClassNotFoundException;

}
