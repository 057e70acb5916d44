/*
 * Keeps the backing resource repository in step with Ehcache changes by reacting to the cache's
 * element events. A put writes the element's data to the sub repository, or creates an empty file
 * when there is no data. An update does the same after invalidating the key across the cluster. A
 * removal invalidates the key and deletes the path from the sub repository. Put and update events
 * for elements that are not ResourceElement are ignored. A removal whose key is not a
 * ResourceElementKey is only logged.
 */
package com.fr.io.cache.ehcache.listener;

import com.fr.io.SyncModuleContext;
import com.fr.io.base.rpc.ClusterResourceAssist;
import com.fr.io.cache.ehcache.element.ResourceElement;
import com.fr.io.cache.ehcache.element.ResourceElementKey;
import com.fr.io.repository.ResourceRepository;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.ArrayUtils;
import com.fr.third.net.sf.ehcache.CacheException;
import com.fr.third.net.sf.ehcache.Ehcache;
import com.fr.third.net.sf.ehcache.Element;
import com.fr.third.net.sf.ehcache.event.CacheEventListenerAdapter;

class EhCacheResourceEventListener extends CacheEventListenerAdapter {

    @Override
    public void notifyElementRemoved(Ehcache cache, Element element) throws CacheException {
        super.notifyElementRemoved(cache, element);
        try {
            // A non-resource key makes this cast throw ClassCastException, which the catch below
            // turns into a warning, so no delete is attempted for it.
            ResourceElementKey key = (ResourceElementKey) element.getObjectKey();
            // invalidate swallows its own failures, so a cluster error still lets the sub
            // repository delete run.
            invalidate(key);
            sub().delete(key.getSubPath());
        } catch (ClassCastException e) {
            FineLoggerFactory.getLogger().warn("[Resource] {} is removed, but it's not a resource, ignore it.", element.getObjectKey());
        }
    }

    @Override
    public void notifyElementPut(Ehcache cache, Element element) throws CacheException {
        super.notifyElementPut(cache, element);
        if (element instanceof ResourceElement) {
            ResourceElement resourceElement = (ResourceElement) element;
            // Empty data means an empty file, so a file is created rather than written from a
            // stream.
            if (ArrayUtils.isEmpty(resourceElement.getData())) {
                sub().createFile(resourceElement.getSubPath());
            } else {
                sub().write(resourceElement.getSubPath(), resourceElement.getStream());
            }
        }
    }

    @Override
    public void notifyElementUpdated(Ehcache cache, Element element) throws CacheException {
        super.notifyElementUpdated(cache, element);
        if (element instanceof ResourceElement) {
            ResourceElement resourceElement = (ResourceElement) element;
            // Unlike a put, an update replaces content other nodes may hold, so the cluster copy
            // of the key is invalidated before the new data is persisted.
            invalidate(resourceElement.key());
            if (ArrayUtils.isEmpty(resourceElement.getData())) {
                sub().createFile(resourceElement.getSubPath());
            } else {
                sub().write(resourceElement.getSubPath(), resourceElement.getStream());
            }
        }
    }

    /**
     * Any exception from the cluster call is logged and dropped, so event handling always goes on
     * to the repository step.
     */
    private void invalidate(ResourceElementKey key) {
        try {
            ClusterResourceAssist.getInstance().invalidate(key);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * The sub repository is looked up on every call rather than held, so it follows whatever the
     * cache context currently returns.
     */
    private ResourceRepository sub() {
        return SyncModuleContext.getCacheContext().getSub();
    }

}
