/*
 * Three kinds of RPC registration: Simple, Local and Server.
 */
package com.fr.workspace.pool;

public enum WorkRPCType {
    Simple,
    Local,
    Server
}
