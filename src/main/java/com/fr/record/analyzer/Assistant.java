/*
 * Hook that FineAnalyzerClassTransformer calls for each matched type, before the Metrics and Track
 * interceptors are added. It returns the builder to continue with.
 */
package com.fr.record.analyzer;

import com.fr.third.net.bytebuddy.description.type.TypeDescription;
import com.fr.third.net.bytebuddy.dynamic.DynamicType;
import com.fr.third.net.bytebuddy.utility.JavaModule;

/**
 * 代码插桩环节辅助期
 */
public interface Assistant {

    DynamicType.Builder<?> supply(DynamicType.Builder<?> builder, TypeDescription typeDescription, ClassLoader classLoader, JavaModule javaModule);

}
