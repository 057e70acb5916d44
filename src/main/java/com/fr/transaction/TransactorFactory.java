/*
 * Returns one of two shared Transactor instances made once at class load: the Hibernate one when
 * the current WorkContext is local, otherwise the remote one.
 */
package com.fr.transaction;

import com.fr.workspace.WorkContext;

public class TransactorFactory {

    private static final Transactor LOCAL = new HibernateTransactor();
    private static final Transactor REMOTE = new RemoteTransactor();

    @SuppressWarnings("unchecked")
    public static <T> Transactor<T> getTransactor() {
        if (WorkContext.getCurrent().isLocal()) {
            return LOCAL;
        }
        return REMOTE;
    }
}
