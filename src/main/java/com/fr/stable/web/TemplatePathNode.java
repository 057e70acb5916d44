/*
 * Pairs a template path string with its path marker.
 */
package com.fr.stable.web;

public interface TemplatePathNode {

    TemplatePathMarker getPathMarker();

    String getPath();
}
