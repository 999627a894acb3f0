package com.lorralix.webservice;

/**
 * The service answered with a body that is not the JSON expected.
 */
public class ResponseException extends RuntimeException {
    public ResponseException(String message, Throwable cause) {
        super(message, cause);
    }
}
