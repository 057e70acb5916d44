/*
 * Proxy-side Resource whose group maps the class name to sun.misc.Resource on JDK8 and holds no
 * pair on later JDKs. Its own method bodies return zero, null or empty arrays.
 */
package com.fr.compatible.impl;

import com.fr.compatible.Version;
import com.fr.compatible.base.NamePair;
import com.fr.compatible.base.NamePairGroup;
import com.fr.compatible.core.Resource;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.security.CodeSigner;
import java.security.cert.Certificate;
import java.util.jar.Manifest;

public class FineResource extends AbstractFineObject implements Resource {
    public FineResource() {
    }

    @Override
    protected NamePairGroup initGroup() {
        // This uses the class literal rather than getFineName. A subclass therefore still keys the
        // pair under FineResource, while getClassName looks up the subclass name and gets the
        // fallback.
        String fineName = FineResource.class.getName();
        NamePair jdk8pair = NamePair.newPair(fineName, "sun.misc.Resource");
        // build is called inside the JDK11 block, which adds nothing. On JDK11 and later, match
        // therefore maps the class name to itself.
        return new NamePairGroup.NamePairGroupBuilder()
                .start(Version.JDK8).add(jdk8pair).end()
                .start(Version.JDK11).build();
    }

    @Override
    public int getContentLength() throws IOException {
        return 0;
    }

    @Override
    public InputStream getInputStream() {
        return null;
    }

    @Override
    public URL getCodeSourceURL() {
        return null;
    }

    @Override
    public URL getURL() {
        return null;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public byte[] getBytes() {
        // Bytes, code signers and certificates come back as empty arrays rather than null.
        return new byte[0];
    }

    @Override
    public ByteBuffer getByteBuffer() {
        return null;
    }

    @Override
    public Manifest getManifest() {
        return null;
    }

    @Override
    public CodeSigner[] getCodeSigners() {
        return new CodeSigner[0];
    }

    @Override
    public Certificate[] getCertificates() {
        return new Certificate[0];
    }
}
