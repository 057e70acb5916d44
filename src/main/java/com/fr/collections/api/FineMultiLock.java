/*
 * Lock built from a list of FineLock instances, which getLocks exposes.
 */
package com.fr.collections.api;

import java.util.List;

public interface FineMultiLock extends FineLock {

    public List<FineLock> getLocks();

}
