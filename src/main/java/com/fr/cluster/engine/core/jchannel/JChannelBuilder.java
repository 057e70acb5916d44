/*
 * Collects one JGroups configuration source plus an optional address generator and logical name,
 * then creates a JChannel from them in build. A create method picks the source. addressGenerator
 * and name chain fluently, while the setters do the same without returning the builder. Each
 * builder gets one source, yet build checks them in fixed order: stream first, then protocol
 * array, then a non-empty property string.
 */
package com.fr.cluster.engine.core.jchannel;

import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;
import com.fr.third.jgroups.JChannel;
import com.fr.third.jgroups.stack.AddressGenerator;
import com.fr.third.jgroups.stack.Protocol;

import java.io.InputStream;

/**
 * 构建 JChannel 的建造者
 */
public class JChannelBuilder {

    private InputStream configInputStream;

    private Protocol[] stack;

    private String properties;

    private AddressGenerator addressGenerator;

    private String name;

    private JChannelBuilder(InputStream configInputStream) {
        this.configInputStream = configInputStream;
    }

    private JChannelBuilder(Protocol[] stack) {
        this.stack = stack;
    }

    /**
     * Unlike the other two constructors this one is public, so a string-configured builder can
     * also be made without create.
     */
    public JChannelBuilder(String properties) {
        this.properties = properties;
    }


    public void setAddressGenerator(AddressGenerator addressGenerator) {
        this.addressGenerator = addressGenerator;
    }

    public JChannelBuilder addressGenerator(AddressGenerator addressGenerator) {
        this.addressGenerator = addressGenerator;
        return this;
    }

    public void setName(String name) {
        this.name = name;
    }

    public JChannelBuilder name(String name) {
        this.name = name;
        return this;
    }

    /**
     * Any failure, including the missing-source case, is logged and rethrown as a RuntimeException
     * wrapping the cause, so callers never receive NoChannelConfigException directly. Generator
     * and name are applied after construction and before the caller connects.
     */
    public JChannel build() {
        JChannel channel = null;
        try {
            if (configInputStream != null) {
                channel = new JChannel(configInputStream);
            } else if (stack != null) {
                channel = new JChannel(stack);
            } else if (StringUtils.isNotEmpty(properties)) {
                channel = new JChannel(properties);
            } else {
                throw new NoChannelConfigException("[Cluster] Config input stream or protocol stack should be set for " +
                        "creating a channel.");
            }
            if (addressGenerator != null) {
                channel.addAddressGenerator(addressGenerator);
            }
            if (StringUtils.isNotEmpty(name)) {
                channel.setName(name);
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            throw new RuntimeException(e);
        }
        return channel;
    }

    public static JChannelBuilder create(InputStream configInputStream) {
        return new JChannelBuilder(configInputStream);
    }

    public static JChannelBuilder create(Protocol[] stack) {
        return new JChannelBuilder(stack);
    }

    public static JChannelBuilder create(String properties) {
        return new JChannelBuilder(properties);
    }
}
