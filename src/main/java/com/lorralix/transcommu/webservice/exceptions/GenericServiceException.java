package com.lorralix.transcommu.webservice.exceptions;

/**
 * The service's generic error (code 0), which any call can answer.
 */
public class GenericServiceException extends RuntimeException {
    public GenericServiceException(String message) {
        super(message);
    }
}
