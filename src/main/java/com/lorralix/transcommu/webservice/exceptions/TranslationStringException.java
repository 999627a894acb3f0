package com.lorralix.transcommu.webservice.exceptions;

/**
 * Carries the service's error message.
 */
public class TranslationStringException extends Exception {
    public TranslationStringException(String message) {
        super(message);
    }
}
