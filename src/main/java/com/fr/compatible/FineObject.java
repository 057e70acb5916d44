package com.fr.compatible;

import java.lang.reflect.InvocationHandler;

/**
 * 该接口的目的是让所有内部调用全部通过代理方式实现
 *
 */
public interface FineObject {
    /**
     * 该方法的目的是获取当前类的名称，此类名称作为唯一标识来确定当前类被调用
     *
     * @return 当前对象的名称
     */
    String getFineName();

    /**
     * 该方法的目的是获取真实调用类的名称
     *
     * @return 调用类名
     */
    String getClassName();

    /**
     * 放入一个内部对象，用于处理一些内部方法
     *
     * @param innerObject 可能是真实对象也有可能是包装对象
     */
    void setInnerObject(Object innerObject);

    /**
     * In AbstractFineObject this captures the inner object present at call time, so set the inner
     * object first.
     */
    InvocationHandler buildHandler();
}
