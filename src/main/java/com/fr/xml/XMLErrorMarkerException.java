/*
 * Runtime exception whose only behavior of its own is to report a fixed error code.
 */
package com.fr.xml;

import com.fr.intelligence.IntelligenceRuntimeException;

public class XMLErrorMarkerException extends IntelligenceRuntimeException {

    @Override
    public String errorCode() {
        return "12400004";
    }
}
