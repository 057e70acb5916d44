package com.fr.file;

import com.fr.log.FineLoggerFactory;
import com.fr.stable.StableUtils;
import com.fr.stable.file.XMLFileManagerProvider;
import com.fr.stable.xml.XMLTools;
import com.fr.workspace.WorkContext;
import com.fr.workspace.resource.WorkResource;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Base of the managers that read their settings from an xml file in the resources directory of
 * the workspace (e.g. resources/datasource.xml).
 */
public abstract class XMLFileManager implements XMLFileManagerProvider, Cloneable {

    private static final long serialVersionUID = 2497615733264925131L;

    private static final String RESOURCES = "resources";

    /**
     * name of this manager, by default its class name
     *
     * @return name space
     */
    public String getNameSpace() {
        return getClass().getSimpleName();
    }

    /**
     * reads resources/fileName() of the workspace, if present, through readFromInputStream
     *
     * @return whether the file was read
     */
    @Override
    public boolean readXMLFile() {
        // Without a file name the manager has no file, and the workspace is not touched.
        String name = fileName();
        if (name == null) {
            return false;
        }
        WorkResource resource = WorkContext.getWorkResource();
        if (resource == null) {
            return false;
        }
        // E.g. fileName "datasource.xml" gives "resources/datasource.xml", relative to the
        // workspace.
        String path = StableUtils.pathJoin(RESOURCES, name);
        try {
            if (!resource.exist(path)) {
                return false;
            }
            byte[] bytes = resource.readFully(path);
            // An empty file counts as missing, so readFromInputStream never gets zero bytes.
            if (bytes == null || bytes.length == 0) {
                return false;
            }
            readFromInputStream(new ByteArrayInputStream(bytes));
            return true;
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error("read " + path + " failed: " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * reads this manager's settings from the xml in the stream
     *
     * @param in input stream
     * @throws Exception if the xml cannot be read
     */
    @Override
    public void readFromInputStream(InputStream in) throws Exception {
        XMLTools.readInputStreamXML(this, in);
    }

    /**
     * A shallow copy from Object.clone, so fields referring to objects are shared with the
     * original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
