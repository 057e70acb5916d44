package com.fr.record.analyzer.configuration;

import com.fr.third.net.bytebuddy.agent.builder.AgentBuilder;

/**
 * 组装分析器的AgentBuilder, 可以在安装前加入更多的监听等
 */
public interface AnalyzerAssemblyFactory {

    /**
     * 组装
     *
     * @param builder 已配置好转换的builder
     * @return 组装后的builder
     */
    AgentBuilder assembly(AgentBuilder builder);

    /**
     * 加入另一个组装工厂, 组装时依次调用
     *
     * @param factory 组装工厂
     */
    void prepare(AnalyzerAssemblyFactory factory);
}
