/*
 * Record types that register themselves by numeric mark in a shared static map when constructed,
 * so the map holds each instance successfully created. init can replace that map once with a
 * caller-supplied one, copying existing entries into it first. values and parseTypeString read
 * whichever map is current.
 */
package com.fr.general;

import com.fr.general.exception.DuplicatedTypeException;

import java.util.HashMap;
import java.util.Map;

public class BaseRecordType implements RecordType {

    private static final long serialVersionUID = -5990796089936449383L;
    private static Map<Short, RecordType> recordTypeMap = new HashMap<Short, RecordType>();
    private static volatile boolean inited = false;
    private short typeMark;
    private String typeString;

    public BaseRecordType(short typeMark, String typeString) {
        this.typeMark = typeMark;
        this.typeString = typeString;
        register();
    }

    private void register() {
        short typeMark = this.getTypeMark();
        if (!recordTypeMap.containsKey(typeMark)) {
            recordTypeMap.put(typeMark, this);
        } else {
            // A second instance with the same mark throws, naming both type strings; the first
            // stays registered.
            throw new DuplicatedTypeException(this.getTypeString(), recordTypeMap.get(typeMark).getTypeString());
        }
    }

    
    public static void init(Map<Short, RecordType> recordTypeMap) {
        // Only the first call has effect; later calls leave the passed map untouched.
        if (!inited) {
            recordTypeMap.putAll(BaseRecordType.recordTypeMap);
            BaseRecordType.recordTypeMap = recordTypeMap;
            inited = true;
        }
    }

    
    public static RecordType[] values() {
        return recordTypeMap.values().toArray(new RecordType[0]);
    }

    
    public static String parseTypeString(short typeMark) {
        for (RecordType type : recordTypeMap.values()) {
            if (type.getTypeMark() == typeMark) {
                return type.getTypeString();
            }
        }
        // Unknown marks fall back to the type string of DeclareRecordType.EXECUTE_TYPE_PAGE.
        return DeclareRecordType.EXECUTE_TYPE_PAGE.getTypeString();
    }

    @Override
    public short getTypeMark() {
        return typeMark;
    }

    @Override
    public String getTypeString() {
        return typeString;
    }

}
