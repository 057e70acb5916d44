/*
 * Error message wrapper offering emptiness and substring checks plus final formatting.
 */
package com.fr.web.core.error;

public interface MessageFacade {

    boolean isEmpty();

    boolean contains(String text);

    String finalValue(String msg);
}
