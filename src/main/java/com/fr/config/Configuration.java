package com.fr.config;

import java.io.Serializable;

/**
 * Base of every configuration class. Its values live in Conf fields, which ConfigContext binds to
 * the name space of the configuration, so each value is stored under "nameSpace.property".
 * Instances are made and kept by ConfigContext; call getInstance of the subclass, not new.
 */
public abstract class Configuration implements Cloneable, Serializable {

    private static final long serialVersionUID = -1876042713598372316L;

    /**
     * name space under which the values of this configuration are stored; must be unique among
     * configurations and must not contain a dot
     *
     * @return the name space
     */
    public abstract String getNameSpace();

    /**
     * called once by ConfigContext when the instance has been made and bound to its name space;
     * a configuration that must prepare its values on start overrides it
     */
    public void initialize() {
    }

    /**
     * Shallow copy: Conf fields stay shared with the original, so a subclass holding Conf fields
     * clones each one itself, as EmailServerConfig does.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
