/*
 * Maps each record purpose to the folder name used under the record directory, and parses a name
 * back to a purpose.
 */
package com.fr.analysis.record;

public enum RecordPurpose {
    OPERATION("operation"),
    INTELLIGENCE("intelligence");

    private String path;

    RecordPurpose(String path) {
        this.path = path;
    }

    String getPath() {
        return path;
    }

    public static RecordPurpose parse(String path) {
        for (RecordPurpose purpose : RecordPurpose.values()) {
            // Null or unknown names match nothing and fall through to OPERATION.
            if (purpose.path.equals(path)) {
                return purpose;
            }
        }
        // 默认为OPERATION
        return OPERATION;
    }
}
