package com.fr.stable.os;

/**
 * 当前运行的操作系统，由{@link OperatingSystem#getOperatingSystem()}得到
 */
public abstract class AbstractOperatingSystem {

    /**
     * @return 操作系统类型
     */
    public abstract OperatingSystem getType();

    /**
     * @return 是否是类Unix系统（包括Linux和MacOS）
     */
    public abstract boolean isUnix();

    /**
     * @return 处理器架构
     */
    public Arch getArch() {
        // Not system-specific. Every implementation returns the one value Arch detected.
        return Arch.getArch();
    }
}
