package com.fr.general.http;

/**
 * HTTP methods HttpToolbox.upload can send an entity with.
 */
public enum HttpRequestType {
    /**
     * Any value other than PUT, including null, makes upload send POST.
     */
    POST,
    PUT
}
