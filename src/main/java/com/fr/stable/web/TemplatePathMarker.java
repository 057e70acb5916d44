/*
 * Labels a template path with a key and a redirect flag.
 */
package com.fr.stable.web;

public interface TemplatePathMarker {

    String getKey();

    boolean needRedirect();
}
