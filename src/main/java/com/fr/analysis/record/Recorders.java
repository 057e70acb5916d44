/*
 * Writes record lines to log files split by purpose and category under the current workspace. Each
 * log call looks up a cached log4j Logger keyed by purpose path and category, creating it with a
 * daily rolling file appender on first use. The message is its key/value strings joined with
 * "$#$", and the layout puts a timestamp in front. When no workspace is current, nothing is
 * written or cached, so a later call tries again.
 */
package com.fr.analysis.record;

import com.fr.stable.StableUtils;
import com.fr.third.apache.log4j.DailyRollingFileAppender;
import com.fr.third.apache.log4j.FileAppender;
import com.fr.third.apache.log4j.Level;
import com.fr.third.apache.log4j.Logger;
import com.fr.third.apache.log4j.PatternLayout;
import com.fr.workspace.WorkContext;
import com.fr.workspace.Workspace;

import java.util.HashMap;
import java.util.Map;

public class Recorders {

    /**
     * Only touched inside the synchronized getLogger; entries are never removed.
     */
    private final static Map<String, Logger> loggerMap = new HashMap<String, Logger>();

    /**
     * 向指定位置写入内容
     *
     * @param purpose       记录用途
     * @param category      分类
     * @param keyValuePairs 奇数为key（前缀），偶数为value（实际内容）
     */
    public static void log(RecordPurpose purpose, String category, String... keyValuePairs) {
        Logger logger = getLogger(purpose.getPath(), category);
        if (logger != null) {
            // Pairs are joined with Message.MARK, as Message.content does: ("user", "a") gives
            // "user$#$a".
            logger.info(arrayToString(keyValuePairs, Message.MARK));
        }
    }

    /**
     * 根据消息写入
     *
     * @param message 消息
     */
    public static void log(Message message) {
        if (message == null) {
            return;
        }
        Logger logger = getLogger(message.purpose().getPath(), message.category());
        if (logger != null) {
            logger.info(message.content());
        }
    }

    /**
     * Synchronized because log4j returns one Logger per name, so two threads creating it at once
     * would attach two appenders and write every line twice.
     */
    private static synchronized Logger getLogger(String purposePath, String category) {
        // 用途路径 + 分类
        String key = purposePath + "-" + category;
        Logger logger = loggerMap.get(key);
        if (logger == null) {
            Workspace work = WorkContext.getCurrent();
            if (work == null) {
                return null;
            }
            logger = Logger.getLogger(key);
            logger.setLevel(Level.INFO);
            logger.addAppender(createFileAppender(work.getPath(), purposePath, category));
            loggerMap.put(key, logger);
        }
        return logger;
    }

    private static FileAppender createFileAppender(String basePath, String purposePath, String category) {
        DailyRollingFileAppender rollingFileAppender = new DailyRollingFileAppender();
        rollingFileAppender.setName(category);
        String prefix = "record";
        // For example, workspace "/ws", purpose "operation" and category "login" give
        // "/ws/record/operation/login/data.log".
        rollingFileAppender.setFile(
            basePath + "/" + prefix + "/" + purposePath + "/" + category + "/data.log"
        );
        // At each day rollover the old file is renamed with a ".yyyy-MM-dd" suffix.
        rollingFileAppender.setDatePattern("'.'yyyy-MM-dd");
        // A written line reads timestamp$#$key$#$value, using the same separator as Message.MARK.
        rollingFileAppender.setLayout(new PatternLayout("%d{yyyy-MM-dd HH:mm:ss}$#$%m%n"));
        rollingFileAppender.setThreshold(Level.INFO);
        rollingFileAppender.setAppend(true);
        // Applies the settings above and opens the file, so it must follow every setter.
        rollingFileAppender.activateOptions();
        return rollingFileAppender;
    }

    public static String arrayToString(String[] array, String mark) {
        if (array == null) {
            throw new RecorderException("Content cannot be null!");
        }
        // ["user", "a", "ip"] has length 3 and is rejected before anything is joined.
        if (array.length % 2 != 0) {
            throw new RecorderException("Missing key or value!");
        }
        return StableUtils.join(array, mark);
    }
}
