package com.fr.stable.fun;

import com.fr.stable.fun.mark.Immutable;

import javax.servlet.http.HttpServletResponse;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * 创建响应的输出
 */
public interface PrintWriterProcessor extends Immutable {

    /**
     * 创建响应的输出
     *
     * @param response 响应
     * @param encoding 编码
     * @return 输出
     * @throws IOException 创建失败
     */
    PrintWriter createPrintWriter(HttpServletResponse response, String encoding) throws IOException;
}
