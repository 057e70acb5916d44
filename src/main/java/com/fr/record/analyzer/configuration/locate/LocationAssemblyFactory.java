package com.fr.record.analyzer.configuration.locate;

import com.fr.record.analyzer.configuration.FineAnalyzerAssemblyFactory;

/**
 * 插件加入的日志录制位置的组装工厂
 */
public class LocationAssemblyFactory extends FineAnalyzerAssemblyFactory {
}
