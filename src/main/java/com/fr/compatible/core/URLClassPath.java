/*
 * Proxyable contract for locating resources by name on a URL-based class path, returning a single
 * Resource, enumerations of them, or URLs, and for checking a URL.
 */
package com.fr.compatible.core;

import com.fr.compatible.FineObject;
import com.fr.compatible.impl.FineResource;
import com.fr.compatible.invocation.CompoundType;
import com.fr.compatible.invocation.ReturnType;

import java.net.URL;
import java.util.Enumeration;

public interface URLClassPath extends FineObject {
    /**
     * The ReturnType annotation marks the Resource result as needing conversion.
     */
    @ReturnType(
            needConverted = true
    )
    Resource getResource(String name);

    @ReturnType(
            needConverted = true
    )
    Resource getResource(String name, boolean check);

    /**
     * Unlike the single-resource methods, the enumeration variants also declare the compound type
     * ENUMERATION and FineResource as the return class used in conversion.
     */
    @ReturnType(
            needConverted = true,
            type = CompoundType.ENUMERATION,
            returnClass = FineResource.class
    )
    Enumeration<Resource> getResources(String name);

    @ReturnType(
            needConverted = true,
            type = CompoundType.ENUMERATION,
            returnClass = FineResource.class
    )
    Enumeration<Resource> getResources(String name, boolean check);

    /**
     * These URL-returning methods carry no ReturnType annotation.
     */
    URL findResource(String name, boolean check);

    Enumeration<URL> findResources(String name, boolean check);

    URL checkURL(URL url);
}
