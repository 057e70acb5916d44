/*
 * Lets a wrapped value report that it should be dropped.
 */
package com.fr.plugin.basic;

/**
 * 表示数据可以关闭，如一个Set集合里面包含某些状态的元素，这些元素一旦状态不对我们不想长期拿着
 * <p/>
 * 这时，可以将该元素包装一下，添加这么一个接口，判断是否可以清除
 */
public interface Closeable {

    boolean ___isClosed___();

}
