/*
 * Offers a constructor over a URL array plus lookups for one resource, resource enumerations and
 * URL checks; here every lookup returns null.
 */
package com.fr.io;

import java.net.URL;
import java.util.Enumeration;

public class URLClassPath {

    public URLClassPath(URL[] urls) {
    }

    public URL findResource(String name, boolean check) {
        return null;
    }

    public Enumeration<URL> findResources(String name, boolean check) {
        return null;
    }

    public Resource getResource(String name) {
        return null;
    }

    public URL checkURL(URL url) {
        return null;
    }
}
