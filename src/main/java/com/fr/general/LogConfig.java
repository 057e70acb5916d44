/*
 * Holds nine switches that decide which kinds of events are recorded, and saves them to and loads
 * them from XML. A process-wide instance lives in a static field: registerLogConfig replaces it,
 * and getLogConfig creates a default one on its first call if none was registered. writeXML writes
 * only the switches that differ from their defaults, and readXML fills missing attributes with
 * those same defaults, so a written tag reads back to the same values. setRecordToLogDB sets every
 * switch at once, and isRecordToLogDB reports whether any switch is on.
 */
package com.fr.general;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 一些记录Log的开关, 大部分的值默认为true.
 */
public class LogConfig implements XMLable {
    public static String XML_TAG = "LOGCNG";
    /**
     * Null until an instance is registered or first requested through getLogConfig.
     */
    private static LogConfig config = null;
    // 界面报表Log
    private boolean recordExe4page = true;
    private boolean recordExe4view = true;
    /**
     * Edit and chart recording start off and the other seven switches start on. These defaults
     * must match the fallbacks in readXML and the conditions in writeXML, or values will not
     * survive a save and load.
     */
    private boolean recordExe4edit = false;
    private boolean recordExe4form = true;
    private boolean recordExe4write = true;
    private boolean recordExe4chart = false;
    private boolean recordExp = true;
    private boolean recordPrt = true;
    private boolean recordErr = true;

    /**
     * Replaces the shared instance that getLogConfig returns. Passing null makes the next
     * getLogConfig call build a fresh default instance.
     */
    public static void registerLogConfig(LogConfig config) {
        LogConfig.config = config;
    }

    /**
     * Builds an instance with the default switches when none has been registered, and keeps it for
     * later calls.
     */
    public static LogConfig getLogConfig() {
        if (config == null) {
            config = new LogConfig();
        }
        return config;
    }

    public LogConfig() {

    }

    /**
     * getRecordExe4page
     *
     * @return "true"--界面执行记录， "false"--不记录
     */
    public boolean isRecordExe4page() {
        return recordExe4page;
    }

    /**
     * recordExe4page
     *
     * @param recordExe4page "true"--界面执行记录，"false"--不记录
     */
    public void setRecordExe4page(boolean recordExe4page) {
        this.recordExe4page = recordExe4page;
    }

    /**
     * getRecordExe4view
     *
     * @return "true"--界面执行记录 "false"--不记录
     */
    public boolean isRecordExe4view() {
        return recordExe4view;
    }

    /**
     * setRecordExe4view
     *
     * @param recordExe4view "true"--界面执行记录 "false"--不记录
     */
    public void setRecordExe4view(boolean recordExe4view) {
        this.recordExe4view = recordExe4view;
    }

    /**
     * getRecordExe4edit
     *
     * @return "true"--界面执行记录 "false"--不记录
     */
    public boolean isRecordExe4edit() {
        return recordExe4edit;
    }

    /**
     * setRecordExe4edit
     *
     * @param recordExe4edit "true"--界面执行记录 "false"--不记录
     */
    public void setRecordExe4edit(boolean recordExe4edit) {
        this.recordExe4edit = recordExe4edit;
    }

    /**
     * getRecordExe4form
     *
     * @return "true"--界面执行记录 "false"--不记录
     */
    public boolean isRecordExe4form() {
        return recordExe4form;
    }

    public boolean isRecordExe4Chart() {
        return recordExe4chart;
    }

    /**
     * setRecordExe4form
     *
     * @param recordExe4form "true"--界面执行记录 "false"--不记录
     */
    public void setRecordExe4form(boolean recordExe4form) {
        this.recordExe4form = recordExe4form;
    }

    public void setRecordExe4chart(boolean recordExe4chart) {
        this.recordExe4chart = recordExe4chart;
    }

    /**
     * getRecordExe4write
     *
     * @return boolean
     */
    public boolean isRecordExe4write() {
        return recordExe4write;
    }

    /**
     * setRecordExe4write
     *
     * @param recordExe4write "true"--界面执行记录 "false"--不记录
     */
    public void setRecordExe4write(boolean recordExe4write) {
        this.recordExe4write = recordExe4write;
    }

    /**
     * getRecordExp
     *
     * @return boolean
     */
    public boolean isRecordExp() {
        return recordExp;
    }

    /**
     * SetReorderExp
     *
     * @param recordExp "true"--界面执行记录 "false"--不记录
     */
    public void setRecordExp(boolean recordExp) {
        this.recordExp = recordExp;
    }

    /**
     * getRecordPrt
     *
     * @return boolean
     */
    public boolean isRecordPrt() {
        return recordPrt;
    }

    /**
     * setRecordPrt
     *
     * @param recordPrt "true"--界面执行记录 "false"--不记录
     */
    public void setRecordPrt(boolean recordPrt) {
        this.recordPrt = recordPrt;
    }

    /**
     * getRecordErr
     *
     * @return boolean
     */
    public boolean isRecordErr() {
        return recordErr;
    }

    /**
     * setRecordErr
     *
     * @param recordErr "true"--界面执行记录 "false"--不记录
     */
    public void setRecordErr(boolean recordErr) {
        this.recordErr = recordErr;
    }

    /**
     * Sets all nine switches to one value, so after setRecordToLogDB(false), isRecordToLogDB
     * returns false until some switch is turned on again.
     */
    public void setRecordToLogDB(boolean isRecord2DBLog) {
        this.recordExe4page = isRecord2DBLog;
        this.recordExe4view = isRecord2DBLog;
        this.recordExe4edit = isRecord2DBLog;
        this.recordExe4form = isRecord2DBLog;
        this.recordExe4chart = isRecord2DBLog;
        this.recordExe4write = isRecord2DBLog;
        this.recordExp = isRecord2DBLog;
        this.recordPrt = isRecord2DBLog;
        this.recordErr = isRecord2DBLog;
    }

    /**
     * 判断是否有一个需要记录到日志库中.
     */
    public boolean isRecordToLogDB() {
        // True when at least one switch is on; for example, with everything off except recordErr,
        // it still returns true.
        return this.recordExe4page || this.recordExe4view || this.recordExe4write
                || this.recordExe4form || this.recordExe4chart || this.recordExe4edit
                || this.recordExp || this.recordPrt || this.recordErr;
    }

    @Override
    public void readXML(XMLableReader reader) {
        // Only the attribute pass of the reader is handled. Each missing attribute takes the
        // field's default, so a bare LOGCNG tag restores the defaults instead of keeping the
        // current values.
        if (reader.isAttr()) {
            recordExe4page = reader.getAttrAsBoolean("exe4page", true);
            recordExe4view = reader.getAttrAsBoolean("exe4view", true);
            recordExe4edit = reader.getAttrAsBoolean("exe4edit", false);
            recordExe4form = reader.getAttrAsBoolean("exe4form", true);
            recordExe4chart = reader.getAttrAsBoolean("exe4chart", false);
            recordExe4write = reader.getAttrAsBoolean("exe4write", true);

            recordExp = reader.getAttrAsBoolean("exp", true);
            recordPrt = reader.getAttrAsBoolean("prt", true);
            recordErr = reader.getAttrAsBoolean("err", true);
        }
    }

    /**
     * Writes the log switches to XML
     *
     * @param writer the writer to use when writing
     */
    @Override
    public void writeXML(XMLPrintWriter writer) {
        // An attribute is written only when its switch differs from the default: off for the seven
        // that default to on, and on for edit and chart. For example, turning chart on and errors
        // off writes exe4chart="true" and err="false" and nothing else.
        writer.startTAG(XML_TAG);

        if (!recordExe4page) {
            writer.attr("exe4page", false);
        }

        if (!recordExe4view) {
            writer.attr("exe4view", false);
        }

        if (recordExe4edit) {
            writer.attr("exe4edit", true);
        }

        if (!recordExe4form) {
            writer.attr("exe4form", false);
        }

        if (recordExe4chart) {
            writer.attr("exe4chart", true);
        }

        if (!recordExe4write) {
            writer.attr("exe4write", false);
        }

        if (!recordExp) {
            writer.attr("exp", false);
        }

        if (!recordPrt) {
            writer.attr("prt", false);
        }

        if (!recordErr) {
            writer.attr("err", false);
        }

        writer.end();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Relies on the inherited clone. Every instance field is a boolean, so a successful copy
        // shares no state with this object.
        return (LogConfig) super.clone();

    }
}
