package com.lorralix.transcommu.webservice.exceptions;

/**
 * Carries the service's error message.
 */
public class TranslationValueException extends Exception {
    public TranslationValueException(String message) {
        super(message);
    }
}
