/*
 * Lists the tags whose injected objects are checked against a fixed level for the tag, not against
 * an API annotation on the class. convert maps tag text to a constant and gives null for standard
 * tags.
 */
package com.fr.plugin.injectable;

/**
 * 由于插件的通用机制会对插件的内容进行验证，但是有些标签记录的是些非标准的东西，譬如FunctionDef等，在通用机制中不应该参与验证，这里特别需要独立出来验证管理
 *
 */
public enum SpecialLevel {
    /**
     * 以下这些插件需要标签需要对象声明一个Level，有了会按照对应的代数比对对象进行验证
     */
    ExportEncodeProvider("CsvExportEncode", 1),
    IndependentChartUIProvider("IndependentChartUIProvider", 3),
    IndependentChartProvider("IndependentChartProvider", 3),
    FormActor("FormActor", 1),
    ExportImageProcessor("ExportImageProcessor", 1),
    FunctionDefineProvider("FunctionDefineProvider", 1),
    /**
     * 函数要从函数声明的提供者那里获取版本信息
     */
    FunctionDef("FunctionDef", FunctionDefineProvider.getCurrentLevel()),
    /**
     * convert matches on the tag text, so the tag WebActor finds Actor even though the names
     * differ.
     */
    Actor("WebActor", 1),
    LocaleFinder("LocaleFinder", 1),
    ActorProvider("ActorProvider", 1),
    RequestInterceptor("RequestInterceptor", 1),
    /**
     * actionCMD要从拦截器那里获取版本信息
     */
    ActionCMD("ActionCMD", RequestInterceptor.getCurrentLevel()),
    ExtraAttrMapProvider("ExtraAttrMapProvider", 1),
    ExportToolBarProvider("ExportToolBarProvider", 1);
    private String tagName;
    private int currentLevel;

    SpecialLevel(String tagName, int currentLevel) {
        this.tagName = tagName;
        this.currentLevel = currentLevel;
    }

    public String getTagName() {
        return tagName;
    }

    public int getCurrentLevel() {
        return currentLevel;
    }

    public static SpecialLevel convert(String tagName) {
        for (SpecialLevel specialLevel : SpecialLevel.values()) {
            // The match is exact and case-sensitive; a null tagName matches nothing and returns
            // null.
            if (specialLevel.tagName.equals(tagName)) {
                return specialLevel;
            }
        }
        return null;
    }
}
