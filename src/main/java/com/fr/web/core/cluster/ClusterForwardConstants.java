/*
 * Holds the name under which a request's destination cluster node is read as a header and stored
 * as an attribute.
 */
package com.fr.web.core.cluster;

public class ClusterForwardConstants {
    public static final String DES_NODE = "DestinationNode";
}
