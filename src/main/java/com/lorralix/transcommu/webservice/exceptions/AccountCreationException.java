package com.lorralix.transcommu.webservice.exceptions;

/**
 * Carries the service's error message.
 */
public class AccountCreationException extends Exception {
    public AccountCreationException(String message) {
        super(message);
    }
}
