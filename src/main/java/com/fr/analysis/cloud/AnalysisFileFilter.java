package com.fr.analysis.cloud;

import com.fr.stable.Filter;

/**
 * 文件名称过滤器
 * 可以是过滤文件名、文件名后缀
 */
public interface AnalysisFileFilter extends Filter<String> {
}
