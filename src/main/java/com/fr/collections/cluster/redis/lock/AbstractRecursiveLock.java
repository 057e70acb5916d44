package com.fr.collections.cluster.redis.lock;

import com.fr.collections.cluster.client.StoreCollectionsClient;
import com.fr.collections.cluster.pubsub.LockPubSub;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;
import com.fr.store.impl.accessor.FineStorePool;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;

import org.jetbrains.annotations.NotNull;

/**
 * Lock stored under the "rcs_rw_lock" prefix that also knows the keys of every ancestor path of
 * its name, split on "/".
 */
public class AbstractRecursiveLock extends RedisLock {

    public AbstractRecursiveLock(String name, StoreCollectionsClient collectionsClient, FineStorePool pool) {
        super(name, collectionsClient, pool);
        //使用内部定时任务，每1/3时间点都会更新过期时间，这也说明了如果程序挂了不需要释放锁，隔一段时间锁也会过期了
        this.internalLockLeaseTime = getConfig().getLockWatchdogTimeout();
    }

    @Override
    public String getSaveName() {
        return getParentSaveName(name);
    }

    /**
     * Unlock messages of a child lock name its parents by their save names, so waiters listen on
     * the save name too.
     */
    @Override
    public String getHierarchicalChannelName() {
        return getSaveName();
    }

    @NotNull
    @Override
    public Condition newCondition() {
        throw new UnsupportedOperationException();
    }

    /**
     * Builds the key of a path of this lock's tree, this lock's own or an ancestor's. The whole
     * tree shares one hash tag, the path up to its first segment ("kp/tree/a" gives
     * "{kp/tree}/a"), so that on a Redis cluster the script that touches the ancestors' keys finds
     * them all in the slot of the lock's own key.
     */
    protected String getParentSaveName(String name) {
        int end = name.indexOf('/', keyPrefix.length() + 1);
        String tagged = end < 0 ? "{" + name + "}" : "{" + name.substring(0, end) + "}" + name.substring(end);
        return prefixName(keyPrefix, prefixName("rcs_rw_lock", tagged));
    }

    @Override
    protected boolean fikTryLock(long leaseTime, TimeUnit unit, long threadId) {
        Long ttl;
        if (leaseTime != -1) {
            ttl = doTryAcquire(leaseTime, unit, threadId);
        } else {
            ttl = doTryAcquire(getConfig().getLockWatchdogTimeout(), TimeUnit.MILLISECONDS, threadId);
        }
        if (ttl == null) {
            if (leaseTime == -1) {
                scheduleExpirationRenewal(threadId);
            }
            FineLoggerFactory.getLogger().debug("try lock success name {}, node {} , thread id {}", getName(), nodeId, threadId);
        }
        return ttl == null;
    }

    /**
     * Adds one encoded key per ancestor, nearest parent first; empty paths are skipped.
     */
    protected void createAllParameter(List<byte[]> parameter) {
        for (String name : getParentPaths()) {
            if (StringUtils.isNotEmpty(name)) {
                parameter.add(encodeString(getParentSaveName(keyPrefix + name)));
            }
        }
    }

    /**
     * Adds two entries per ancestor, in order: its key, then the unlock message for that key.
     */
    protected void createAllParameterWithChannel(List<byte[]> parameter) {
        for (String name : getParentPaths()) {
            if (StringUtils.isNotEmpty(name)) {
                String parentSaveName = getParentSaveName(keyPrefix + name);
                parameter.add(encodeString(parentSaveName));
                parameter.add(encodeString(getUnLockMessage(parentSaveName, LockPubSub.unlockMessage)));

            }
        }
    }

    /**
     * Example: name "a/b/c" becomes "/a/b/c" and yields ["/a/b", "/a"]. A name with no inner "/",
     * such as "a", yields an empty list because the only separator is at index 0.
     */
    private List<String> getParentPaths() {
        final String separator = "/";
        String path = getOriginalName().startsWith(separator) ? getOriginalName() : separator + getOriginalName();

        List<String> paths = new ArrayList<>();
        int index = path.lastIndexOf(separator);
        while (index != 0) {
            path = path.substring(0, index);
            paths.add(path);
            index = path.lastIndexOf(separator);
        }
        return paths;
    }

}
