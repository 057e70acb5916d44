/*
 * Contract for producing text output for a servlet request and response, plus its MIME type.
 */
package com.fr.gen;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface TextGenerator {
    
    String text(HttpServletRequest req, HttpServletResponse res) throws Exception;

    //媒体类型
    String mimeType();
}
