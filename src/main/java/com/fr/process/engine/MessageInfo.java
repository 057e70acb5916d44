/*
 * Single text value carried by an event or read from a pipe.
 */
package com.fr.process.engine;

public interface MessageInfo {
    String info();
}
