/*
 * Holds a URL setting for an HTTP-type provider, read from and written to a URL child element. Its
 * authenticate answers false and never runs the root check.
 */
package com.fr.privilege.providers;

import com.fr.privilege.Authentication;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 通过URL地址验证用户信息
 *
 */
public class HttpAuthenticationProvider extends AbstractAuthenticationProvider {

    private static final long serialVersionUID = 5994299805230748593L;
    /**
     * 验证的URL地址
     */
    private String url;

    public HttpAuthenticationProvider() {

    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int uType() {
        return HTTP_TYPE;
    }

    @Override
    public boolean authenticate(Authentication authentication) throws Exception {
        // Returns false for every input, including the root manager's name and password, since
        // isRootManager is not called here.
        return false;
    }

    /**
     * 读取URL地址
     */
    @Override
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            // Only a child element named URL is taken; other tags are ignored, so a missing
            // element leaves url unchanged.
            if ("URL".equals(tagName)) {
                this.url = reader.getElementValue();
            }
        }
    }

    /**
     * 写出URL地址
     */
    @Override
    public void writeXML(XMLPrintWriter writer) {
        // A null or blank url writes no element, so reading the output back leaves url as it was.
        if (StringUtils.isNotBlank(this.url)) {
            writer.startTAG("URL").textNode(this.url).end();
        }
    }
}
