package com.fr.stable.script;

/**
 * PropertiesMap的键, 每个键有唯一的序号
 */
public interface PropertiesKey {

    /**
     * 键的序号
     *
     * @return 序号, 非负且各键不同
     */
    int getIndex();
}
