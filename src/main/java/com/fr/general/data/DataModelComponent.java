/*
 * Lets a component expose the data models it holds, keyed by name.
 */
package com.fr.general.data;

import java.util.Map;

/**
 * 数据集控件获取中转数据集
 */
public interface DataModelComponent {
    
    public Map<String, DataModel> getDataModelComponents();
    
}
