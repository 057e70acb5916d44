/*
 * Proxy-side URLClassPath whose group maps its class name to the platform URLClassPath of the
 * running JDK. The group also maps the findResource and checkURL method names to themselves. Every
 * method body here returns null.
 */
package com.fr.compatible.impl;

import com.fr.compatible.Version;
import com.fr.compatible.base.NamePair;
import com.fr.compatible.base.NamePairGroup;
import com.fr.compatible.core.Resource;
import com.fr.compatible.core.URLClassPath;

import java.net.URL;
import java.util.Enumeration;

public class FineURLClassPath extends AbstractFineObject implements URLClassPath {
    public FineURLClassPath() {
    }

    @Override
    public Resource getResource(String name) {
        return null;
    }

    @Override
    public Resource getResource(String name, boolean check) {
        return null;
    }

    @Override
    public Enumeration<Resource> getResources(String name) {
        return null;
    }

    @Override
    public Enumeration<Resource> getResources(String name, boolean check) {
        return null;
    }

    @Override
    public URL findResource(String name, boolean check) {
        return null;
    }

    @Override
    public Enumeration<URL> findResources(String name, boolean check) {
        return null;
    }

    @Override
    public URL checkURL(URL url) {
        return null;
    }

    @Override
    protected NamePairGroup initGroup() {
        String fineName = this.getFineName();

        // These pairs are added before any start call, so they are kept on every JDK. Each one
        // maps a method name to the same name.
        NamePair findResourcePair = NamePair.newPair("findResource", "findResource");
        NamePair checkURLPair = NamePair.newPair("checkURL", "checkURL");

        // Only one of these two pairs survives the version filter. JDK8 keeps the sun.misc class,
        // and any later JDK keeps the jdk.internal.loader class.
        NamePair jdk8Pair = NamePair.newPair(fineName, "sun.misc.URLClassPath");
        NamePair jdk11Pair = NamePair.newPair(fineName, "jdk.internal.loader.URLClassPath");
        // For example, on JDK11 the group holds three entries, keyed findResource, checkURL and
        // the class name, so getClassName returns jdk.internal.loader.URLClassPath.
        return new NamePairGroup.NamePairGroupBuilder()
                .add(findResourcePair)
                .add(checkURLPair)
                .start(Version.JDK8).add(jdk8Pair).end()
                .start(Version.JDK11).add(jdk11Pair).end()
                .build();
    }
}
