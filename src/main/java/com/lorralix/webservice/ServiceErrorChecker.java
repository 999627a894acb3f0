/*
 * Turns the numeric ErrorCode field of a service response into a typed exception that carries the
 * server's ErrorMessage. Each checker tests one code, from 0 for the generic error to 7 for a
 * value error, and returns quietly otherwise, so a response with no ErrorCode passes every check.
 * sendRequest runs the generic check on every response, and each web service method then calls the
 * checkers for the errors its call can return. Since a response holds one code, at most one
 * checker throws.
 */
package com.lorralix.webservice;

import com.lorralix.transcommu.webservice.exceptions.AccountCreationException;
import com.lorralix.transcommu.webservice.exceptions.CredentialsException;
import com.lorralix.transcommu.webservice.exceptions.GenericServiceException;
import com.lorralix.transcommu.webservice.exceptions.PendingTranslationException;
import com.lorralix.transcommu.webservice.exceptions.ServiceCallException;
import com.lorralix.transcommu.webservice.exceptions.TranslationStringException;
import com.lorralix.transcommu.webservice.exceptions.TranslationValueException;
import com.lorralix.transcommu.webservice.exceptions.UsernameTakenException;

/**
 * Used internally to check for errors returned from Transcommu calls.
 */
final class ServiceErrorChecker {

    /**
     * Throws GenericServiceException if there was a generic error.
     */
    static void throwIfGenericError(ResponseObject response) {
        // Code 0; called by sendRequest before any call-specific checker, so a generic error
        // surfaces first.
        String error = findErrorMessage(0, response);
        if (error != null)
            throw new GenericServiceException(error);
    }

    static void throwIfApplicationError(ResponseObject response) throws ServiceCallException {
        String error = findErrorMessage(1, response);
        if (error != null)
            throw new ServiceCallException(error);
    }

    static void throwIfUsernameTaken(ResponseObject response) throws UsernameTakenException {
        String error = findErrorMessage(2, response);
        if (error != null)
            throw new UsernameTakenException(error);
    }

    static void throwIfAccountCreationError(ResponseObject response) throws AccountCreationException {
        String error = findErrorMessage(3, response);
        if (error != null)
            throw new AccountCreationException(error);
    }

    static void throwIfCredentialsError(ResponseObject response) throws CredentialsException {
        // Code 4; used by both verifyCredentials and addTranslationStringValue.
        String error = findErrorMessage(4, response);
        if (error != null)
            throw new CredentialsException(error);
    }

    static void throwIfPendingError(ResponseObject response) throws PendingTranslationException {
        String error = findErrorMessage(5, response);
        if (error != null)
            throw new PendingTranslationException(error);
    }

    static void throwIfStringError(ResponseObject response) throws TranslationStringException {
        String error = findErrorMessage(6, response);
        if (error != null)
            throw new TranslationStringException(error);
    }

    static void throwIfValueError(ResponseObject response) throws TranslationValueException {
        String error = findErrorMessage(7, response);
        if (error != null)
            throw new TranslationValueException(error);
    }

    /**
     * Searches the response for the specified error code and returns the message if it's found.
     *
     * @return An error message or null if there was no encoded error.
     */
    private static String findErrorMessage(int errorCode, ResponseObject response) {
        // Example: for a response with ErrorCode 5, findErrorMessage(5, r) returns its
        // ErrorMessage, while findErrorMessage(4, r) returns null. Without an ErrorCode key,
        // getInt is never called.
        if (response.has("ErrorCode") && errorCode == response.getInt("ErrorCode"))
            return response.getString("ErrorMessage");
        else
            return null;
    }
}
