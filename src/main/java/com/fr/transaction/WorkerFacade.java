/*
 * Worker base that also carries an ordered list of WorkerCallBack hooks; addCallBack appends one
 * and returns this so calls can be chained, and getCallBacks hands out the list itself, not a
 * copy.
 */
package com.fr.transaction;

import com.fr.config.Configuration;

import java.util.LinkedList;
import java.util.List;

public abstract class WorkerFacade extends WorkerAdaptor implements Worker {

    private List<WorkerCallBack> callBacks = new LinkedList<WorkerCallBack>();

    public WorkerFacade(Class<? extends Configuration> tar, Class<? extends Configuration>... cls) {
        super(tar, cls);
    }

    public WorkerFacade(Class<? extends Configuration>[] clazzs) {
        super(clazzs);
    }

    public WorkerFacade addCallBack(WorkerCallBack callBack) {
        this.callBacks.add(callBack);
        return this;
    }

    public List<WorkerCallBack> getCallBacks() {
        return callBacks;
    }
}
