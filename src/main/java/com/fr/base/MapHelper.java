package com.fr.base;

import java.util.List;

/**
 * 地图分类: 各分类(世界、国家、省份、自定义)下的地图名
 */
public interface MapHelper {

    /**
     * 把地图放进分类, 已在其中时不重复加入
     *
     * @param categoryName 分类名
     * @param name         地图名
     */
    void addCateNames(String categoryName, Object name);

    /**
     * 分类下的地图名
     *
     * @param categoryName 分类名
     * @return 地图名列表
     */
    List getNamesListWithCateName(Object categoryName);

    /**
     * 清空所有分类
     */
    void clearCateNames();
}
