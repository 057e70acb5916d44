/*
 * Receives a map from CheckedKey to Object when an accepted configuration class changes.
 */
package com.fr.config.holder;

import java.util.Map;

public interface ConfigCallBack extends ConfigAware {
     void change(Map<CheckedKey, Object> oldMap);
}
