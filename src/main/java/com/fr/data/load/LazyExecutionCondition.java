/*
 * Decides whether a job must wait. The PRIVILEGE condition defers jobs while a registered
 * privilege manager reports that the FS system password has not been set.
 */
package com.fr.data.load;

import com.fr.privilege.PrivilegeManagerProvider;
import com.fr.stable.bridge.StableFactory;

public interface LazyExecutionCondition {

    LazyExecutionCondition PRIVILEGE = new LazyExecutionCondition() {
        @Override
        public boolean willRunLater() {
            PrivilegeManagerProvider providerInstance = StableFactory.getMarkedObject(PrivilegeManagerProvider.KEY, PrivilegeManagerProvider.class);
            if (null != providerInstance) {
                return !providerInstance.hasSetFSSystemPW();
            }
            // With no privilege manager registered there is nothing to wait for, so jobs run
            // immediately.
            return false;
        }
    };
    /**
     * 是否满足条件
     * @return
     */
    boolean willRunLater();
}
