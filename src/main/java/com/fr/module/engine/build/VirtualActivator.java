/*
 * No-op activator for modules that only group others: the virtual root of simple builds, and
 * configs whose activator name is blank.
 */
package com.fr.module.engine.build;

import com.fr.module.Activator;

/**
 * 仅为了抽象一个结构使用的虚拟Activator, 不做任何事
 */
class VirtualActivator extends Activator {
    @Override
    public void start() {
        /**
         * 虚拟模块,不做任何事情
         */
    }

    @Override
    public void stop() {
        /**
         * 虚拟模块,不做任何事情
         */
    }
}
