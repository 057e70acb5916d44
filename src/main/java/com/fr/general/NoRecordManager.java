/*
 * A do-nothing RecordManager: every record method returns at once without storing, logging or
 * throwing, so callers can hold it in place of a real recorder and call it freely. Its isOK
 * reports false, which lets code that checks readiness tell it apart from a working recorder.
 */
package com.fr.general;

/**
 * 空的Record类
 */
public class NoRecordManager implements RecordManager{
    @Override
    public void recordErrorInfo(String userName, short type, String typeMark, String typeString, String info) {

    }

    @Override
    public boolean isOK() {
        // Returning false reports that no recording backend is ready, even though the record calls
        // still accept input and do nothing.
        return false;
    }

    @Override
    public void recordScheduleInfo(String uid, short terminalid, String description, String name, String group, String command) throws Exception {

    }

    @Override
    public void recordInfo(Record record) throws Exception {

    }

    @Override
    public void recordExecuteInfo(String reportTitle, DeclareRecordType declareRecordType, ExecuteInfo info) throws Exception {

    }

    @Override
    public void recordAccessNoExecuteInfo(String reportTitle, DeclareRecordType declareRecordType, ExecuteInfo info) throws Exception {

    }

    @Override
    public void recordExportInfo(String uid, String n, DeclareRecordType recordType, long length, String format) throws Exception {

    }

    @Override
    public void recordPrintInfo(String uid, String title, DeclareRecordType recordType) throws Exception {

    }

    @Override
    public void recordFSInfo(String uid, String language, String filePath) throws Exception {

    }

    @Override
    public void recordPRIInfo(long size1, short type1, short terminalType, String uid) throws Exception {

    }
}
