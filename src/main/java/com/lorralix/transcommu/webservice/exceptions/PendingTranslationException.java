package com.lorralix.transcommu.webservice.exceptions;

/**
 * Carries the service's error message.
 */
public class PendingTranslationException extends Exception {
    public PendingTranslationException(String message) {
        super(message);
    }
}
