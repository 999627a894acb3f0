/*
 * Immutable description of an application: a code, whether anonymous translations are allowed, and
 * its source and target languages. The arrays are stored and returned as the same references, so
 * writing into a returned array changes what later getter calls return.
 */
package com.lorralix.transcommu.webservice.models;

public class ApplicationInfo {
    private final String code;
    private final boolean allowsAnonymousTranslations;
    private final TranslationLanguage[] sourceLanguages;
    private final TranslationLanguage[] targetLanguages;

    public ApplicationInfo(String code, boolean allowsAnonymousTranslations, TranslationLanguage[] sourceLanguages, TranslationLanguage[] targetLanguages) {
        this.code = code;
        this.allowsAnonymousTranslations = allowsAnonymousTranslations;
        this.sourceLanguages = sourceLanguages;
        this.targetLanguages = targetLanguages;
    }

    public String getCode() {
        return code;
    }

    public boolean allowsAnonymousTranslations() {
        return allowsAnonymousTranslations;
    }

    public TranslationLanguage[] getSourceLanguages() {
        return sourceLanguages;
    }

    public TranslationLanguage[] getTargetLanguages() {
        return targetLanguages;
    }
}
