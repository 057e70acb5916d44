/*
 * Decides whether a key still needs deleting. It returns false when some key in the SyncManager
 * list under statusKey is a prefix of it. Otherwise it returns true and, when isSync is set,
 * records the key. With no list it returns true.
 */
package com.fr.config.dao;

import com.fr.transaction.SyncManager;

import java.util.List;

public class DeleteHelper {

    public static boolean needDelete(String statusKey, String key, boolean isSync) {
        List<String> deleteKeys = (List<String>) SyncManager.getResource(statusKey);
        if (deleteKeys != null) {
            for (String deleteKey : deleteKeys) {
                if (key.startsWith(deleteKey)) {
                    return false;
                }
            }
            if (isSync) {
                deleteKeys.add(key);
            }
        }
        return true;
    }
}
