/*
 * Callback receiving the response of a single sent message.
 */
package com.fr.cluster.message.components;

public interface MessageResultHandler<Response> {

    void done(Response result);
}
