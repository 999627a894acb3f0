package com.lorralix.transcommu.webservice.exceptions;

/**
 * Carries the service's error message.
 */
public class ServiceCallException extends Exception {
    public ServiceCallException(String message) {
        super(message);
    }
}
