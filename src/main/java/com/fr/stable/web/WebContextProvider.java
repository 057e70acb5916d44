/*
 * Read-only strings for the browser, title, address and user identity in a web context.
 */
package com.fr.stable.web;

public interface WebContextProvider {
    String getBrowser();
    String getTitle();
    String getAddress();
    String getUserName();
    String getDisplayName();
    String getUserRole();
    String getFullName();
}
