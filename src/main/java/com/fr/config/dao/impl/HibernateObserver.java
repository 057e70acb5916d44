/*
 * Keeps BatchSubmitListener instances in insertion order, and fireCommit calls onSubmit on each of
 * them in that order. Listeners stay registered after firing until remove or clear drops them.
 */
package com.fr.config.dao.impl;

import com.fr.transaction.TransactionObserver;

import java.util.LinkedList;
import java.util.List;

public class HibernateObserver implements TransactionObserver<BatchSubmitListener> {
    private List<BatchSubmitListener> listeners = new LinkedList<BatchSubmitListener>();

    @Override
    public void add(BatchSubmitListener listener) {
        // Duplicates are kept, so a listener added twice is notified twice.
        listeners.add(listener);
    }

    @Override
    public void remove(BatchSubmitListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void fireCommit() {
        for (BatchSubmitListener listener : listeners) {
            listener.onSubmit();
        }
    }

    @Override
    public void clear() {
        listeners.clear();
    }
}
