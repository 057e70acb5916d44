/*
 * Maps short aggregate function names to locale keys. getLocaleKey matches the given name against
 * each constant's brief name, ignoring case, and returns the first matching key. Input that
 * matches no constant is returned unchanged.
 */
package com.fr.data.core.i18n;

import com.fr.stable.StringUtils;

public enum DisplayFunctionName {
    SUM("Sum", "Fine-Core_DataFunction_Sum"),
    AVERAGE("Average", "Fine-Core_DataFunction_Average"),
    MAX("Max", "Fine-Core_DataFunction_Max"),
    MIN("Min", "Fine-Core_DataFunction_Min"),
    COUNT("Count", "Fine-Core_DataFunction_Count"),
    NONE("None", "Fine-Core_DataFunction_None");


    private final String briefName;
    private final String displayName;

    private DisplayFunctionName(String briefName, String displayName) {
        this.briefName = briefName;
        this.displayName = displayName;
    }

    public String getBriefName() {
        return briefName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public static String getLocaleKey(String briefName) {
        for (DisplayFunctionName item : DisplayFunctionName.values()) {
            // For example, "sum" and "SUM" both return "Fine-Core_DataFunction_Sum".
            if (StringUtils.equalsIgnoreCase(briefName, item.getBriefName())) {
                return item.getDisplayName();
            }
        }
        // An unknown name such as "Median" comes back as is, so the caller still has text to show.
        return briefName;
    }
}
