/*
 * Lets the activator resolve any holder's namespace without knowing its listener type.
 */
package com.fr.web.socketio;

public interface NamespaceHolder {

    String getNamespace();
}
