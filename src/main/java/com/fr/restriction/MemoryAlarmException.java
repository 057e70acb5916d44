/*
 * Localized exception for memory alarms that always reports the same error code. Its factory takes
 * the message either from text the caller supplies or from a localized lookup by key.
 */
package com.fr.restriction;

import com.fr.intelligence.IntelligenceLocalizedException;
import com.fr.locale.InterProviderFactory;
import com.fr.stable.StringUtils;

/**
 * 内存预警异常
 */
public class MemoryAlarmException extends IntelligenceLocalizedException {

    public MemoryAlarmException(String message) {
        this(message, StringUtils.EMPTY);
    }

    public MemoryAlarmException(String message, String errorKey) {
        super(message, errorKey);
    }

    @Override
    public String errorCode() {
        return "11300017";
    }


    /**
     * With empty localText the message is looked up by errorKey; otherwise localText serves as
     * both message and key, and errorKey is ignored.
     */
    public static MemoryAlarmException createIfEmpty(String localText, String errorKey) {
        if (StringUtils.isEmpty(localText)) {
            String text = InterProviderFactory.getProvider().getLocText(errorKey);
            return new MemoryAlarmException(text, errorKey);
        }
        return new MemoryAlarmException(localText, localText);
    }


}
