/*
 * Commits collected configuration changes on the server in two passes. First every result is
 * checked for permission, then all results are written inside a single Configurations.update
 * worker. Each result is routed to the TransportType that matches its entity class. The worker's
 * targets are the union of changed configuration classes across all results.
 */
package com.fr.config.server;

import com.fr.common.annotations.Compatible;
import com.fr.config.Configuration;
import com.fr.config.dao.CommitHelper;
import com.fr.config.entity.Base;
import com.fr.config.server.transport.TransportTypeFactory;
import com.fr.transaction.CollectedResult;
import com.fr.transaction.ConfigException;
import com.fr.transaction.Configurations;
import com.fr.transaction.Worker;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

@Compatible
public class ServerCommit implements CommitHelper {

    @Override
    public boolean commit(final List<CollectedResult<? extends Base>> results) {
        // Runs before the empty-list return, and checks the whole batch before any write, so one
        // denied result stops every write.
        checkAuth(results);
        if (results == null || results.isEmpty()) {
            return true;
        }
        final Set<Class<? extends Configuration>> configChanges = new HashSet<Class<? extends Configuration>>();
        for (CollectedResult collectedResult : results) {
            configChanges.addAll(collectedResult.getChangeOfConfigs());
        }
        try {
            // Any Throwable from the update, including one thrown by a single result's commit, is
            // swallowed and reported as a false return.
            Configurations.update(new Worker() {
                @Override
                public void run() {
                    for (CollectedResult result : results) {
                        TransportTypeFactory.getInstance().parse(result.getEntity())
                                .commit(result.getChangeOfConfigs(), result.getChanges());
                    }
                }

                @Override
                public Class<? extends Configuration>[] targets() {
                    return configChanges.toArray(new Class[0]);
                }
            });
        } catch (Throwable throwable) {
            return false;
        }
        return true;
    }

    private void checkAuth(List<CollectedResult<? extends Base>> list) {
        try {
            if (list == null || list.isEmpty()) {
                return;
            }
            for (CollectedResult<? extends Base> result : list) {
                TransportTypeFactory.getInstance().parse(result.getEntity())
                    .authCheck(result.getChangeOfConfigs(), result.getChanges());
            }
        } catch (Exception e) {
            // Rethrows as ConfigException carrying only the original message; the cause is not
            // kept.
            throw new ConfigException(e.getMessage());
        }
    }

}
