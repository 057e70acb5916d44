package com.fr.ui;

import com.fr.data.Dictionary;
import com.fr.json.JSONArray;
import com.fr.script.Calculator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 为控件提供数据过滤: 按请求中的过滤条件和分页参数输出数据
 */
public interface DataFilter {

    /**
     * 处理过滤请求并输出结果
     *
     * @param req 请求
     * @param res 响应
     * @throws Exception 处理出错
     */
    void process(HttpServletRequest req, HttpServletResponse res) throws Exception;

    /**
     * @return 要过滤的全部数据, 每项为带 value 和 text 的 JSON 对象
     */
    JSONArray getJSONData();

    /**
     * 把过滤后的数据放入结果数组
     *
     * @param ja          结果数组
     * @param filterItems 全部数据
     * @param req         请求
     * @throws Exception 过滤出错
     */
    void filterAndPut(JSONArray ja, JSONArray filterItems, HttpServletRequest req) throws Exception;

    /**
     * 按数据字典过滤数据并放入结果数组
     */
    void filterAndPutData(Calculator c, JSONArray filterItems, int startIndex, int limitIndex,
                          String dataFilter, boolean match_front, Dictionary dictionary, JSONArray bn) throws Exception;

    /**
     * 按数据字典过滤数据并放入结果数组, 按 fgColumn 列取值
     */
    void filterAndPutData(Calculator c, JSONArray filterItems, int startIndex, int limitIndex,
                          String dataFilter, boolean match_front, Dictionary dictionary, JSONArray bn, String fgColumn) throws Exception;
}
