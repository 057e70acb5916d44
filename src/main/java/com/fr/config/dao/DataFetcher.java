package com.fr.config.dao;

import com.fr.common.annotations.Compatible;
import com.fr.config.entity.Base;
import com.fr.workspace.base.WorkspaceAPI;

import java.util.List;

/**
 * 获取配置数据的接口
 */
@Compatible
@WorkspaceAPI(description = "Fine-Core_Workspace_Description_Of_Data_Fetcher")
public interface DataFetcher {

    /**
     * @param clazz        class对象
     * @param prefixKey    prefix
     * @param <T>          子类
     * @return 配置对象
     */
    <T extends Base> List<T> getConfig(Class<T> clazz, String prefixKey);
}
