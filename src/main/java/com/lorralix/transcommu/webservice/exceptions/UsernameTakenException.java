package com.lorralix.transcommu.webservice.exceptions;

/**
 * Carries the service's error message.
 */
public class UsernameTakenException extends Exception {
    public UsernameTakenException(String message) {
        super(message);
    }
}
