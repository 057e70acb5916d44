/*
 * Prepares an HTTP response for text output by setting its character encoding and content type,
 * then returns a buffered writer over its output stream. One shared instance is exposed through
 * getInstance.
 */
package com.fr.data;

import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.impl.AbstractPrintWriterProcessor;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

import javax.servlet.http.HttpServletResponse;

/**
 * 默认html  
 * 
 */
public class DefaultPrintWriterProcessor extends AbstractPrintWriterProcessor {


    private static DefaultPrintWriterProcessor instance = new DefaultPrintWriterProcessor();

    public static DefaultPrintWriterProcessor getInstance() {
        return instance;
    }


    @Override
    public PrintWriter createPrintWriter(HttpServletResponse response, String encoding) throws IOException {

        PrintWriter pw;

        try {
            try {
                // jetty服务器只能用response.setCharacterEncoding
                response.setCharacterEncoding(encoding);// 不要改 1
            } catch (Throwable e) {
                // sliencly ignore
            }
            String contentType = null;
            try {
                contentType = response.getContentType();
            } catch (Throwable t) {
                // sliencly ignore
            }
            // No content type yields text/html with the charset. A type without a charset gets it
            // appended, e.g. application/json becomes application/json;charset=UTF-8, and a type
            // that already has a charset is kept.
            if (StringUtils.isBlank(contentType)) {
                response.setContentType("text/html;" + "charset=" + encoding);// 不要改 2
            } else {
                // 已经有ContentType了, 没有charset时把Charset放进去
                if (!contentType.contains("charset=")) {
                    response.setContentType(contentType + ";" + "charset=" + encoding); // 不要改 3
                }
            }
            // Output is buffered, so the caller must flush or close the writer before it reaches
            // the response.
            pw = new PrintWriter(new BufferedWriter(new OutputStreamWriter(
                    response.getOutputStream(), encoding)));
        } catch (UnsupportedEncodingException e) {
            FineLoggerFactory.getLogger().error(e.getMessage());
            // An unknown encoding name falls back to a writer using the platform default charset,
            // while the headers keep the requested one.
            pw = new PrintWriter(response.getOutputStream());
        }
        return pw;


    }
}
