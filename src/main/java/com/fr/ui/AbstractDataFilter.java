/*
 * Serves a widget's data request: process reads paging and filter parameters into fields, loads
 * the item array from getJSONData, and writes JSON back. If the request carries __value__ or
 * __text__ it answers one lookup that maps one to the other; otherwise it fills a new array
 * through filterAndPut. putNotEmptyData adds one matched item while skipping the first start
 * matches.
 */
package com.fr.ui;

import com.fr.MatchHelper;
import com.fr.data.Dictionary;
import com.fr.data.NetworkHelper;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;

import java.io.PrintWriter;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 为控件提供数据过滤功能的抽象类
 */

public abstract class AbstractDataFilter implements DataFilter {
    /**
     * Set from the current request at the start of process, before getJSONData runs, so subclasses
     * can read them while producing data; start and limit default to 0 when missing.
     */
    protected int start, limit;
    protected String filter;

    public void filterAndPutData(Calculator c, JSONArray filterItems, int startIndex, int limitIndex,
                                 String dataFilter, boolean match_front, Dictionary dictionary, JSONArray bn) throws Exception {

    }

    public void filterAndPutData(Calculator c, JSONArray filterItems, int startIndex, int limitIndex,
                                 String dataFilter, boolean match_front, Dictionary dictionary, JSONArray bn, String fgColumn) throws Exception {

    }

    /**
     * The lookup branch of process reads the length of this result, so a subclass must return an
     * array here.
     */
    public JSONArray getJSONData() {
        return null;
    }

    public void process(HttpServletRequest req, HttpServletResponse res) throws Exception {

        //分页参数
        start = NetworkHelper.getHTTPRequestIntParameter(req, "startIndex", 0);
        limit = NetworkHelper.getHTTPRequestIntParameter(req, "limitIndex", 0);

        //过滤参数
        filter = NetworkHelper.getHTTPRequestParameter(req, "dataFilter", "filter");

        //得到数据源
        JSONArray filterItems = getJSONData();

        //输出
        PrintWriter w = NetworkHelper.createPrintWriter(res);

        //如果有具体的value，text再传回对应的text，value
        //输出
        String value = NetworkHelper.getHTTPRequestParameter(req, "__value__");
        String text = NetworkHelper.getHTTPRequestParameter(req, "__text__");

        // __value__ wins when both are sent. A match on either the item's value or its text
        // counts; for __value__ the reply carries the item's text, for __text__ its value.
        // Example: item {value:"a", text:"Apple"} with __value__=a gives {"value":"Apple"}. With
        // no match the reply is an empty object.
        if (value != null || text != null) {
            JSONObject jo = new JSONObject();
            boolean hasValue = value != null;
            for (int i = 0, len = filterItems.length(); i < len; i++) {
                JSONObject item = filterItems.getJSONObject(i);
                if (hasValue) {
                    if (ComparatorUtils.equals(item.opt("value"), value) || ComparatorUtils.equals(item.opt("text"), value)) {
                        jo.put("value", item.opt("text"));
                        break;
                    }
                } else {
                    if (ComparatorUtils.equals(item.opt("value"), text) || ComparatorUtils.equals(item.opt("text"), text)) {
                        jo.put("value", item.opt("value"));
                        break;
                    }
                }
            }
            w.println(jo.toString());
        } else {

            //填充
            JSONArray ja = new JSONArray();
            filterAndPut(ja, filterItems, req);
            w.println(ja.toString());
        }
        // Flushing and closing here ends the response body after whichever branch wrote it.
        w.flush();
        w.close();
    }


    /**
     * 对文本字段过滤，若不为空则放入JsonArray中
     *
     * @param jsonArray     Json数组
     * @param start         起始数据索引
     * @param mv            当前字段元数据
     * @param checkKeys     唯一的检查值集合
     * @param currentValue  当前值，在jsonObject中为value
     * @param replaceString 要替换的String，在jsonObject中为text
     * @param keyword       文本字段中的keyword
     * @param count         字段总个数
     * @param isFront       是否前向匹配
     * @return 该字段放入数组中?  是:1  否:0
     */
    protected int putNotEmptyData(JSONArray jsonArray, int start, Dictionary.MV mv, Set checkKeys, Object currentValue,
                                  Object replaceString, String keyword, int[] count, boolean isFront) throws Exception {
        //文本字段为空，直接返回
        if (StringUtils.isNotEmpty(keyword)) {
            // Front matching counts distinct mv keys: a repeated mv adds nothing, and an item goes
            // in only once the set holds more than start entries. Example with start=2: the first
            // two distinct mv are skipped and the third is added.
            if (isFront) {
                //添加新字段前，检查一遍有没有超出搜索范围
                if (!checkKeys.contains(mv)) {
                    checkKeys.add(mv);
                    if (checkKeys.size() > start) {
                        jsonArray.put(new JSONObject().put("value", currentValue).put("text", replaceString));
                        return 1;
                    }
                }
            } else {
                // Otherwise every call with a keyword bumps the shared counter in count[0],
                // duplicates included; with start=2 the third such call is the first to add. This
                // method only skips; it never checks limit.
                if (++count[0] > start) {
                    jsonArray.put(new JSONObject().put("value", currentValue).put("text", replaceString));
                    return 1;
                }
            }
        }
        return 0;
    }

    public boolean isMatch(String testString, String filter) {
        return MatchHelper.isMatch(testString, filter);
    }
}
