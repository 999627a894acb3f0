/*
 * Immutable record of one text sent for a string: the text itself, a description and the sender's
 * username, all fixed at construction and only read afterwards.
 */
package com.lorralix.transcommu.webservice.models;

public class TranslationStringValue {
    private final String value;
    private final String description;
    private final String username;

    public TranslationStringValue(String value, String description, String username) {
        this.value = value;
        this.description = description;
        this.username = username;
    }

    public String getValue() {
        return value;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Null for an anonymous value.
     */
    public String getUsername() {
        return username;
    }
}
