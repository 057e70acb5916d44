/*
 * Holds a shared module key typed to Class values, for the base entity class.
 */
package com.fr.stable.db.constant;

import com.fr.module.BaseStableKey;
import com.fr.module.StableKey;

public class BaseDBConstant {
    public static final StableKey<Class> BASE_ENTITY_KEY = new BaseStableKey<Class>();
}
