package com.fr.analysis.cloud;

import java.io.IOException;

/**
 * 合并日志文件
 */
public interface AnalysisFileMerge {


    /**
     * 合并文件
     *
     * @param filter 文件名称过滤器
     * @return 合并后的数据文件
     */
    String merge(AnalysisFileFilter filter) throws IOException;
}
