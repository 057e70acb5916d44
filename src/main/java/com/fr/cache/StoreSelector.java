/*
 * Supplies the AttachmentStore, defaulting lazily to LocalAttachStore; AttachmentSource reads it
 * once when that class loads, so set must run first.
 */
package com.fr.cache;

import com.fr.cache.store.AttachmentStore;
import com.fr.cache.store.LocalAttachStore;

public class StoreSelector {

    private static AttachmentStore store;

    public static AttachmentStore select(){
        if(store == null){
            store = LocalAttachStore.getInstance();
        }
        return store;
    }

    public static void set(AttachmentStore attachmentStore){
        store = attachmentStore;
    }

}
