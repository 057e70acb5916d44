/*
 * Builds an XMLableReader from a template stream. A null stream is rejected with a localized
 * IOException. Otherwise the stream and path name go to XMLReaderHelper, which creates the reader
 * and may raise an XMLStreamException.
 */
package com.fr.base.io;

import com.fr.locale.InterProviderFactory;
import com.fr.stable.xml.XMLReaderHelper;
import com.fr.stable.xml.XMLableReader;
import com.fr.third.javax.xml.stream.XMLStreamException;

import java.io.IOException;
import java.io.InputStream;

/**
 * 获取 XMLableReader 辅助类。
 *
 */
@Deprecated
public class XMLReadHelper {

    /**
     * The private constructor keeps this static-only helper from being instantiated.
     */
    private XMLReadHelper() {
    }

    /**
     * 获取输入流为 inputStream 的 XMLableReader。
     *
     * @param inputStream  输入流
     * @param pathName     路径名
     * @return XML 读取器
     * @deprecated
     */
    @Deprecated
    public static XMLableReader createXMLableReader(InputStream inputStream, String pathName) throws IOException, XMLStreamException {
        // The null check turns an absent stream into a template-not-found IOException before
        // XMLReaderHelper is called.
        if (inputStream == null) {
            throw new IOException(
                    InterProviderFactory.getProvider().getLocText("Fine-Engine_Cannot_Found_Template_File") + "." //$NON-NLS-1$
            );
        }
        return XMLReaderHelper.createXMLableReader(inputStream,pathName);
    }
}
