package com.fr.stable;

/**
 * 可以克隆的对象, 把 {@link Object#clone()} 公开出来, 便于在不知道具体类型时复制对象
 */
public interface FCloneable extends Cloneable {

    /**
     * 克隆
     *
     * @return 克隆后的对象
     * @throws CloneNotSupportedException 不支持克隆时抛出
     */
    Object clone() throws CloneNotSupportedException;
}
