/*
 * Keeps two counters for a calculation, memory and unit count, each held twice: a running total
 * and an amount added since that "new" counter was last reset. A caller can reset only the "new"
 * part to measure growth step by step while the total keeps rising.
 */
package com.fr.performance.info;

/**
 * 计算时的运行信息: 内存与计算单元数
 */
public interface IRuntimeInfo {

    long getMemory();

    void setMemory(long memory);

    void addMemory(long i);

    void resetMemory();

    long getUnitCount();

    void addUnitCount(long i);

    void resetUnitCount();

    /**
     * 上次重置后新增的内存
     */
    long getNewMemory();

    void addNewMemory(long i);

    void resetNewMemory();

    /**
     * 上次重置后新增的计算单元数
     */
    long getNewUnitCount();

    void addNewUnitCount(long i);

    void resetNewUnitCount();

    /**
     * 全部清零
     */
    void reset();
}
