package com.fr.collections;

import com.fr.collections.api.FineCollectionClient;
import com.fr.collections.api.FineRecursiveReadWriteLock;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Checks of the recursive read/write lock that every collections client must pass alike.
 */
final class RecursiveLockChecks {

    private RecursiveLockChecks() {
    }

    /**
     * A write lock on a node keeps others from the nodes below it, not from its siblings; a read
     * lock below keeps others from writing the node above.
     */
    static void writeLockCoversDescendantsButNotSiblings(FineCollectionClient client, String tree,
                                                         OtherThread other) throws Exception {
        FineRecursiveReadWriteLock parent = client.getRecursiveReadWriteLock(tree, "a");
        parent.writeLock().lock();
        try {
            // The write lock is reentrant for its holder; the unlock below drops only this second
            // hold.
            assertTrue(parent.writeLock().tryLock());
            parent.writeLock().unlock();
            // A descendant a/b is covered by the write lock on a, so even its read lock is
            // refused.
            assertFalse(other.tryLock(client.getRecursiveReadWriteLock(tree, "a", "b").readLock()));
            // Sibling c is outside a's subtree, so another thread may write-lock it meanwhile.
            assertTrue(other.tryLock(client.getRecursiveReadWriteLock(tree, "c").writeLock()));
        } finally {
            parent.writeLock().unlock();
        }
        FineRecursiveReadWriteLock child = client.getRecursiveReadWriteLock(tree, "a", "b");
        child.readLock().lock();
        try {
            // A read lock held below allows others to read the node above, but not to write it.
            assertTrue(other.tryLock(parent.readLock()));
            assertFalse(other.tryLock(parent.writeLock()));
        } finally {
            child.readLock().unlock();
        }
        // Once the child's read lock is gone, nothing below a blocks a writer.
        assertTrue(other.tryLock(parent.writeLock()));
    }
}
