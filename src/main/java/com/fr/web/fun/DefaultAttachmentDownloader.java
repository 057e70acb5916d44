/*
 * Sends stored attachments to the browser, either as one streamed file or as a zip bundle of
 * several. createDownloadScript produces the client-side script that opens the download address,
 * and download then chooses the path by how many ids it is given. The single-file path sets
 * caching and disposition headers and picks a content type from the lower-cased file extension.
 * The zip path writes every attachment into one archive named total.zip and renames entries whose
 * names repeat. An empty id array writes nothing to the response.
 */
package com.fr.web.fun;

import com.fr.base.Utils;
import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;
import com.fr.general.ComparatorUtils;
import com.fr.general.IOUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.impl.AbstractAttachmentDownloader;
import com.fr.web.Browser;

import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;

/**
 * 该类主要是定义下载附件时的脚本生成以及下载的具体操作
 */
public class DefaultAttachmentDownloader extends AbstractAttachmentDownloader {

    /**
     * Created lazily by getInstance; the constructor is private, so getInstance is the way callers
     * obtain it.
     */
    public static DefaultAttachmentDownloader instance = null;

    /**
     * synchronized so two threads calling this for the first time cannot each create their own
     * instance.
     */
    public static synchronized DefaultAttachmentDownloader getInstance(){
        if(instance == null){
            instance = new DefaultAttachmentDownloader();
        }
        return instance;
    }

    private DefaultAttachmentDownloader(){

    }

    /**
     *
     * @param downFileWeb 下载附件的servlet
     * @return
     */
    @Override
    public String createDownloadScript(String downFileWeb) {
        // The address is placed verbatim inside single quotes, so the generated script is only
        // valid when the address contains no single quote.
        return "window.open('" + downFileWeb + "')";
    }

    /**
     *
     * @param req 客户端请求
     * @param res 返回客户端的响应
     * @param downFileWeb 下载附件的servlet
     * @param attachmentIds 附件id数组
     * @throws Exception
     */
    @Override
    public void download(HttpServletRequest req, HttpServletResponse res, String downFileWeb, String[] attachmentIds) throws Exception {
        // Exactly one id streams a plain file, more than one builds a zip; zero ids match neither
        // branch and leave the response empty.
        if(attachmentIds.length == 1){
            this.downloadFile(req, res, downFileWeb);
        }else if(attachmentIds.length > 1){
            this.downloadFileArr(req,res,attachmentIds);
        }
    }


    /**
     *
     * @param request 请求
     * @param response  返回客户端的响应
     * @param attachmentId 附件id
     * @throws Exception
     */
    private void downloadFile(HttpServletRequest request, HttpServletResponse response, String attachmentId) throws Exception {
        InputStream inputStream;
        OutputStream outputStream;

        // An unknown id returns without setting any header or writing a body.
        Attachment att = AttachmentSource.getAttachment(attachmentId);
        if (att != null) {
            inputStream = att.getInputStream();
            response.setHeader("Pragma", "No-cache");
            response.setHeader("Cache-Control", "max-age=180");
            String filename = att.getFilename();
            // An empty name falls back to "attach" so the disposition header always carries a file
            // name.
            if (StringUtils.isEmpty(filename)) {
                filename = "attach";
            }
            filename = filename.trim();
            // The header uses the trimmed name in its original case; lower-casing happens only
            // afterwards for extension matching, so "Report.PDF" keeps that name but is served as
            // application/pdf.
            response.setHeader("Content-disposition", "attachment; filename=" + Browser.resolve(request).getEncodedFileName4Download(filename));
            filename = filename.toLowerCase();
            // Only these six extensions also get an "extension" header; any other name, including
            // one with no extension, gets the generic download type and no such header.
            if (filename.endsWith(".pdf")) {
                response.setContentType("application/pdf");
                response.setHeader("extension", "pdf");
            } else if (filename.endsWith(".xls")) {
                response.setContentType("application/x-excel");
                response.setHeader("extension", "xls");
            } else if (filename.endsWith(".doc")) {
                response.setContentType("application/msword");
                response.setHeader("extension", "doc");
            } else if (filename.endsWith(".svg")) {
                response.setContentType("image/svg+xml");
                response.setHeader("extension", "svg");
            } else if (filename.endsWith(".csv")) {
                response.setContentType("application/octet-stream");
                response.setHeader("extension", "csv");
            }else if (filename.endsWith(".txt")) {
                response.setContentType("application/octet-stream");
                response.setHeader("extension", "txt");
            } else {
                response.setContentType("application/x-msdownload");
            }

            outputStream = response.getOutputStream();
            // The whole attachment is copied before the output is flushed and closed, which ends
            // the response body.
            IOUtils.copyBinaryTo(inputStream, outputStream);
            inputStream.close();
            outputStream.flush();
            outputStream.close();
        }
    }

    /**
     * Headers and content type are fixed before the output stream is obtained, because a zip
     * always goes out as total.zip regardless of the entry names.
     */
    private void downloadFileArr(HttpServletRequest request, HttpServletResponse response, String[] attachmentIds) throws Exception {
        response.setHeader("Pragma", "No-cache");
        response.setHeader("Cache-Control", "max-age=180");
        response.setHeader("Content-disposition", "attachment; filename=" + "total.zip");
        response.setContentType("application/x-msdownload");
        InputStream inputStream;
        ServletOutputStream outputStream = response.getOutputStream();
        ZipOutputStream zos = new ZipOutputStream(outputStream);
        // Entry names inside the archive are encoded as GBK rather than the zip library default.
        zos.setEncoding("GBK");
        for (int i = 0; i < attachmentIds.length; i++) {
            Attachment att = AttachmentSource.getAttachment(attachmentIds[i]);
            String fileName = att.getFilename();
            //判断是否有重复命名文件
            int sameCount = 0;
            boolean isParenthesis = false;
            String originalFileName = "";
            // Compares against every earlier id by fetching its attachment again; sameCount counts
            // equal names, while originalFileName and isParenthesis reflect the last equal one
            // found.
            for (int j = 0; j < i; j++) {
                String eachFileName = AttachmentSource.getAttachment(attachmentIds[j]).getFilename();
                if (ComparatorUtils.equals(fileName, eachFileName)) {
                    sameCount = sameCount + 1;
                    originalFileName = eachFileName;
                    //判断是否已经命名过一次
                    isParenthesis = (eachFileName.indexOf('(') != -1) && (eachFileName.indexOf(')') != -1)
                            && (eachFileName.lastIndexOf('(') < eachFileName.lastIndexOf(')'))
                            && (Utils.isNumeric(eachFileName.substring(eachFileName.lastIndexOf('('), eachFileName.lastIndexOf(')'))));
                }
            }
            //如果有文件命名规则(1)
            if (sameCount > 0) {
                // A name that already ends in a bracketed number has that number increased by
                // sameCount, for example "a(2).txt" with sameCount 1 becomes "a(3).txt".
                if (isParenthesis) {
                    int min, max;
                    //已经命名过的将序号提取出来，累加
                    min = originalFileName.lastIndexOf('(');
                    max = originalFileName.lastIndexOf(')');
                    int minNum = Integer.parseInt(originalFileName.substring(min + 1,max), 10) + sameCount;
                    fileName = originalFileName.substring(0, min + 1) + minNum + originalFileName.substring(max , originalFileName.length());
                } else {
                    //首次重复命名
                    int dotIndex = originalFileName.lastIndexOf('.');
                    if (dotIndex < 0) {
                        dotIndex = originalFileName.length();
                    }
                    fileName = originalFileName.substring(0, dotIndex) + "(" + (sameCount) + ")" + originalFileName.substring(dotIndex, originalFileName.length());
                }
            }
            att.setFilename(fileName);
            if (att != null) {
                inputStream = att.getInputStream();
                // The zip entry takes the possibly renamed name so repeated names do not collide
                // inside the archive.
                zos.putNextEntry(new ZipEntry(att.getFilename()));
                IOUtils.copyBinaryTo(inputStream, zos);
                inputStream.close();
            }
        }
        zos.flush();
        // Closing the zip writes its directory and also closes the servlet output it wraps, ending
        // the response.
        zos.close();
    }
}
