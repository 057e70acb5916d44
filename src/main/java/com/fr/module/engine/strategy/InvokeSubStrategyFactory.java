/*
 * Maps a strategy tag from module config to a new InvokeSubStrategy instance. Each constant pairs
 * a tag with a create method, and the static create picks the constant whose tag equals the given
 * one. An empty tag falls back to parent-first, and an unknown tag falls back to the throwing
 * strategy.
 */
package com.fr.module.engine.strategy;

import com.fr.stable.StringUtils;

/**
 * 策略创建的工厂
 */
public enum InvokeSubStrategyFactory {
    PARENT_FIRST("parent-first") {
        @Override
        protected InvokeSubStrategy create() {
            return new ParentFirstStrategy();
        }
    },

    SUBS_FIRST("subs-first") {
        @Override
        protected InvokeSubStrategy create() {
            return new SubFirstStrategy();
        }
    },

    CUSTOM("custom") {
        @Override
        protected InvokeSubStrategy create() {
            return new CustomStrategy();
        }
    },

    PARALLEL("parallel") {
        @Override
        protected InvokeSubStrategy create() {
            // Setting the system property fine.activator.parallel to "false" makes parallel
            // modules run parent-first; any other value, or no value, keeps them parallel.
            if(StringUtils.equals("false", System.getProperty("fine.activator.parallel"))){
                return new ParentFirstStrategy();
            }
            return new ParallelStrategy();
        }
    },

    /**
     * 启动子模块策略的配置非法的错误。
     */
    ERROR("") {
        @Override
        protected InvokeSubStrategy create() {
            return new ErrorStrategy();
        }
    };

    private final String tag;

    /**
     * 获取策略
     * @param tag 策略标签，为空时使用父模块优先
     * @return 对应的策略，未知标签返回抛出异常的策略
     */
    public static InvokeSubStrategy create(String tag) {
        // An empty tag returns here, so the ERROR constant is reached only through the fallback
        // below.
        if (StringUtils.isEmpty(tag)) {
            return PARENT_FIRST.create();
        }

        for (InvokeSubStrategyFactory factory : values()) {
            if (StringUtils.equals(factory.tag, tag)) {
                // Each call creates a new strategy object, so ParallelStrategy instances never
                // share a pool.
                return factory.create();
            }
        }
        return ERROR.create();
    }

    InvokeSubStrategyFactory(String tag) {
        this.tag = tag;
    }

    protected abstract InvokeSubStrategy create();
}
