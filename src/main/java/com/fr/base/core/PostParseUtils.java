/*
 * Reads the opening of a multipart POST body from a stream. It first reads the boundary line up to
 * CR LF, then reads the first part's headers up to the blank line. From that header text it pulls
 * the field name, file name and content type into a ParseResult, and it leaves the stream at the
 * first byte of the part's data. Each step is limited to a 3072-byte buffer, and a part without a
 * filename is rejected.
 */
package com.fr.base.core;

import com.fr.base.ServerConfig;

import java.io.IOException;
import java.io.InputStream;

/**
 * POST方式POST过来的数据
 */
public class PostParseUtils {

    /**
     * Limit for both the boundary line and the header block; filling the buffer in either step
     * makes parse throw a RuntimeException.
     */
    private static final int MAX_POST_PARAMETER_SIZE = 3072;
    private static final int LINE_END_FIRST = '\r';
    private static final int LINE_END_SECOND = '\n';

    /**
     * Post请求解析，封装的上传解析后的结果集
     *
     * @param in 请求输入流
     * @param encode 内容编码
     * 
     * @return 封装的上传解析的结果集
     *
     * @exception IOException 读写异常
     */
    public static ParseResult parse(InputStream in, String encode) throws IOException {
        byte[] storeBuffer = new byte[MAX_POST_PARAMETER_SIZE];
        int currentIndex = 0;
        // Set after a carriage return, so that a following newline ends the boundary, while any
        // other byte puts the held carriage return back into the buffer.
        boolean hasR = false;

        //第一步取得当前分隔符
        do {
            int content = in.read();

            if (content == LINE_END_FIRST) {
                hasR = true;
                // In a do-while, continue jumps to the size check, so the carriage return is held
                // back rather than stored.
                continue;
            }

            if (content == LINE_END_SECOND) {
                if (hasR) {
                    //遇到"\r\n",分隔符读取完毕
                    break;
                } else {
                    storeBuffer[currentIndex++] = (byte)content;
                }
            } else {
                if (hasR) {
                    storeBuffer[currentIndex++] = '\r';
                    storeBuffer[currentIndex++] = (byte)content;
                    hasR = false;
                } else {
                    storeBuffer[currentIndex++] = (byte)content;
                }
            }
        } while (currentIndex < MAX_POST_PARAMETER_SIZE);

        if (currentIndex >= MAX_POST_PARAMETER_SIZE) {
            throw new RuntimeException("post parse error");
        }

        //获取服务器编码
        String v_encode = ServerConfig.getInstance().getServerCharset();
        // The boundary bytes become a string in the platform default charset, not in encode or the
        // server charset.
        String boundary = new String(storeBuffer, 0, currentIndex);

        //第二步取当前文件的相关信息,如:文件名、文件类型及文件域的名称
        currentIndex = 0;

        do {
            int content = in.read();

            // Every byte is stored, terminators included, and only a newline triggers the
            // end-of-headers check below.
            storeBuffer[currentIndex++] = (byte)content;

            if (content != LINE_END_SECOND) {
                continue;
            }

            //头部以"\r\n\r\n"结束
            if (currentIndex > 3) {
                // The newline just stored sits at currentIndex - 1, so together these checks find
                // CR LF CR LF; the decoded header text leaves out those four bytes.
                if (storeBuffer[currentIndex - 2] == LINE_END_FIRST &&
                        storeBuffer[currentIndex - 3] == LINE_END_SECOND &&
                        storeBuffer[currentIndex - 4] == LINE_END_FIRST) {
                    String str;
                    if (encode != null) {
                        str = new String(storeBuffer, 0, currentIndex - 4, encode);
                    } else {
                        str = new String(storeBuffer, 0, currentIndex - 4, v_encode);
                    }

                    // The index must be above zero, so any header that mentions filename counts as
                    // a file part; without it, result stays null and an IllegalArgumentException
                    // follows.
                    boolean hasFile = str.indexOf("filename") > 0;
                    String fieldName = getDataFieldValue(str, "name");
                    ParseResult result = null;
                    if (hasFile) {
                        //获取文件全路径名
                        String filePathName = getDataFieldValue(str, "filename");
                        //获取文件名;
                        String fileName = getFileName(filePathName);
                        //获取文件后缀名
                        String fileExtension = getFileExt(fileName);
                        //获取文件类型
                        String contentType = getContentType(str);
                        //获取文件描述
                        String displine = getContentDisp(str);
                        //获取文件主类型
                        String mime = getTypeMIME(contentType);
                        //获取文件子类型
                        String subMime = getSubTypeMIME(contentType);
                        
                         result = new ParseResult(boundary,
                                                  fileName,
                                                  filePathName,
                                                  fileExtension,
                                                  contentType,
                                                  displine,
                                                  mime,
                                                  subMime,
                                                  fieldName);
                    }

                    if (result != null) {
                        return result;
                    } else {
                        throw new IllegalArgumentException("cannot read file info from post," +
                                "please check the request");
                    }
                } else {
                    continue;
                }
            }
        } while (currentIndex < MAX_POST_PARAMETER_SIZE);

        throw new RuntimeException("post parse error");

    }

    private static String getDataFieldValue(String data, String name) {
        // Finds name followed by =" and returns the text up to the next quote; for form-data;
        // name="file"; filename="a.png" with key name, the first match gives file. Returns an
        // empty string when the key is missing, sits at index 0 or has no closing quote.
        String value = "";
        int di = -1;
        int indexn1 = -1, indexn2 = -1;
        String iname = name + "=" + '"';

        di = data.indexOf(iname);
        if (di > 0) {
            indexn1 = di + iname.length();
            indexn2 = data.indexOf("\"", indexn1);
            if (indexn1 > 0 && indexn2 > 0) {
                value = data.substring(indexn1, indexn2);
            }
        }

        return value;
    }


    /**
     * 提取出上传文件的文件名
     *
     * @param filePathName 绝对路径
     *
     * @return 文件名
     */
    private static String getFileName(String filePathName) {

        // The last forward slash is tried before the last backslash, so both C:\docs\a.png and
        // /tmp/a.png give a.png; a bare name is returned unchanged.
        int dot = filePathName.lastIndexOf('/');
        if ((dot >= 0)) {
            return (filePathName.substring(dot + 1, filePathName.length()));
        }

        dot = filePathName.lastIndexOf('\\');
        if ((dot >= 0)) {
            return (filePathName.substring(dot + 1, filePathName.length()));
        }
        return (filePathName);
    }

    /**
     * 提取文件后缀名
     *
     * @param fileName 文件名
     *
     * @return 后缀
     */
    private static String getFileExt(String fileName) {
        String value;
        if (fileName == null) {
            return null;
        }
        // For a.png this gives png; with no dot, or only a leading dot as in .cfg, the last dot
        // index is not above zero and an empty string is returned.
        value = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
        if (fileName.lastIndexOf(".") > 0) {
            return value;
        } else {
            return "";
        }
    }

    /**
     * 读取类型
     *
     * @param data 数据流
     *
     * @return 类型
     */
    private static String getContentType(String data) {
        String value = "";
        String iname = "Content-Type:";
        int indexn1 = 0, indexn2 = 0;

        indexn1 = data.indexOf(iname);

        // Takes everything after Content-Type: to the end of the header text, usually with a
        // leading space, such as " image/png"; the result is empty when the header is absent.
        if (indexn1 != -1) {
            value = data.substring(indexn1 + iname.length(), data.length());
        }
        return value;
    }

    /**
     * 获取主类型
     *
     * @param data 数据流
     *
     * @return 主类型
     */
    private static String getTypeMIME(String data) {
        String value;

        int indexn1 = 0, indexn2 = 0;
        indexn2 = data.indexOf("/");

        if (indexn2 != -1) {
            // Starting at index 1 skips the first character, so " image/png" gives image; a value
            // with no slash is returned whole.
            value = data.substring(1, indexn2);
        } else {
            value = data;
        }

        return value;
    }


    /**
     * 获取子类型
     *
     * @param data 数据流
     *
     * @return 子类型
     */
    private static String getSubTypeMIME(String data) {
        String value;

        int indexn1 = 0, indexn2 = 0;
        // Takes the text after the first slash, so " image/png" gives png; with no slash the index
        // becomes 0 and the whole string is returned.
        indexn1 = data.indexOf("/") + 1;

        if (indexn1 != -1) {
            value = data.substring(indexn1, data.length());
        } else {
            value = data;
        }

        return value;
    }

    private static String getContentDisp(String data) {
        // Text between the first colon and the first semicolon, so Content-Disposition: form-data;
        // name=... gives " form-data".
        return data.substring(data.indexOf(":") + 1, data.indexOf(";"));
    }

}
