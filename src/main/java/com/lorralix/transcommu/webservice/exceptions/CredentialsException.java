package com.lorralix.transcommu.webservice.exceptions;

/**
 * Carries the service's error message.
 */
public class CredentialsException extends Exception {
    public CredentialsException(String message) {
        super(message);
    }
}
