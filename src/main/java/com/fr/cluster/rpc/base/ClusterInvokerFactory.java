package com.fr.cluster.rpc.base;

import com.fr.serialization.CommonSerializer;

/**
 *  集群invoke 创造工厂，与集群内部的client和server进行关联，
 */
public interface ClusterInvokerFactory {


    /**
     * 集群invoke 创造工厂，根据Class进行集群invoke的关联
     */
    ClusterInvoker create(Class interfaze, CommonSerializer<?>... serializers);

    /**
     * 集群invoke 创造工厂，根据临时对象进行集群invoke的关联
     */
    ClusterInvoker create(Object ref, CommonSerializer<?>... serializers);

    /**
     * 集群invoke 创造工厂，根据Class进行集群invoke的关联, 且设置RPC调用超时时间
     */
    ClusterInvoker create(Class interfaze, long timeout, CommonSerializer<?>... serializers);

    /**
     * 集群invoke 创造工厂，，根据临时对象进行集群invoke的关联, 且设置RPC调用超时时间
     */
    ClusterInvoker create(Object ref, long timeout, CommonSerializer<?>... serializers);

    /**
     * 创造invoke 建造器，，根据Class进行集群invoke的关联
     */
    ClusterInvokerBuilder createInvokerBuilder(Class interfaze);
}
