package com.fr.stable.xml;

import java.io.Serializable;

/**
 * 可读写XML的对象, 需可以克隆。
 */
public interface XMLable extends XMLReadable, XMLWriter, Cloneable, Serializable {

    /**
     * 克隆
     *
     * @return 克隆的对象
     * @throws CloneNotSupportedException 不支持克隆
     */
    Object clone() throws CloneNotSupportedException;
}
