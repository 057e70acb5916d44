/*
 * A URLConnection whose connect step does nothing, so connecting does no I/O of its own.
 */
package com.fr.io;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public class FileURLConnection extends URLConnection {

    protected FileURLConnection(URL url) {
        super(url);
    }

    public FileURLConnection(URL url, File file) {
        super(url);
    }

    @Override
    public void connect() throws IOException {
    }
}
