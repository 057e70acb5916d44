/*
 * Implements Cluster for running without a cluster. Each accessor builds a fresh anonymous object
 * that reports no cluster, ignores every write and describes only the local node. Events go
 * straight to the local EventDispatcher, and locks never block. Callers share one eagerly created
 * instance through getInstance.
 */
package com.fr.cluster.core;

import com.fr.cluster.base.ClusterConfig;
import com.fr.cluster.base.ClusterConnectionProtocol;
import com.fr.cluster.base.ClusterNCSelectionStrategy;
import com.fr.cluster.lock.ClusterLock;
import com.fr.cluster.lock.ClusterLockFactory;
import com.fr.event.Event;
import com.fr.event.EventDispatcher;
import com.fr.event.EventTrigger;
import com.fr.event.Null;
import com.fr.stable.Filter;
import com.fr.stable.Filters;
import com.fr.third.jgroups.View;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;

/**
 * 非集群模式下使用的空集群对象.
 */
public class EmptyCluster implements Cluster {

    /**
     * Built once when the class loads, so every getInstance call returns this same object.
     */
    private static final EmptyCluster INSTANCE = new EmptyCluster();

    public static Cluster getInstance() {
        return INSTANCE;
    }

    /**
     * A new config is built on every call, and its setters discard their arguments, so
     * setCluster(true) followed by isCluster() on the same object still gives false.
     */
    @Override
    public ClusterConfig getConfig() {
        return new ClusterConfig() {
            @Override
            public boolean isCluster() {
                return false;
            }

            @Override
            public void setCluster(boolean isCluster) {

            }

            @Override
            public String getMCastAddress() {
                return "";
            }

            @Override
            public String getClusterName() {
                return "";
            }

            @Override
            public void setClusterName(String clusterName) {

            }

            @Override
            public String getClusterID() {
                return "";
            }

            // Protocol and selection strategy come back as null, not the TCP fallback that
            // ClusterConnectionProtocol.parse gives, so readers of this config must handle null.
            @Override
            public ClusterConnectionProtocol getProtocol() {
                return null;
            }

            @Override
            public void setProtocol(ClusterConnectionProtocol protocol) {

            }

            @Override
            public ClusterNCSelectionStrategy getNCSelectionStrategy() {
                return null;
            }

            @Override
            public void setNCSelectionStrategy(ClusterNCSelectionStrategy strategy) {

            }

            @Override
            public boolean isEncrypt() {
                return false;
            }

            @Override
            public void setEncrypt(boolean isEncrypt) {

            }
        };
    }

    @Override
    public boolean isClusterMode() {
        return false;
    }

    /**
     * Each call makes a new factory, and each get overload returns a new EmptyLock whatever the
     * key, so two locks for the same name are different objects; none of them ever blocks, and
     * clear and releaseLocks hold nothing to drop.
     */
    @Override
    public ClusterLockFactory getLockFactory() {
        return new ClusterLockFactory() {
            @Override
            public ClusterLock get(String name) {
                return new EmptyLock();
            }

            @Override
            public ClusterLock get(Class<?> clazz) {
                return new EmptyLock();
            }

            @Override
            public ClusterLock get(Object obj) {
                return new EmptyLock();
            }

            @Override
            public void clear() {

            }

            @Override
            public String dump() {
                return null;
            }

            @Override
            public void releaseLocks() {

            }
        };
    }

    /**
     * The view keeps no state and refresh ignores its argument, so the node set is always just the
     * local node, whatever view is passed in.
     */
    @Override
    public ClusterView getView() {
        return new ClusterView() {
            @Override
            public String getCurrentId() {
                return null;
            }

            @Override
            public ClusterNode getCurrent() {
                // Each getCurrent call builds a new node, so compare nodes by getID rather than by
                // reference. The node has an empty id, name and context name, port 0 and a
                // zero-length traits array; its IP, state and single trait lookups return null.
                return new ClusterNode() {
                    @Override
                    public String getID() {
                        return "";
                    }

                    @Override
                    public String getName() {
                        return "";
                    }

                    @Override
                    public String getIP() {
                        return null;
                    }

                    @Override
                    public int getHttpPort() {
                        return 0;
                    }

                    @Override
                    public ClusterNodeState getState() {
                        return null;
                    }

                    @Override
                    public NodeTrait[] getTraits() {
                        return new NodeTrait[0];
                    }

                    @Override
                    public <T, R> NodeTrait<T, R> getTrait(NodeTrait.Type type) {
                        return null;
                    }

                    @Override
                    public String getWebContextName() {
                        return "";
                    }
                };
            }

            @Override
            public ClusterNode getNodeById(String id) {
                // The local id is "", so getNodeById("") returns the current node, while "node-1"
                // or null returns null because "".equals(null) is false.
                ClusterNode current = this.getCurrent();
                return current.getID().equals(id) ? current : null;
            }

            @Override
            public List<ClusterNode> listNodes() {
                // Collections.singletonList is immutable, so adding to or removing from the result
                // throws UnsupportedOperationException.
                return Collections.singletonList(this.getCurrent());
            }

            @Override
            public List<ClusterNode> listNodes(Filter<ClusterNode> filter) {
                ClusterNode current = this.getCurrent();
                // Filters.accept judges only the single local node, so the result holds either
                // that node or nothing; both lists are immutable.
                if (Filters.accept(filter, current)) {
                    return Collections.singletonList(current);
                }
                return Collections.EMPTY_LIST;
            }

            @Override
            public List<String> listNodesIds() {
                return null;
            }

            // The local node counts as the only member, so this gives the same content as
            // listNodes().
            @Override
            public List<ClusterNode> listMemberNodes() {
                return Collections.singletonList(this.getCurrent());
            }

            @Override
            public List<String> listMemberNodesIds() {
                return null;
            }

            @Override
            public void refresh(View view) {

            }
        };
    }

    /**
     * The filter argument is never read: every event is handed to the matching EventDispatcher
     * method, whatever nodes the filter would select.
     */
    @Override
    public EventTrigger getClusterEventTrigger(Filter<ClusterNode> filter) {
        return new EventTrigger() {
            @Override
            public void fire(Event<Null> event) {
                EventDispatcher.fire(event);
            }

            @Override
            public <T> void fire(Event<T> event, T t) {
                EventDispatcher.fire(event, t);
            }

            @Override
            public void asyncFire(Event<Null> event) {
                EventDispatcher.asyncFire(event);
            }

            @Override
            public <T> void asyncFire(Event<T> event, T t) {
                EventDispatcher.asyncFire(event, t);
            }
        };
    }

    /**
     * Node setters ignore their input, so values later read from getCurrent() never change.
     */
    @Override
    public void setNodeName(String nodeId, String name) {

    }

    @Override
    public void setNodeIP(String nodeId, String ip) {

    }

    @Override
    public void setNodeHttpPort(String nodeId, int port) {

    }

    /**
     * Every acquire method returns at once and unlock does nothing, so this lock gives no mutual
     * exclusion, not even between threads in one JVM.
     */
    private static class EmptyLock implements ClusterLock {
        @Override
        public void lock() {

        }

        @Override
        public void lockInterruptibly() throws InterruptedException {

        }

        @Override
        public boolean tryLock() {
            // tryLock always reports success, just as lock() returns at once.
            return true;
        }

        /**
         * Returns true at once without waiting for the given time, and never throws
         * InterruptedException.
         */
        @Override
        public boolean tryLock(long time, TimeUnit timeUnit) throws InterruptedException {
            return true;
        }

        @Override
        public void unlock() {

        }

        @Override
        public Condition newCondition() {
            return null;
        }
    }
}
