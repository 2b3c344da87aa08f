package com.facebook;

/**
 * Stand-in for Facebook's request methods.
 */
public enum HttpMethod {
    GET, POST, DELETE
}
