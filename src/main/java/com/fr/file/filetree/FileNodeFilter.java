package com.fr.file.filetree;

import com.fr.stable.Filter;

/**
 * FileNode过滤器
 */
public interface FileNodeFilter extends Filter<FileNode> {

    /**
     * 返回支持的文件类型
     */
    String[] getSupportedTypes();
}
