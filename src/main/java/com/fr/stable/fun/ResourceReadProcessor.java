/*
 * Reads a resource entry as an InputStream and lists the resource names kept cached.
 */
package com.fr.stable.fun;

import com.fr.stable.fun.mark.Immutable;

import java.io.InputStream;

public interface ResourceReadProcessor extends Immutable {

    final static int CURRENT_LEVEL = 1;

    final static String MARK_STRING = "ResourceReadProcessor";

    InputStream readResource(String entry);

    String[] cachedResources();
}
