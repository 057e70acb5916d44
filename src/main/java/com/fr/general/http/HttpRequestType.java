package com.fr.general.http;

/**
 * HTTP request methods HttpToolbox can send.
 */
public enum HttpRequestType {
    GET,
    POST,
    PUT,
    DELETE
}
