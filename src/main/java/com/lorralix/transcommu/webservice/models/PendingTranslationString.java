package com.lorralix.transcommu.webservice.models;

public class PendingTranslationString {
    private final int id;
    private final TranslationStringValue acceptedValue;
    private final TranslationStringValue[] values;

    public PendingTranslationString(int id, TranslationStringValue acceptedValue, TranslationStringValue[] values) {
        this.id = id;
        this.acceptedValue = acceptedValue;
        this.values = values;
    }

    public int getId() {
        return id;
    }

    /**
     * The accepted text in the source language.
     */
    public TranslationStringValue getAcceptedValue() {
        return acceptedValue;
    }

    /**
     * The values sent so far for the target language.
     */
    public TranslationStringValue[] getValues() {
        return values;
    }
}
