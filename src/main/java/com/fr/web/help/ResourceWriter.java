/*
 * Writes a named static resource into the response. Path validation comes first, then i18n
 * JavaScript is rendered for the request locale, otherwise the encoding is worked out and the
 * content type set. The bytes are read from the first source that has them: a file on disk inside
 * the parent of the workspace folder, then a classpath resource, then the workspace resources
 * folder. Template files are rendered with the chosen encoding, other resources are copied raw,
 * and failures are logged instead of thrown.
 */
package com.fr.web.help;

import com.fr.base.ServerConfig;
import com.fr.base.TemplateUtils;
import com.fr.base.Utils;
import com.fr.general.IOUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.web.ResourceType;
import com.fr.web.utils.WebUtils;
import com.fr.workspace.WorkContext;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ResourceWriter {

    public static ResourceWriter create(){
        return new ResourceWriter();
    }

    private ResourceWriter(){

    }
    public void flushResource(HttpServletRequest req, HttpServletResponse res, String resName, String i18n, String encode) throws Exception{
        // Invalid names end the request silently, with no status or body written.
        if(WebUtils.invalidResourcePath(resName)){
            return;
        }
        // An i18n JavaScript request is answered before any encoding parsing, so an "?encode="
        // suffix on its name is never stripped.
        if(validI18nJs(resName, i18n)) {
            createNormalI18NJS(res, WebUtils.getLocale(req), resName);
            return;
        }
        if(StringUtils.isEmpty(encode)){
            // "a.js?encode=GBK" splits into resName "a.js" and encode "GBK"; "x?encode=" splits
            // into one part because split drops trailing empty strings, so the name keeps its
            // suffix and encode becomes UTF-8.
            if(resName.contains("?encode=")){
                String[] parts = resName.split("\\?encode=");
                if (ArrayUtils.getLength(parts) > 1) {
                    resName = parts[0];
                    encode = parts[1];
                }else{
                    encode = "UTF-8";
                }
            }else{
                encode = "UTF-8";
            }
        }

        // The resource type comes from the name alone and also sets the response content type
        // before any bytes are read.
        ResourceType type = WebUtils.setResourceContentType(resName, res);
        try {
            InputStream in = this.readResourceByWeb(resName);
            if (in == null) {
                return;
            }
            OutputStream out;
            // FILE content passes through template rendering, OTHER content is copied byte for
            // byte, and any other type writes nothing.
            switch (type) {
                case FILE:
                    flushFile(res, encode, in);
                    break;
                case OTHER:
                    out = res.getOutputStream();
                    Utils.copyBinaryTo(in, out);
                    out.flush();
                    out.close();
                    in.close();
                    break;
                default:
                    //do nothing
            }

        } catch (Exception e) {
            // Errors are logged under the resource name and never reach the caller, so the
            // response may be left partly written.
            FineLoggerFactory.getLogger().error(resName, e);
        }
    }

    protected void flushFile(HttpServletResponse res, String encode, InputStream in) throws IOException {
        PrintWriter out = WebUtils.createPrintWriter(res);
        try {
            TemplateUtils.dealWithTemplate(in, encode, out, Collections.EMPTY_MAP);
        } finally {
            out.flush();
            // Closing in finally ends the response even when template rendering throws.
            out.close();
        }
    }

    private boolean validI18nJs(String resName, String i18n) {
        if(StringUtils.isEmpty(resName)){
            return false;
        }
        // Boolean.valueOf accepts only "true" in any case, and the ".js" check ignores case, so
        // "app.JS" with "TRUE" qualifies.
        return Boolean.valueOf(i18n) && resName.toLowerCase().endsWith(".js");
    }


    private InputStream readResourceByWeb(String resName) {
        try {
            if (resName == null || resName.length() <= 0) {
                return null;
            }

            // A relative name is resolved against the process working directory, as java.io.File
            // does.
            File file = new File(resName);
            if (file.exists()) {
                String path = new File(WorkContext.getCurrent().getPath()).getParent();
                if (isInsideFolder(file, path)) {
                    return new FileInputStream(file);
                }
                // An existing file outside the allowed folder yields null without falling back to
                // the classpath or the resources folder.
                return null;
            }
            if (!resName.startsWith("/")) {
                // Classpath lookup is given an absolute name, so "css/a.css" is looked up as
                // "/css/a.css".
                resName = "/" + resName;
            }
            InputStream in = IOUtils.readResource(resName);
            if (in != null) {
                return in;
            }
            // Last source tried; any failure here, such as a missing resource, is caught below and
            // turned into null.
            byte[] fileBytes = WorkContext.getWorkResource().readFully(StableUtils.pathJoin("resources", resName));
            return new ByteArrayInputStream(fileBytes);
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean isInsideFolder(File file, String folder) throws IOException {
        // Canonical paths resolve ".." segments and symbolic links before comparing, so
        // "base/../x" is judged by where it really points.
        String basePath = new File(folder).getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // Adding the separator stops a sibling such as "/data/web2" from passing as inside
        // "/data/web".
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.equals(basePath) || filePath.startsWith(prefix);
    }

    private synchronized void createNormalI18NJS(HttpServletResponse response, Locale locale, String fileName) throws Exception {

        response.setContentType("text/javascript;charset=" + ServerConfig.getInstance().getServerCharset());

        Calculator calculator = Calculator.createCalculator();
        // The locale is exposed to the template under "__locale__" so locale-dependent text
        // renders for the requesting client.
        calculator.set("__locale__", locale);
        // The single file is read through concatFiles with ';' as separator and the combined text
        // is rendered as a template.
        String text = TemplateUtils.render(IOUtils.concatFiles(new String[]{fileName}, ';'), calculator);
        PrintWriter writer = WebUtils.createPrintWriter(response);
        writer.write(text);
        writer.flush();
        writer.close();
    }
}
