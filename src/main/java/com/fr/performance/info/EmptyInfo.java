/*
 * Stands in wherever runtime, submit, export or report performance info is expected, but keeps no
 * state at all. Every setter and adder drops its arguments. Numeric getters return 0 and string
 * getters return "" rather than null, except getType, which returns "empty". Map getters and
 * createJSON return a new empty object on each call, and toJSONString returns "{}". Because
 * nothing is stored, one eagerly built instance can serve all four roles at once, which is how
 * EmptyInfoFactory hands it out.
 */
package com.fr.performance.info;

import com.fr.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class EmptyInfo implements IRuntimeInfo, ISubmitInfo, IExportInfo, IReportPerformanceInfo {

    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static EmptyInfo ourInstance = new EmptyInfo();

    public static EmptyInfo getInstance() {
        return ourInstance;
    }

    /**
     * The private constructor keeps the instance from getInstance as the only one.
     */
    private EmptyInfo() {
    }

    @Override
    public long getExportTime() {
        // Zero is returned however many times setExportTime was called, because that call stores
        // nothing.
        return 0;
    }

    @Override
    public void setExportTime(long s) {

    }

    @Override
    public long getMemory() {
        return 0;
    }

    @Override
    public void addMemory(long i) {

    }

    @Override
    public long getUnitCount() {
        return 0;
    }

    @Override
    public void addUnitCount(long i) {

    }

    @Override
    public void resetUnitCount() {

    }

    @Override
    public void resetMemory() {

    }

    @Override
    public void addNewMemory(long i) {

    }

    @Override
    public long getNewMemory() {
        return 0;
    }

    @Override
    public void resetNewMemory() {

    }

    @Override
    public void addNewUnitCount(long i) {

    }

    @Override
    public long getNewUnitCount() {
        return 0;
    }

    @Override
    public void resetNewUnitCount() {

    }

    @Override
    public void reset() {

    }

    @Override
    public void setMemory(long memory) {

    }

    @Override
    public long getCreateTime() {
        return 0;
    }

    @Override
    public void setCreateTime(long s) {

    }

    @Override
    public long getId() {
        return 0;
    }

    @Override
    public void putDataModelRowCount(String key, int count) {

    }

    @Override
    public void putDataModelColCount(String key, int count) {

    }

    @Override
    public void putDataSourceExecuteTime(String name, long s) {

    }

    @Override
    public void putDataSourceTransferTime(String name, long s) {

    }

    @Override
    public void addBuildDataTime(String name, long s) {

    }

    @Override
    public void putCellCalculateTime(String name, long s) {

    }

    @Override
    public void addCellPresentTime(String name, long s) {

    }

    @Override
    public void addCellFilterTime(String name, long s) {

    }

    @Override
    public void addCellDynamicParameter(String name, long s) {

    }

    @Override
    public void addCellCustomDisplayTime(String name, long s) {

    }

    @Override
    public void addCellHighlightTime(String name, long s) {

    }

    @Override
    public void addCellHyperlinkTime(String name, long s) {

    }

    @Override
    public long getTotalCalculateTime() {
        return 0;
    }

    @Override
    public void setCalculateTime(long s) {

    }

    @Override
    public void putReportMemory(String name, long s) {

    }

    @Override
    public String getWorkBookName() {
        return "";
    }

    @Override
    public void setWorkBookName(String s) {

    }

    @Override
    public long getReportMemory() {
        return 0;
    }

    @Override
    public void addExportInfo(IExportInfo exportInfo) {

    }

    @Override
    public void addSubmitInfo(ISubmitInfo submitInfo) {

    }

    @Override
    public void putParameterString(String s) {

    }

    @Override
    public String getParameterString() {
        return "";
    }

    @Override
    public Map<String, Long> getImageMap() {
        // A new HashMap is built on every call. Entries a caller puts into it are never seen by
        // later calls or by addImageMemory.
        return new HashMap<String, Long>();
    }

    @Override
    public void addImageMemory(String key, long time, boolean cache) {

    }

    @Override
    public void addImageMemory(String key, long memory) {

    }

    @Override
    public Map<String, Long> getSqlFunExecuteTimes() {
        // This works the same as getImageMap: addSqlFunExecuteTimes stores nothing, so the map is
        // always new and empty.
        return new HashMap<String, Long>();
    }

    @Override
    public void addSqlFunExecuteTimes(String key, long time) {

    }

    @Override
    public long getTotalMemory() {
        return 0;
    }

    @Override
    public String getType() {
        // This is a fixed tag, and setType below cannot change it.
        return "empty";
    }

    @Override
    public void setType(String type) {

    }

    @Override
    public int compareTo(IExportInfo exportInfo) {
        // Gives 0 only when compared with this same instance. Every other export info, including
        // null, gives -1, so in a sort this object comes before the others.
        if (exportInfo == this) {
            return 0;
        }
        return -1;
    }

    @Override
    public long getSubmitTime() {
        return 0;
    }

    @Override
    public void setSubmitTime(long s) {

    }

    @Override
    public JSONObject createJSON() throws Exception {
        // Each call builds a new empty JSONObject, so a caller can fill it without touching later
        // results.
        return new JSONObject();
    }

    @Override
    public void parseJSON(JSONObject t) throws Exception {

    }

    @Override
    public String toJSONString() {
        // This is the literal text form of the empty object that createJSON returns.
        return "{}";
    }
}
