/*
 * Provider with no stored users or configuration. authenticate accepts any non-null authentication
 * after running the root check, and the XML methods read and write nothing.
 */
package com.fr.privilege.providers;

import com.fr.privilege.Authentication;
import com.fr.privilege.Authority;
import com.fr.privilege.authentication.UsernamePasswordAuthentication;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public class NoAuthenticationProvider extends AbstractAuthenticationProvider {
    private static final long serialVersionUID = -4708004903357144724L;

    public NoAuthenticationProvider() {

    }

    @Override
    public void writeXML(XMLPrintWriter writer) {

    }

    @Override
    public void readXML(XMLableReader reader) {

    }

    @Override
    public int uType() {
        return NO_TYPE;
    }

    @Override
    public boolean authenticate(Authentication authentication) throws Exception {
        //超级管理员判断
        super.isRootManager(authentication);

        // Set unconditionally, so every caller passes; a null authentication never gets here
        // because isRootManager throws first.
        authentication.setAuthenticated(true);
        // A root match keeps its "root" authority. Otherwise a username-password authentication
        // gets one authority named after its user name, and any other kind keeps the authorities
        // it already had.
        if (!authentication.isRoot() && authentication instanceof UsernamePasswordAuthentication) {
            String userName = ((UsernamePasswordAuthentication) authentication).getUserName();
            authentication.setAuthorities(new Authority[]{new Authority(userName)});
        }
        return true;
    }
}
