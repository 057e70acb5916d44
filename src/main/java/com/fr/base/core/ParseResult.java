/*
 * Immutable holder for what PostParseUtils.parse reads from the head of a multipart upload: the
 * boundary line and the file part's disposition, field name, file name and content-type details.
 * Every value is set once in the constructor and afterwards only read through the getters.
 */
package com.fr.base.core;

/**
 * 封装的上传解析后的结果集
 */
public class ParseResult {

    /**
     * The whole first line of the body, without its CR LF.
     */
    private String boundary;
    private String fileName;
    private String fileExtension;
    /**
     * File name exactly as the client sent it; fileName holds only the part after the last slash
     * or backslash.
     */
    private String pathName;
    private String contentType;
    /**
     * Text between the header's first colon and its first semicolon, for example " form-data" with
     * its leading space.
     */
    private String displine;
    /**
     * Text before the slash of the content type, for example "image" for " image/png".
     */
    private String mime;
    private String subMime;
    private String fieldName;

    /**
     * 构造
     *
     * @param boundary 分隔
     * @param fileName 文件名
     * @param pathName 文件全路称
     * @param fileExtension 文件扩展名
     * @param contentType 文件内容类型
     * @param displine 内容描述
     * @param mime 内容类别
     * @param subMime 内容子类别
     * @param fieldName 文件域名称
     */
    public ParseResult(String boundary,
                       String fileName,
                       String pathName,
                       String fileExtension,
                       String contentType,
                       String displine,
                       String mime,
                       String subMime,
                       String fieldName){
        this.boundary = boundary;
        this.fileName = fileName;
        this.pathName = pathName;
        this.fileExtension = fileExtension;
        this.contentType = contentType;
        this.displine = displine;
        this.mime = mime;
        this.subMime = subMime;
        this.fieldName = fieldName;
    }

    public String getBoundary() {
        return boundary;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    public String getPathName() {
        return pathName;
    }

    public String getContentType() {
        return contentType;
    }

    public String getDispline() {
        return displine;
    }

    public String getMime() {
        return mime;
    }

    public String getSubMime() {
        return subMime;
    }

    public String getFieldName() {
        return fieldName;
    }
}
